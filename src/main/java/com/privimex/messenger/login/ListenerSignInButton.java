package com.privimex.messenger.login;

import com.privimex.messenger.Messenger;
import com.privimex.messenger.dialog.DialogBox;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * This is a listener that is invoked when the Messenger
 * program has finished initializing and is waiting for
 * the user to sign in.  Once the user enters the signin
 * information, this class calls the HushEngine to
 * handle the secure connection.
 */

public class ListenerSignInButton implements SelectionListener {


	/**
	 * This is the email address textbox that was created within
	 * the initialization method.
	 */

	private Combo loginAlias;


	/**
	 * This is the passphrase textbox that was created within
	 * the initialization method.
	 */

	private Text loginPassphrase;


	/**
	 * Simple constructor that saves parameters so they may be handled
   * later on.
	 */

	public ListenerSignInButton(Combo alias, Text passphrase) {

		loginAlias = alias;
		loginPassphrase = passphrase;
	}


	/**
	 * This handles the events requested by the mouse button.
	 */

	public void widgetSelected(SelectionEvent selectionevent) {

		/* First check to see if anything has been entered into the email address
           or passphrase blanks */

		if (loginAlias.getText().equals("")) {

			/* Display an error message */

			new DialogBox("Error", "Please enter a complete email address.\nExample: user@mail.example",
					Messenger.WHITE);
			// Focus returns to the empty field so the user can type straight after dismissing the
			// error.
			loginAlias.setFocus();

		} else if (loginPassphrase.getText().equals("")) {

			/* Display a passphrase error */

			new DialogBox("Error", "Please enter a passphrase.", Messenger.WHITE);
			loginPassphrase.setFocus();

		} else {

			/* First, retrieve the messenger object and the necessary items from it */

			Messenger mymessenger = Messenger.getInstance();
			// Only completely empty fields are rejected; a value of spaces reaches authenticate
			// unchanged.
			String alias = loginAlias.getText(), passphrase = loginPassphrase.getText();

			// While hushEngine is still null the press is silently ignored and the button stays
			// enabled.
			if (mymessenger.hushEngine != null) {

				/* Disable this button, for now, until the authentication has completed */

				Button button = (Button)selectionevent.getSource();
				// The event source is cast to Button, which holds only while this listener is
				// attached to a button. Disabling it prevents starting a second sign-in thread
				// while one runs; the button is passed to authenticate, and nothing in this class
				// enables it again.
				button.setEnabled(false);

				/* Spawn off a thread that authenticates the user with the server. */

				new ThreadSignIn(alias, passphrase, button).start();
			}
		}
	}


	/**
	 * This event is ignored.
	 */

	public void widgetDefaultSelected(SelectionEvent selectionevent) {

	}
}
