package com.privimex.messenger;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * Closing the contacts window exits the program as File > Exit does.
 */
public class ListenerContactsWindowShell extends ShellAdapter
{
  public void shellClosed(ShellEvent p_shellEvent)
  {
    new ListenerMenuExit().handleEvent(null);
  }
}
