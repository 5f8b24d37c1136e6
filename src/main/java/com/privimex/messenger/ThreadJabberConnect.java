/*
 * Connects to the Jabber server on a background thread. It builds a context from Messenger's
 * credentials and the configured server name, creates a session, registers the connection and
 * message listeners, and stores the session in Messenger. Then it connects, logs in, requests the
 * roster and announces availability, in that order. The listeners are registered before connecting
 * so the established event, which sets the connected flag, and the roster reply are both received.
 * On any exception it shows an error dialog on the UI thread and calls messenger.disconnect().
 */
package com.privimex.messenger;

import com.echomine.jabber.JabberContext;
import com.echomine.jabber.JabberSession;
import com.privimex.messenger.dialog.DialogBox;

public class ThreadJabberConnect extends Thread
{
  public void run()
  {
    Messenger.getInstance().debug("ThreadJabberConnect.run();");
    Messenger messenger = Messenger.getInstance();

    String serverName = messenger.getParameter("jabber_server_name");
    // A missing or non-numeric port makes parseInt throw here, outside the try below, so no error
    // dialog is shown in that case.
    int serverPort = Integer.parseInt(messenger.getParameter(
        "jabber_server_port"));

    JabberContext context = new JabberContext(
        messenger.getJabberUsername(),
        messenger.getJabberPassword(),
        serverName);
    JabberSession session = messenger.getJabber().createSession(
        context,
        messenger.getJabberParser());

    /**
     * Register event listeners
     */
    session.getConnection().addConnectionListener(new ListenerMessengerConnection());
    session.addMessageListener(new ListenerMessengerMessage());

    /**
     * Store the jabber session in a data member
     */
    messenger.setJabberSession(session);

    try
    {
      // SSL is switched on in the context before connect so that the connection is opened with it.
      session.getContext().setSSL(true);

      // Connect to server
      session.connect(serverName, serverPort);

      // Login using login info
      session.getUserService().login();

      // Once we have logged in, initiate roster
      session.getRosterService().requestRosterList(true);

      /**
       * Set presence to available
       */
      session.getPresenceService().setToAvailable(null, null, false);
    }
    catch (Exception ex)
    {
      Messenger.getInstance().debug("Caught exception connecting");

      Messenger.logStackTrace(ex);

      // syncExec keeps this thread waiting until the dialog is built, so disconnect runs only
      // after the user is informed.
      Messenger.getInstance().getDisplay().syncExec(new Runnable()
      {
        public void run()
        {
          new DialogBox("Error",
              "Could not connect to messenger server. Please try again later.",
              Messenger.LIGHTBACKGROUND);
        }
      });

      /**
       * Reset Jabber session
       */
      messenger.disconnect();
    }
    finally
    {
      Messenger.getInstance().debug("ThreadJabberConnect.run() completed.");
    }
  }
}
