/*
 * Ends the process with exit status 1 as soon as the error dialog's OK button is clicked.
 */
package com.privimex.update;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class UpdateErrorDialogOkButtonListener implements SelectionListener
{
	public void widgetSelected(SelectionEvent event)
	{
		System.exit(1);
	}

	public void widgetDefaultSelected(SelectionEvent event)
	{
		
	}
}
