package com.privimex.messenger;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Right-click > Send Message on a contact opens its chat window, as a double click does.
 */
public class ListenerContextMenuSendMessage implements SelectionListener
{
  //-------------------------------------------------------------------
  // Operation(s)
  //-------------------------------------------------------------------

  /**
   * The address of the contact selected in the contacts tree, or null when the selection is no
   * contact (a group or the mail lines).
   */
  public static String getSelectedContact()
  {
    TreeItem[] selection = Messenger.getInstance().getTree().getSelection();

    if (selection.length == 0 || selection[0].getParentItem() == null)
      return null;

    String group = selection[0].getParentItem().getText();
    if (!"Online".equals(group) && !"Offline".equals(group))
      return null;

    // "(state) address" or "address", as ListenerTreeDoubleClick reads it
    String text = selection[0].getText();
    int loc = text.indexOf(")");
    if (loc > 0)
      return text.substring(loc + 2);
    return text;
  }

  public void widgetDefaultSelected(SelectionEvent p_selectionEvent)
  {
  }

  public void widgetSelected(SelectionEvent p_selectionEvent)
  {
    String addr = getSelectedContact();

    if (addr != null)
    {
      Messenger.getInstance().newChatWindow(null, addr, "", true);
    }
  }
}
