/*
 * Sends one outgoing chat message on a background thread. It first echoes the user's own text into
 * the chat window, then encrypts it for the recipient's email address. It then sends the
 * ciphertext as a Jabber private message to the recipient's username at the configured server. On
 * any failure, an error dialog is run on the SWT display thread, because widgets may only be
 * touched there. The fields are nulled when the thread finishes.
 */
package com.privimex.messenger.chat;

import com.echomine.jabber.JID;
import com.privimex.messenger.Messenger;
import com.privimex.messenger.util.HushUsername;

import java.io.IOException;

public class ThreadEncryption extends Thread {
   private WindowChat chatWindow;
   private String recipient;
   private String plainText;

   public ThreadEncryption(WindowChat chatWindow, String recipient, String plainText) throws IOException {
      this.chatWindow = chatWindow;
      this.recipient = recipient;
      this.plainText = plainText;
   }

   public void run() {
      Messenger instance = Messenger.getInstance();

      String destUsername = HushUsername.fromEmail(recipient);
      Messenger.getInstance().debug("SENDER: " + recipient);

      String server = instance.getParameter("jabber_server_name");

      // display in chat window
      chatWindow.print(null, HushUsername.toEmail(instance.getJabberUsername()), plainText, false);
      try {
         String cipherText = Messenger.getInstance().hushEngine.encrypt(recipient, plainText);
         instance.getJabberSession().getChatService().sendPrivateMessage(new JID(destUsername + "@" + server), cipherText, true);
      } catch (Exception mjex) {
         // syncExec blocks this worker until the error dialog call has run on the UI thread, and
         // only then is the stack trace logged.
         instance.getDisplay().syncExec(new Runnable() {
            public void run() {
               Messenger.getInstance().errorDialog("Error: could not send message. ("+mjex.toString()+")", false);
            }
         });
         Messenger.logStackTrace(mjex);
      } finally {
         chatWindow = null;
         recipient = null;
         plainText = null;
      }
   }

}
