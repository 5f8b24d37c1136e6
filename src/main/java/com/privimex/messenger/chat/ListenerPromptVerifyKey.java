/*
 * Handles keys pressed in the message prompt: Enter sends, Escape closes the window, and any other
 * key may play a keystroke sound. Every key first clears the window's new-message flag.
 */
package com.privimex.messenger.chat;

import com.privimex.messenger.Messenger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

public class ListenerPromptVerifyKey implements VerifyKeyListener {
   private WindowChat chatWindow;

   ListenerPromptVerifyKey(WindowChat chatWindow) {
      this.chatWindow = chatWindow;
   }

   public void verifyKey(VerifyEvent e) {
      chatWindow.setNewMessage(false);
      // The stateMask check is an exact match, so Shift+Enter alone falls to the last branch and
      // inserts a newline. Enter with Ctrl+Shift or no modifier sends. Setting doit to false keeps
      // the CR out of the prompt.
      if ( (e.character == SWT.CR) && !(e.stateMask == SWT.SHIFT) ) {
         chatWindow.sendMessage();
         e.doit = false;
      } else if (e.character == SWT.ESC) {
         chatWindow.close();
         // the prompt is disposed now: it must not handle the key itself
         e.doit = false;
      } else {
         // The sound plays only when both preferences are the exact string "true". A missing
         // preference (null) counts as off.
         String enabled = Messenger.getInstance().getPreference("audio_enabled");
         if ( (enabled != null) && enabled.equals("true") ) {
            enabled = Messenger.getInstance().getPreference("audio_event_keystroke");
            if ( (enabled != null) && enabled.equals("true") ) {
               Messenger.getInstance().getAudio().keystroke();
            }
         }
      }

   }

}
