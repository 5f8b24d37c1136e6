package com.privimex.messenger.login;

import com.privimex.messenger.Messenger;
import com.privimex.messenger.dialog.DialogBox;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This listener represents the user's request to sign into the
 * Messenger environment after the necessary fields have been
 * filled out.
 */

public class ListenerSignInMenu implements Listener {


	/**
	 * This is a handle for the login window.
	 */

	private Shell loginWindow;


	/**
	 * This is a handle for the loginAlias field.
	 */

	private Combo loginAlias;


	/**
	 * This is a handle for the loginPassphrase field.
	 */

	private Text loginPassphrase;


	/**
	 * This is a handle for the signInButton.
	 */

	private Button signInButton;


	/**
	 * Construction of a default listener for a "Sign In" menu or button
   * press.
	 */

	public ListenerSignInMenu(Shell myloginWindow, Combo myalias, Text mypassphrase, Button mysignin) {

		loginWindow = myloginWindow;
		loginAlias = myalias;
		loginPassphrase = mypassphrase;
		signInButton = mysignin;
	}


	/**
	 * This method implements the Listener interface.  When the menu item is
	 * selected, the HushEngine's authenticate method is called or an error
	 * dialog is displayed.
	 */

	public void handleEvent(Event menuevent) {

		/* First check to see if anything has been entered into the email address
           or passphrase blanks */

		if (loginAlias.getText().equals("")) {

			/* Display an error message */

			new DialogBox("Error", "Please enter a complete email address.\nExample: user@mail.example",
					Messenger.WHITE);
		
		} else if (loginPassphrase.getText().equals("")) {

			/* Display a passphrase error */

			new DialogBox("Error", "Please enter a passphrase.", Messenger.WHITE);

		} else {

			/* Retrieve the necessary items from the application, disable the
		   	   sign-in button and authenticate */

			Messenger mymessenger = Messenger.getInstance();
			// Only completely empty fields are rejected; a value of spaces is passed on unchanged.
			String alias = loginAlias.getText(), passphrase = loginPassphrase.getText();

			// Unlike the button path, this calls authenticate directly on the calling thread
			// instead of starting ThreadSignIn, and does not move focus to an empty field.
			if (mymessenger.hushEngine != null) {

				// The sign-in button is disabled here too, although this menu item itself stays
				// enabled.
				signInButton.setEnabled(false);
				mymessenger.hushEngine.authenticate(alias, passphrase, signInButton);
			}
		}
	}
}
