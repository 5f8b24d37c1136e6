package com.privimex.messenger.login;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Button;

/**
 * This listener handles the tab key in the login window specifically
 * relating to the email address field.
 */

public class ListenerEmailTextboxTraverse implements TraverseListener {


	/**
	 * The button that receives the focus when the user tabs
	 * out of the field.
	 */

	public Button button;


	/**
	 * Construct a new ListenerEmailTextboxTraverse object.  This saves the button
	 * so that it may be used later on in the event traverse.
	 */

	public ListenerEmailTextboxTraverse(Button b) {

		button = b;
	}


	/**
	 * This event detects the tab key and moves on to the button.
	 */

	public void keyTraversed(TraverseEvent te) {

		// Only forward Tab is intercepted; Shift+Tab and other traversals keep their default
		// behavior.
		if (te.detail == SWT.TRAVERSE_TAB_NEXT) {

			/* The TAB key goes to the button. */

			te.doit = false;
			// Setting doit to false cancels the text field's own traversal, so only the traversal
			// started from the button takes effect.
			button.traverse(SWT.TRAVERSE_TAB_NEXT);
		}
	}
}
