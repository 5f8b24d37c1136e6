/*
 * Opens a chat window when the user double-clicks a contact under the "Online" or "Offline" group
 * of the contact tree. Clicks on top-level items, or on items under any other group, only log a
 * debug line.
 */
package com.privimex.messenger;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

public class ListenerTreeDoubleClick implements Listener
{
  //-------------------------------------------------------------------
  // Operation(s)
  //-------------------------------------------------------------------
  public void handleEvent(Event p_event)
  {
    Point point = new Point(p_event.x, p_event.y);
    // Event coordinates are relative to the tree. Clicking empty space gives null, and then
    // nothing happens.
    TreeItem item = Messenger.getInstance().getTree().getItem(point);

    if (item != null)
    {

      if (item.getParentItem() != null)
      {
        /**
         * Check if its a contact, if so process double click
         */
        if ("Online".equals(item.getParentItem().getText()) ||
            "Offline".equals(item.getParentItem().getText()))
        {
          Messenger.getInstance().debug("contact click");

          String addr;

          //Extract address from display name
          int loc = item.getText().indexOf(")");
          if (loc > 0)
            addr = item.getText().substring(loc + 2); //+2 for space between ")" and name
          else
            addr = item.getText();

          // Passes true as the last argument, the same value ThreadProcessMessage passes when the
          // focus preference is on.
          Messenger.getInstance().newChatWindow(null, addr, "", true);
        }
        else
        {
          Messenger.getInstance().debug("No event associated with item");

        }

      }
      else
      {
        Messenger.getInstance().debug("No event associated with item");
      }
    }



  }
}
