package com.privimex.messenger.login;

import com.privimex.messenger.Messenger;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * This listener handles the closing of the login window.
 */

public class ListenerWindowShell extends ShellAdapter {


	/**
	 * Closing the login window before signing in ends the program, since
	 * no contacts window will ever be opened.  Once signed in, the close
	 * is part of the sign-in and ends nothing.
	 */

	public void shellClosed(ShellEvent se) {

		if ( !Messenger.getInstance().isAuthenticated() ) {

			Messenger.getInstance().exitApplication(false);
		}
	}
}
