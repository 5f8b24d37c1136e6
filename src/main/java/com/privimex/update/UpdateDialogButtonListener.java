/*
 * Selection listener for a dialog button; a click passes its fixed value, 1 for Yes or -1 for No,
 * to setAccepted.
 */
package com.privimex.update;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class UpdateDialogButtonListener implements SelectionListener
{
	private UpdateDialogBox dialogBox;
	private Update update;
	private int value;
	
	public UpdateDialogButtonListener(UpdateDialogBox dialogBox, int value)
	{
		this.dialogBox = dialogBox;
		this.value = value;
	}

	public void widgetSelected(SelectionEvent event)
	{
		dialogBox.setAccepted(value);
	}


	/**
	 * Default selection is ignored, so only a normal click answers.
	 */
	public void widgetDefaultSelected(SelectionEvent event)
	{
		
	}

}
