/*
 * Handles one incoming chat message on its own thread. It converts the sender to email form and
 * stores any session key from the chat-session extension on that user's chat session. It then
 * decrypts the body with a ThreadDecryption, waits for it, and opens a chat window with the plain
 * text. The decryption thread reports back through setPlainText; if it never sets a value, no
 * window opens. Both fields are cleared in finally after the run.
 */
package com.privimex.messenger;

import com.echomine.jabber.JabberChatMessage;
import com.privimex.messenger.chat.ThreadDecryption;
import com.privimex.messenger.message.HushChatSessionXMessage;
import com.privimex.messenger.util.HushUsername;

import java.util.Date;

public class ThreadProcessMessage extends Thread
{
  //=====================================================================
  // Attribute(s)
  //=====================================================================
  private JabberChatMessage msg;
  /**
   * Written by ThreadDecryption and read only after join, which makes the other thread's write
   * visible here.
   */
  private String plainText = null;


  //=====================================================================
  // Constructor(s)
  //=====================================================================
  ThreadProcessMessage(JabberChatMessage m)
  {
    msg = m;
  }

  //=====================================================================
  // Operation(s)
  //=====================================================================
  public void run()
  {

    try
    {
      Date date = null;
      ThreadDecryption decMsgThread = null;
      String user = HushUsername.toEmail(msg.getFrom().getUsername());

      //may be null
      HushChatSessionXMessage chatSessionX =
          (HushChatSessionXMessage) msg.getXMessage(Messenger.
          XMLNS_X_HUSHCHATSESSION.getURI());

      if (chatSessionX != null)
      {
        // The session key is stored before the decryption thread starts, so it is in place when
        // the body is decrypted.
        Messenger.getInstance().getChatSession(user)
            .setEncryptedKey(chatSessionX.getSessionKey());
      }

      // Only stored messages carry a delay element; for live messages the date stays null when
      // passed to newChatWindow.
      if (msg.getDelayMessage() != null)
        date = msg.getDelayMessage().getTimeInLocal();


      decMsgThread = new ThreadDecryption(this, msg.getBody());

      if (decMsgThread != null)
      {
        decMsgThread.start();
        // Blocks until decryption finishes so that plainText is final before it is checked.
        decMsgThread.join();
      }

      if (plainText != null)
      {
        //Check if "Take focus on incoming messages" is set to true
        String focus = Messenger.getInstance().getPreference(
            "chat_event_message_focus");

        Messenger.getInstance().debug("take focus: " + focus);

        // Only the exact string "true" gives focus; null or any other value opens the window
        // without it.
        if (focus != null && focus.equals("true"))
          Messenger.getInstance().newChatWindow(date, user, plainText, true);
        else
          Messenger.getInstance().newChatWindow(date, user, plainText, false);
      }


    }
    catch (Exception ex)
    {
      Messenger.logStackTrace(ex);
    }
    finally
    {
      msg = null;
      plainText = null;
    }
  }


  public void setPlainText(String plainText)
  {
    this.plainText = plainText;
  }


}
