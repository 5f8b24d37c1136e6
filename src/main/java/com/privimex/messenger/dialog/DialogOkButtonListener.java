package com.privimex.messenger.dialog;

import com.privimex.messenger.Messenger;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * This is the listener for the OK button that is attached to the
 * dialog box.  Selecting the button will dismiss the dialog
 * box.
 */

public class DialogOkButtonListener implements SelectionListener {


	/**
	 * This is the handle for the DialogBox.
	 */

	private DialogBox dialogBox;


	/**
	 * This boolean is meant to tell whether settings should be saved
   * prior to exiting.
	 */

	private boolean saveSettings;


	/**
	 * This constructor grabs the DialogBox object so that
	 * it may be closed later.
	 */

	public DialogOkButtonListener(DialogBox savedDialogBox) {

		dialogBox = savedDialogBox;
	}


	/**
	 * Called when the button is pressed, this method reacts
	 * to the press and exits the application if it needs to.
	 */

	public void widgetSelected(SelectionEvent event) {

		// With closeOnExit set, this dialog is not closed here; exitApplication is called with the
		// save flag instead. Otherwise only this dialog's shell is closed.
		if ( dialogBox.getCloseOnExit() ) {

			/* Exit the application */

			Messenger.getInstance().exitApplication(dialogBox.getSaveSettingsWhenExiting());

		} else {

			/* Dispose of the dialog box */

			dialogBox.getShell().close();
		}
	}


	/**
	 * Non-default button selects are ignored, but this
	 * method is defined in order to meet the requirements
	 * of the SelectionListener interface.
	 */

	public void widgetDefaultSelected(SelectionEvent event) {

	}
}
