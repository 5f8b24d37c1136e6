/*
 * Holds the dialog it was made for and, when the window is closed from its frame, sets that
 * dialog's answer to -1.
 */
package com.privimex.update;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * Closing the update question answers No.
 */
public class UpdateDialogBoxWindowListener extends ShellAdapter
{
	private UpdateDialogBox dialogBox;
	
	public UpdateDialogBoxWindowListener(UpdateDialogBox dialogBox)
	{
		this.dialogBox = dialogBox;
	}

	public void shellClosed(ShellEvent event)
	{
		dialogBox.setAccepted(-1);
	}
}
