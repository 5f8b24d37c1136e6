/*
 * When the chat window gains focus, this listener moves focus to the message prompt so typing
 * lands there. It also clears the window's new-message flag, and it does nothing when focus is
 * lost.
 */
package com.privimex.messenger.chat;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

public class ListenerChatWindow implements FocusListener {

   private WindowChat chatWindow;

   public ListenerChatWindow(WindowChat chatWindow) {
      this.chatWindow = chatWindow;
   }

   public void focusGained(FocusEvent fe) {
      chatWindow.getChatPrompt().setFocus();
      chatWindow.setNewMessage(false);
   }

   public void focusLost(FocusEvent fe) {
   }
}
