/*
 * Clears the chat window's new-message flag both when the prompt gains focus and when it loses
 * focus. ThreadWindowAlert polls that flag to decide whether to flash the window icon.
 */
package com.privimex.messenger.chat;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

public class ListenerPromptFocus implements FocusListener {

   private WindowChat chatWindow;


   ListenerPromptFocus(WindowChat chatWindow) {
      this.chatWindow = chatWindow;
   }

   public void focusGained(FocusEvent fe) {
      chatWindow.setNewMessage(false);
   }

   public void focusLost(FocusEvent fe) {
      chatWindow.setNewMessage(false);
   }

}
