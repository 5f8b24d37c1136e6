package com.privimex.messenger.preferences;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class ListenerCancelButton implements SelectionListener
{
	private WindowPreferences window;

	public ListenerCancelButton(WindowPreferences window)
	{
		this.window = window;
	}
	public void widgetDefaultSelected(SelectionEvent e) {}

	/**
	 * Closes without calling savePreferences, so nothing chosen is stored.
	 */
	public void widgetSelected(SelectionEvent e) 
	{
		this.window.close();
	}
}
