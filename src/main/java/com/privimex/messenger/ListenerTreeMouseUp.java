/*
 * Opens the mail login page when the user left-clicks one of the top-level mail status lines in
 * the contact tree. Both status texts, new mail or no new mail, lead to the same URL from
 * Messenger.
 */
package com.privimex.messenger;

import com.privimex.messenger.util.HushURL;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

public class ListenerTreeMouseUp implements Listener
{

  //-------------------------------------------------------------------
  // Operation(s)
  //-------------------------------------------------------------------

  public void handleEvent(Event p_event)
  {
    try
    {
      // Only button 1, the primary button, is handled; other buttons return at once.
      if (p_event.button != 1)
        return;

      Point point = new Point(p_event.x, p_event.y);
      TreeItem item = Messenger.getInstance().getTree().getItem(point);

      // Only top-level items are matched, so contacts under a group never trigger this. Throwable
      // is caught so nothing escapes into the SWT event loop.
      if (item != null && item.getParentItem() == null)
      {
        //MAIL
        if (item.getText().startsWith("You have"))
          HushURL.openUrl(Messenger.getInstance().getHushmailLoginUrl());
        else if (item.getText().startsWith("No new email message(s)."))
          HushURL.openUrl(Messenger.getInstance().getHushmailLoginUrl());
      }
    }
    catch (Throwable t)
    {
      Messenger.logStackTrace(t);
    }
  }

}
