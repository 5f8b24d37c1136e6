/*
 * Handles the buttons of the remove-contact dialog. With the close flag set, it only closes the
 * dialog. Otherwise it builds a Jabber ID from the typed email address and the configured server
 * name, unsubscribes from that user's presence, removes them from the server roster, and then
 * closes the dialog. Only the server side is changed here; Messenger's local roster and contact
 * lists are not touched by this class.
 */
package com.privimex.messenger;

import com.echomine.jabber.JID;
import com.echomine.jabber.JabberSession;
import com.privimex.messenger.util.HushUsername;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ListenerRemoveContactButton implements SelectionListener
{

  //-------------------------------------------------------------------
  // Attribute(s)
  //-------------------------------------------------------------------
  private Shell dialogBox;
  private Text text;
  /**
   * True for a button that just dismisses the dialog; in that case the text field is never read.
   */
  private boolean close;
  //-------------------------------------------------------------------
  // Constructor(s)
  //-------------------------------------------------------------------
  public ListenerRemoveContactButton(Shell p_dialogBox, Text p_text,
                                     boolean p_close)
  {
    dialogBox = p_dialogBox;
    text = p_text;
    close = p_close;
  }


  //-------------------------------------------------------------------
  // Operation(s)
  //-------------------------------------------------------------------
  public void widgetDefaultSelected(SelectionEvent p_selectionEvent)
  {

  }

  public void widgetSelected(SelectionEvent p_selectionEvent)
  {
    /**
     * If just closing dialogbox, then close shell.
     */
    if (close)
    {
      dialogBox.close();
      return;
    }

    /**
     * Unsubscribe from the user's presence,
     * remove user from roster
     */
    try
    {
      Messenger messenger = Messenger.getInstance();
      JabberSession session = messenger.getJabberSession();
      // The typed email is converted with HushUsername.fromEmail and joined to the server name
      // from the "jabber_server_name" parameter to form the full JID.
      String user = HushUsername.fromEmail(text.getText()) + "@" +
                    messenger.getParameter("jabber_server_name");

      session.getPresenceService().unsubscribe(
          new JID(user));
      session.getRosterService().removeFromRoster(new JID(user), false);
    }
    catch (Exception ex)
    {
      Messenger.logStackTrace(ex);
    }

    // Runs whether or not the unsubscribe or roster removal succeeded; failures are only logged.
    dialogBox.close();
  }
}
