/*
 * Reacts to lifecycle events of the Jabber connection by updating the shared Messenger singleton.
 * When a connection is established it sets the connected flag, then starts mail checking, shows
 * "Online" and refreshes the tool tip. When it closes it clears contacts and the flag, then stops
 * mail checking, shows "Offline", rebuilds the contact list and refreshes the tool tip. Widget
 * work goes through syncExec, so the calling connection thread blocks until the UI thread has
 * finished it.
 */
package com.privimex.messenger;

import com.echomine.net.ConnectionEvent;
import com.echomine.net.ConnectionListener;
import com.echomine.net.ConnectionVetoException;

class ListenerMessengerConnection implements ConnectionListener
{
  //-------------------------------------------------------------------
  // Operation(s)
  //-------------------------------------------------------------------

  public void connectionStarting(ConnectionEvent p_connectionEvent)
      throws ConnectionVetoException
  {
    // Only logs; throwing ConnectionVetoException from here would cancel the connection, but this
    // method never does.
    Messenger.getInstance().debug("Connection starting: " +
        p_connectionEvent.getConnectionModel());
  }

  public void connectionEstablished(ConnectionEvent p_connectionEvent)
  {
    Messenger.getInstance().debug("Connection established: " +
        p_connectionEvent.getConnectionModel());
    // Set before the UI work because ListenerMessengerMessage drops every message while this flag
    // is false, so roster and presence replies arriving right after connecting would otherwise be
    // lost.
    Messenger.getInstance().setConnected(true);
    Messenger.getInstance().getDisplay().syncExec(
        new Runnable()
        {
          public void run()
          {
            try
            {
              Messenger.getInstance().startCheckMail();
              Messenger.getInstance().getPresenceCombo().setText("Online");
              Messenger.getInstance().updateToolTip();
            }
            catch (Exception ex)
            {
              // Caught inside the runnable so a UI failure is logged rather than raised out of
              // syncExec into the connection thread.
              Messenger.logStackTrace(ex);
            }
          }
        });

  }

  public void connectionClosed(ConnectionEvent p_connectionEvent)
  {
    Messenger.getInstance().debug(
        "Connection closed: " + p_connectionEvent.getConnectionModel());
    // Contacts are cleared before the UI runnable runs buildContacts, so the rebuilt list starts
    // empty.
    Messenger.getInstance().clearContacts();
    Messenger.getInstance().setConnected(false);
    Messenger.getInstance().getDisplay().syncExec(
        new Runnable()
        {
          public void run()
          {
            try
            {
              Messenger.getInstance().stopCheckMail();
              Messenger.getInstance().getPresenceCombo().setText("Offline");
              Messenger.getInstance().buildContacts();
              Messenger.getInstance().updateToolTip();
            }
            catch (Exception ex)
            {
              Messenger.logStackTrace(ex);
            }
          }
        });
  }
}
