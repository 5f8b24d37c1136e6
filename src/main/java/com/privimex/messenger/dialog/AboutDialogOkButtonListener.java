package com.privimex.messenger.dialog;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * This is the listener for the OK button that is attached to the
 * dialog box.  Selecting the button will dismiss the dialog
 * box.
 */

public class AboutDialogOkButtonListener implements SelectionListener {


	/**
	 * This is the handle for the AboutDialogBox.
	 */

	private AboutDialogBox dialogBox;


	/**
	 * This constructor grabs the DialogBox object so that
	 * it may be closed later.
	 */

	public AboutDialogOkButtonListener(AboutDialogBox savedDialogBox) {

		// The dialog object is kept rather than its shell, which is fetched only when OK is
		// pressed; closing the shell also disposes it.
		dialogBox = savedDialogBox;
	}


	/**
	 * Called when the button is pressed, this method closes
	 * the dialog box.
	 */

	public void widgetSelected(SelectionEvent event) {

		/* Dispose of the dialog box */

		dialogBox.getShell().close();
	}


	/**
	 * Non-default button selects are ignored, but this
	 * method is defined in order to meet the requirements
	 * of the SelectionListener interface.
	 */

	public void widgetDefaultSelected(SelectionEvent event) {

	}
}
