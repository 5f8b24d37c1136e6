package com.privimex.messenger.login;

import com.privimex.messenger.Messenger;

import org.eclipse.swt.widgets.Button;

/**
 * This is a standard thread that is used to authenticate
 * a username and a passphrase with the HushEngine
 * communications module.
 */

public class ThreadSignIn extends Thread {


	/**
	 * This is a handle to the global Messenger instance.
	 */

	private Messenger messenger;


	/**
	 * This is the alias variable.
	 */

	private String alias;


	/**
	 * This is the passphrase variable.
	 */

	private String passphrase;


	/**
	 * This stores the button so that it may be later reset.
	 */

	private Button myButton;


	/**
	 * The messenger is fetched once here, but its hushEngine field is read only when run starts,
	 * not when the caller checked it.
	 */
	public ThreadSignIn(String myalias, String mypassphrase, Button mybutton) {

		/* Save the parameters for later */

		messenger = Messenger.getInstance();
		alias = myalias;
		passphrase = mypassphrase;
		myButton = mybutton;
	}


	/**
	 * authenticate runs on this worker thread rather than on the SWT UI thread.
	 */
	public void run() {

		/* Make the authentication call */

		messenger.hushEngine.authenticate(alias,passphrase,myButton);
	}
}
