/*
 * Each dialog button gets its own listener holding the same presence request and its own action,
 * so one click answers the sender once and then closes the dialog.
 */
package com.privimex.messenger;

import com.echomine.jabber.JabberPresenceMessage;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Accept and Deny of the authorize-contact dialog: answers the subscription request with
 * presence subscribed or unsubscribed, then closes the dialog.
 */
public class ListenerAuthorizeContactButton implements SelectionListener
{
  private Shell dialogBox;
  private JabberPresenceMessage msg;
  /**
   * "accept" or "deny".
   */
  private String action;

  public ListenerAuthorizeContactButton(Shell p_dialogBox, JabberPresenceMessage p_msg,
                                        String p_action)
  {
    dialogBox = p_dialogBox;
    msg = p_msg;
    action = p_action;
  }

  public void widgetDefaultSelected(SelectionEvent p_selectionEvent)
  {
  }

  public void widgetSelected(SelectionEvent p_selectionEvent)
  {
    try
    {
      Messenger messenger = Messenger.getInstance();

      // The comparison is made on the constant, so a null action raises no error and, like any
      // value other than "accept", takes the deny branch.
      if ("accept".equals(action))
        messenger.getJabberSession().getPresenceService().acceptSubscription(msg.getFrom());
      else
        messenger.getJabberSession().getPresenceService().denySubscription(msg.getFrom());
    }
    catch (Exception ex)
    {
      Messenger.logStackTrace(ex);
    }

    // The dialog closes even when the answer could not be sent; that failure only reaches the log.
    dialogBox.close();
  }
}
