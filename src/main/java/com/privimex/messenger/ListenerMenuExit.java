package com.privimex.messenger;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * File > Exit: leaves the Jabber session, then exits saving window bounds, tree state and
 * preferences.
 */
public class ListenerMenuExit implements Listener
{
  public void handleEvent(Event p_event)
  {
    Messenger messenger = Messenger.getInstance();

    if (messenger.getJabberSession() != null)
    {
      messenger.getJabberSession().disconnect();
    }
    messenger.exitApplication(true);
  }
}
