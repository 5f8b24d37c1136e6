/*
 * Each choice of the menu item builds a fresh About box; nothing here keeps or reuses it.
 */
package com.privimex.messenger;

import com.privimex.messenger.dialog.AboutDialogBox;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Help > About opens the About box.
 */
public class ListenerMenuAbout implements Listener
{
  public void handleEvent(Event p_event)
  {
    new AboutDialogBox();
  }
}
