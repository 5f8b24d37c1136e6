package com.privimex.messenger;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * The presence combo: "Offline" disconnects; any other choice connects when not connected, and
 * otherwise sends the new presence.
 */
public class ListenerComboModify implements SelectionListener
{
  public void widgetDefaultSelected(SelectionEvent p_selectionEvent)
  {
  }

  public void widgetSelected(SelectionEvent p_selectionEvent)
  {
    Messenger messenger = Messenger.getInstance();
    String choice = messenger.getPresenceCombo().getText();

    if ("Offline".equals(choice))
    {
      messenger.disconnect();
    }
    else if (!messenger.getConnected())
    {
      messenger.connect();
    }
    else
    {
      messenger.setPresence(choice);
    }
  }
}
