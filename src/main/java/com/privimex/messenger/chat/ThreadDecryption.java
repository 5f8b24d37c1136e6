package com.privimex.messenger.chat;

import com.privimex.messenger.Messenger;
import com.privimex.messenger.ThreadProcessMessage;

/**
* Decrypts a received message and hands the plain text back to the message
* thread.
*
*/
public class ThreadDecryption extends Thread {
   private ThreadProcessMessage messageThread;
   private String cipherText;

   public ThreadDecryption(ThreadProcessMessage messageThread, String cipherText) {
      this.cipherText = cipherText;
      this.messageThread = messageThread;
   }

   public void run() {

      try {
         // Runs off the UI thread; the result goes back through setPlainText.
         String plainText = Messenger.getInstance().hushEngine.decrypt(cipherText);

         // display processed message to user
         messageThread.setPlainText(plainText);

      } catch (Exception ex) {
         Messenger.logStackTrace(ex);
      } finally {
         // References are cleared even on failure, so the finished thread keeps no cipher text.
         cipherText = null;
         messageThread = null;
      }
   }

}
