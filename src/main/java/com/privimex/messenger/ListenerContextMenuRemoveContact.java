/*
 * Works on the tree's current selection, read through the Send Message listener, and turns the
 * contact's email address into a Jabber ID on the configured server before sending two requests.
 */
package com.privimex.messenger;

import com.echomine.jabber.JID;
import com.echomine.jabber.JabberSession;
import com.privimex.messenger.util.HushUsername;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Right-click > Remove Contact: unsubscribes from the selected contact's presence and removes it
 * from the roster, as the Remove Contact dialog does.
 */
public class ListenerContextMenuRemoveContact implements SelectionListener
{
  public void widgetDefaultSelected(SelectionEvent p_selectionEvent)
  {
  }

  public void widgetSelected(SelectionEvent p_selectionEvent)
  {
    String addr = ListenerContextMenuSendMessage.getSelectedContact();

    // A group, a mail line or no selection at all leaves the menu item doing nothing.
    if (addr == null)
      return;

    try
    {
      Messenger messenger = Messenger.getInstance();
      JabberSession session = messenger.getJabberSession();
      String user = HushUsername.fromEmail(addr) + "@" +
                    messenger.getParameter("jabber_server_name");

      // Both requests share one try, so a failed unsubscribe is logged and the roster removal
      // after it is skipped.
      session.getPresenceService().unsubscribe(new JID(user));
      session.getRosterService().removeFromRoster(new JID(user), false);
    }
    catch (Exception ex)
    {
      Messenger.logStackTrace(ex);
    }
  }
}
