/*
 * The check keeps a repeated Connect from calling connect on a messenger that already reports
 * itself connected.
 */
package com.privimex.messenger;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * File > Connect: connects unless already connected.
 */
public class ListenerMenuConnect implements Listener
{
  public void handleEvent(Event p_event)
  {
    if (!Messenger.getInstance().getConnected())
    {
      Messenger.getInstance().connect();
    }
  }
}
