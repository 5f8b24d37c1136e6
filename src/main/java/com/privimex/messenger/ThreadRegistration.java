/*
 * Runs when a subscription came back "unsubscribed" with status "not found". It posts the
 * contact's username, with addcontact set, to the configured registration URL and checks the reply
 * prefix. A reply starting with "NOK" shows an error dialog and undoes the subscription on the
 * server and locally. A reply starting with "OK" subscribes to the contact's presence and opens a
 * RegistrationDialogBox that holds this thread, so the box can later call sendNotification. Other
 * replies do nothing. Dialogs use asyncExec, so this thread does not wait for them.
 */
package com.privimex.messenger;

import com.echomine.jabber.JabberPresenceMessage;
import com.privimex.messenger.dialog.DialogBox;
import com.privimex.messenger.dialog.RegistrationDialogBox;
import com.privimex.messenger.util.HushURL;
import com.privimex.messenger.util.HushUsername;

import java.io.IOException;
import java.util.Hashtable;

public class ThreadRegistration extends Thread
{
  //-------------------------------------------------------------------
  //Attribute(s)
  //-------------------------------------------------------------------

  JabberPresenceMessage msg;
  RegistrationDialogBox box;

  //-------------------------------------------------------------------
  //Constructor(s)
  //-------------------------------------------------------------------

  public ThreadRegistration(JabberPresenceMessage m)
  {
    msg = m;
  }

  //-------------------------------------------------------------------
  // Operation(s)
  //-------------------------------------------------------------------

  public void run()
  {
    try
    {
      Messenger messenger = Messenger.getInstance();

      Hashtable post = new Hashtable();
      // Hashtable rejects null values, so a sender without a username throws NullPointerException
      // here; it is logged by the catch below.
      post.put("username", msg.getFrom().getUsername());
      post.put("addcontact", "true");

      final String reply = HushURL.httpPostRequest(Messenger.getInstance().
                                                   getParameter(
          "registration_url"),
          post);

      //If reply startswith "NOK" then process error code
      if (reply.regionMatches(true, 0, "NOK", 0, 3))
      {
        /**
         * Negative response
         */

        /**
         * Notify user that user cannot be added
         */
        Messenger.getInstance().getDisplay().asyncExec(new Runnable()
        {
          public void run()
          {
            //Retrieve error dialog contents from errorCodes file
            String errorDialog = null;

            try
            {
              // For "NOK 12", the text after the first space, "12", is looked up in the error
              // codes. A reply with no space makes index 1 throw, and the raw reply is shown
              // instead.
              errorDialog = Messenger.errorCodes.getError(reply.split(" ")[1]);
            }
            catch (Exception ex)
            {
              errorDialog = reply;
            }

            new DialogBox(
                "Add Contact - " + HushUsername.toEmail(msg.getFrom().
                getUsername()),
                errorDialog, Messenger.LIGHTBACKGROUND);
          }
        });

        /**
         * On error, unsubscribe
         */

        Messenger.getInstance().debug("session.getPresenceService().unsubscribe(" +
                                      msg.getFrom() +
                                      ");");

        // Runs immediately after queueing the dialog, without waiting for the user to close it.
        messenger.getJabberSession().getPresenceService().unsubscribe(
            msg.getFrom());
        messenger.getJabberSession().getRosterService().removeFromRoster(msg.
            getFrom(),
            false);
        messenger.removeRoster(msg.getFrom().getUsername());
        messenger.removeContact(msg.getFrom().getUsername());
      } //If reply startswith "OK" then its ok, subscribe to other contact
      else if (reply.regionMatches(true, 0, "OK", 0, 2))
      {
        /**
         * Positive response
         */

        messenger.getJabberSession().getPresenceService().subscribe(msg.getFrom());

        /**
         * Prompt user to send mutual add request
         */
        Messenger.getInstance().getDisplay().asyncExec(new Runnable()
        {
          public void run()
          {
            // Passes this thread so the dialog can call sendNotification with the user's choice.
            new RegistrationDialogBox(
                ThreadRegistration.this,
                HushUsername.
                toEmail(msg.getFrom().getUsername()));
          }
        });
      }
    }
    catch (Throwable t)
    {
      Messenger.logStackTrace(t);
    }
  }

  //-------------------------------------------------------------------
  // Operation(s)
  //-------------------------------------------------------------------

  public void sendNotification(boolean sendNotification) throws IOException
  {
    // With true, posts the contact's email and the own Jabber username and password to the notify
    // URL; the reply is ignored. With false, it does nothing. IOException goes to the caller.
    Messenger.getInstance().debug("sendNotification(\"" + sendNotification +
                                  "\");");

    if (sendNotification)
    {
      Hashtable post = new Hashtable();
      post.put("userto", HushUsername.toEmail(msg.getFrom().getUsername()));
      post.put("username", Messenger.getInstance().getJabberUsername());
      post.put("password", Messenger.getInstance().getJabberPassword());
      HushURL.httpPostRequest(Messenger.getInstance().
                              getParameter(
          "notify_registration_url"),
          post);
    }
  }
}
