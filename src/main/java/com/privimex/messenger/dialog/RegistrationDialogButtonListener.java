package com.privimex.messenger.dialog;

import com.privimex.messenger.Messenger;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * This is the listener for the YES and NO button that is attached to the
 * dialog box.  Pressing either button passes the choice on to the
 * dialog box, which then closes.
 */

public class RegistrationDialogButtonListener implements SelectionListener {


	/**
	 * This is the handle for the RegistrationDialogBox.
	 */

	private RegistrationDialogBox dialogBox;


	/**
	 * This flag is set so that the right button may be handled correctly.
   * True means that the "yes" button was pressed and false is for "no".
	 */

	private boolean yesbuttonpressed;


	/**
	 * This constructor grabs the DialogBox object so that
	 * it may be closed later.
	 */

	public RegistrationDialogButtonListener(RegistrationDialogBox savedDialogBox, boolean mybutton) {

		dialogBox = savedDialogBox;
		// True for the Yes button and false for No; the value is passed unchanged to
		// sendNotification.
		yesbuttonpressed = mybutton;
	}


	/**
	 * Called when either the YES or NO button is pressed.
   * The choice is passed on to the dialog box, which sends
   * the notification accordingly and closes.
	 */

	public void widgetSelected(SelectionEvent event) {

		// Throwable is caught so a failed send, including an IOException, is logged instead of
		// propagating out of the event handler; the dialog then stays open.
		try {

			/* Send the notification accordingly */

			dialogBox.sendNotification(yesbuttonpressed);

		} catch ( Throwable t ) {

			/* Log an unlikely error */

			Messenger.logStackTrace(t);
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
