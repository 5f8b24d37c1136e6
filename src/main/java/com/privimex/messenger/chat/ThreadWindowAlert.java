package com.privimex.messenger.chat;

/**
* New thread to manage flashing the chat window when a message is awaiting for
* attention.
*
*/
public class ThreadWindowAlert extends Thread {
   private WindowChat chatWindow;
   private volatile boolean cont = true;

   public ThreadWindowAlert(WindowChat chatWindow) {
      this.chatWindow = chatWindow;
   }

   /**
    * Two-second cycle: the icon is on for one second while a message waits, then off for one
    * second. The loop ends when the window is disposed.
    */
   public void run() {
      // close() may drop the field while the loop runs: the loop keeps its own reference
      WindowChat chatWindow = this.chatWindow;
      try {
         while (cont) {
            if (chatWindow.isNewMessage() && !chatWindow.isDisposed()) {
               chatWindow.iconOn();
            }
            Thread.sleep(1000);

            if (!chatWindow.isDisposed()) {
               chatWindow.iconOff();
            } else {
               cont = false;
            }
            Thread.sleep(1000);
         }
     } catch (InterruptedException e) {
      cont = false;
     } finally {
      this.chatWindow = null;
     }
   }

   /**
    * Stops the loop at its next check.
    */
   public void close () {
      cont = false;
      chatWindow = null;
   }
}
