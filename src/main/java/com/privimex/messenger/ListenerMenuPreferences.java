/*
 * Every choice of the menu item creates a new preferences window; the listener keeps no reference
 * to it.
 */
package com.privimex.messenger;

import com.privimex.messenger.preferences.WindowPreferences;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Options > Preferences opens the preferences window.
 */
public class ListenerMenuPreferences implements Listener
{
  public void handleEvent(Event p_event)
  {
    new WindowPreferences();
  }
}
