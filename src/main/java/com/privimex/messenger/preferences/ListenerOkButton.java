package com.privimex.messenger.preferences;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class ListenerOkButton implements SelectionListener
{
	private WindowPreferences window;
	public ListenerOkButton(WindowPreferences window)
	{
		this.window = window; 
	}
	public void widgetDefaultSelected(SelectionEvent e) {}

	/**
	 * Saves the preferences before closing the window, unlike the cancel button.
	 */
	public void widgetSelected(SelectionEvent e) 
	{
		this.window.savePreferences();
		this.window.close();
	}
}
