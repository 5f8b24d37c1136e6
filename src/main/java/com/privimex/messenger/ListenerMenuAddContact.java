package com.privimex.messenger;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Contacts > Add Contact opens the add-contact dialog.
 */
public class ListenerMenuAddContact implements Listener
{
  public void handleEvent(Event p_event)
  {
    new WindowAddContact();
  }
}
