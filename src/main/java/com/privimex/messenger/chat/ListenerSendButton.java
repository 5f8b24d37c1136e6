/*
 * Sends the chat window's current message when a mouse button is released over the control.
 * Mouse-down and double-click events are ignored.
 */
package com.privimex.messenger.chat;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

public class ListenerSendButton implements MouseListener {
   private WindowChat chatWindow;

   public ListenerSendButton(WindowChat chatWindow) {
      this.chatWindow = chatWindow;
   }

   public void mouseDoubleClick(MouseEvent e) {
   }

   public void mouseDown(MouseEvent e) {
   }

   public void mouseUp(MouseEvent me) {
      chatWindow.sendMessage();
   }

}
