/*
 * Forwards keys typed in the read-only chat transcript to the message prompt, so the user can keep
 * typing without clicking. Escape closes the window, control keys are replayed as prompt actions,
 * and printable characters are inserted into the prompt. Each key also clears the new-message
 * flag.
 */
package com.privimex.messenger.chat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

public class ListenerTextVerifyKey implements VerifyKeyListener {
   private WindowChat chatWindow;

   ListenerTextVerifyKey(WindowChat chatWindow) {
      this.chatWindow = chatWindow;
   }

   public void verifyKey(VerifyEvent e) {
      StyledText prompt = chatWindow.getChatPrompt();
      chatWindow.setNewMessage(false);

      if (e.character == SWT.ESC) {
         chatWindow.close();
         // the text is disposed now: it must not handle the key itself
         e.doit = false;
      } else if ( (e.keyCode > 0) && Character.isISOControl(e.character) && (e.keyCode != SWT.CTRL) && (e.stateMask != SWT.CTRL) ) {
         prompt.invokeAction(e.keyCode);
         e.doit = false;
         prompt.setFocus();
      } else if ( (e.character != '\0') && (e.stateMask != SWT.CTRL) ) {
         prompt.insert(Character.toString(e.character));
         // StyledText.insert leaves the caret in place, so the caret is moved one step right to
         // sit after the new character.
         prompt.invokeAction(SWT.ARROW_RIGHT);
         e.doit = false;
         prompt.setFocus();
      }
   }

}
