package com.privimex.messenger.chat;

import com.echomine.jabber.JID;
import com.privimex.messenger.Messenger;
import com.privimex.messenger.util.HushUsername;

import java.io.IOException;

/**
 * Shows the plain text locally, then encrypts it and sends it over Jabber off the UI thread.
 */
public class ThreadEncryption extends Thread {
   private WindowChat chatWindow;
   private String sender;
   private String plainText;

   public ThreadEncryption(WindowChat chatWindow, String sender, String plainText) throws IOException {
      this.chatWindow = chatWindow;
      this.sender = sender;
      this.plainText = plainText;
   }

   public void run() {
      Object o=null;
      Messenger instance = Messenger.getInstance();

      // Despite its name, sender is passed to encrypt and forms the destination JID.
      String destUsername = HushUsername.fromEmail(sender);
      Messenger.getInstance().debug("SENDER: " + sender);

      String server = instance.getParameter("jabber_server_name");

      // display in chat window
      chatWindow.print(null, HushUsername.toEmail(instance.getJabberUsername()), plainText, false);
      try {
         String buggerCryptar = Messenger.getInstance().hushEngine.encrypt(sender, plainText);
         instance.getJabberSession().getChatService().sendPrivateMessage(new JID(destUsername + "@" + server), new String(buggerCryptar), true);
      } catch (Exception mjex) {
         // The error dialog runs on the UI thread, and this thread waits until it returns.
         instance.getDisplay().syncExec(new Runnable() {
            public void run() {
               Messenger.getInstance().errorDialog("Error: could not send message. ("+mjex.toString()+")", false);
            }
         });
         Messenger.logStackTrace(mjex);
      } finally {
         // References are cleared so the finished thread keeps no message text.
         chatWindow = null;
         sender = null;
         plainText = null;
      }
   }

}
