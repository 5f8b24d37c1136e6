package com.privimex.messenger;

import com.echomine.jabber.JID;
import com.privimex.messenger.util.HushUsername;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Handles both buttons of the add-contact dialog: with close set it only closes the dialog,
 * otherwise it first subscribes to the presence of the typed address.
 */
public class ListenerAddContactButton implements SelectionListener
{

  //-------------------------------------------------------------------
  // Attribute(s)
  //-------------------------------------------------------------------
  private Shell dialogBox;
  /**
   * Read only when close is false.
   */
  private Text text;
  private boolean close;
  //-------------------------------------------------------------------
  // Constructor(s)
  //-------------------------------------------------------------------
  public ListenerAddContactButton(Shell p_dialogBox, Text p_text,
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
    if (!close)
    {
      /**
       * Subscribe to the user's presence; the contact is asked to accept
       */
      try
      {
        Messenger messenger = Messenger.getInstance();
        String user = HushUsername.fromEmail(text.getText()) + "@" +
                      messenger.getParameter("jabber_server_name");

        messenger.getJabberSession().getPresenceService().subscribe(new JID(user));
      }
      catch (Exception ex)
      {
        Messenger.logStackTrace(ex);
      }
    }

    dialogBox.close();
  }
}
