/*
 * Calls disconnect with no check of the connection state, unlike the Connect item.
 */
package com.privimex.messenger;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * File > Disconnect.
 */
public class ListenerMenuDisconnect implements Listener
{
  public void handleEvent(Event p_event)
  {
    Messenger.getInstance().disconnect();
  }
}
