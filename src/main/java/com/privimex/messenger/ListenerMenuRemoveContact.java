package com.privimex.messenger;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Contacts > Remove Contact opens the remove-contact dialog.
 */
public class ListenerMenuRemoveContact implements Listener
{
  public void handleEvent(Event p_event)
  {
    new WindowRemoveContact();
  }
}
