package com.privimex.messenger.login;

import com.privimex.messenger.Messenger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The WindowLogin is a custom window that is automatically
 * displayed upon the startup of the secure messenger.  Basically,
 * this window gives the user the ability to log onto the
 * secure servers.
 */

public class WindowLogin {


	/**
	 * This is a handle for the login window.
	 */

	private Shell loginWindow;


	/**
	 * This is a handle for the display screen.
	 */

	private Display display;


	/**
	 * This is a handle for the loginAlias field.
	 */

	private Combo loginAlias;


	/**
	 * This is a handle for the signInButton.
	 */

	private Button signInButton;


	/**
	 * This is a handle for the loginPassphrase field.
	 */

	private Text loginPassphrase;


	/**
	 * These properties contain the login history of the Messenger
   * application.
	 */

	private Properties loginHistory = new Properties();


	/**
	 * This is the "remember" button that is clicked to tell the
   * program to store the information in the login history
   * file.
	 */

	private Button rememberButton;


	/**
	 * This is a handle for the message label on this window.
   * This is here so that its text can be changed when
   * initialization is complete.
	 */

	private Label addressLabel;


	/**
	 * This is the main constructor and contains initialization code for
	 * this class object.
	 */

	public WindowLogin(Display d) {

		/* Save the pointer to the display */

		display = d;

		/* Construct a non-resizeable window that has only a title bar and a
		   close button. */

		loginWindow = new Shell(display, SWT.TITLE | SWT.CLOSE);
		loginWindow.addShellListener(new ListenerWindowShell());

		/* Format the login window so that it looks appropriately small and centered. */

		loginWindow.setText("Login");
		// pack below sets the size again before the window opens, so this size does not last.
		loginWindow.setSize(250,320);
		loginWindow.setImage(Messenger.ICON);

		Rectangle displayrect = display.getBounds();
		// The position comes from fixed 250 by 285 values, not the packed size, and later pack
		// calls do not move the window; on a 1024 by 768 display it goes to (387, 241).
		loginWindow.setLocation((displayrect.width - 250) / 2, (displayrect.height - 285) / 2);

		/* Create a grid that evenly spaces the components vertically */

		GridLayout grid = new GridLayout();
		grid.marginWidth = 10;
		grid.marginHeight = 10;
		loginWindow.setLayout(grid);
		loginWindow.setText("Login");
		loginWindow.setBackground(new Color(display, 255, 255, 255));

		/* Display the logo as the header of this login window. */

		Label label = new Label(loginWindow, SWT.WRAP);
		label.setBackground(new Color(display, 255, 255, 255));
		label.setImage(Messenger.LOGO);

		GridData griddata = new GridData();
		griddata.horizontalAlignment = GridData.CENTER;
		label.setLayoutData(griddata);

		/* Display a small message while the program retrieves the
		   server information */

		addressLabel = new Label(loginWindow, SWT.WRAP);
		addressLabel.setBackground(new Color(display, 255, 255, 255));
		addressLabel.setFont(new Font(display, new FontData("Verdana", 8, 8)));
		// finishedInitialization replaces this text and adds the sign-in fields below it.
		addressLabel.setText("\nInitializing application and\nretrieving server information...");

		griddata = new GridData();
		griddata.horizontalAlignment = GridData.CENTER;
		addressLabel.setLayoutData(griddata);

		/* Pack what we have in the window so far */

		loginWindow.pack();

		/* Open the window to make it visible to the user */

		loginWindow.open();
	}


	/**
	 * This method is called when the initialization has completed
   * by the Messenger loading screen.
	 */

	public void finishedInitialization() {

		/* Hide the window while the sign-in components are added */

		loginWindow.setVisible(false);

		/* Display a message informing the user what to do to sign in */

		addressLabel.setText("\nPlease enter the full email address and\npassphrase for your secure email account.\n\nEmail Address:\n");

		/* Display the loginAlias blank */

		loginAlias = new Combo(loginWindow, SWT.DROP_DOWN);
		// Every call adds another combo, checkbox, fields, button and menu bar, so calling this
		// method twice duplicates the sign-in controls. The rest of the class uses these fields,
		// so this must run before storeLoginHistory or signIn.
		loginAlias.setFont(new Font(display, new FontData("Verdana", 8, 8)));

		GridData griddata = new GridData(GridData.FILL_HORIZONTAL);
		loginAlias.setLayoutData(griddata);

		/* Now that we have the loginAlias field, we add a "remember" preference that
		   saves some login history information into a file for later retrieval to make
		   the whole login process a little easier */

		rememberButton = new Button(loginWindow, SWT.CHECK);
		rememberButton.setBackground(new Color(display, 255, 255, 255));
		rememberButton.setText("&Remember this email address.");
		rememberButton.setFont(new Font(display, new FontData("Verdana", 8, 8)));
		// The box starts checked, so storeLoginHistory keeps the alias unless the user clears it.
		rememberButton.setSelection(true);
		loginAlias.addTraverseListener(new ListenerEmailTextboxTraverse(rememberButton));

		/* Format this "remember" so that it isn't too far away from the
		   email address blank */

		griddata = new GridData();
		rememberButton.setLayoutData(griddata);

		/* Populate this combo box with any previous logins that may have been
		   stored into the "login.properties" file */

		try {

			/* Load the file */

			FileInputStream historyStream = new FileInputStream("login.properties");
			loginHistory.load(historyStream);
			historyStream.close();
			// A missing or unreadable login.properties ends in the catch below, leaving the combo
			// empty so focus goes to the alias field.
			Enumeration list = loginHistory.propertyNames();

			/* Now cycle through each element and add it to the combo box */

			while ( list.hasMoreElements() ) {

				/* First grab the next element from the enumeration and put it
				   into the combo box on the screen.  We default to the last
				   combo box entry that the user used. */

				String mystring = (String)list.nextElement();
				loginAlias.add(mystring);

				// Every stored alias is listed; the one whose value is "last", ignoring case,
				// becomes the combo's text. If several carry "last", the one enumerated latest
				// wins, and Properties enumeration order is not file order.
				if ( loginHistory.get(mystring).toString().equalsIgnoreCase("last")) {

					loginAlias.setText(mystring);
				}
			}

		} catch ( Exception e ) {

			/* Log the exception */

			Messenger.logStackTrace(e);
		}

		/* Display the passphrase label */

		Label label = new Label(loginWindow, SWT.WRAP);
		label.setBackground(new Color(display, 255, 255, 255));
		label.setFont(new Font(display, new FontData("Verdana", 8, 8)));
		label.setText("Passphrase:\n");
		label.setLayoutData(new GridData());

		/* Display a loginPassphrase blank */

		loginPassphrase = new Text(loginWindow, SWT.BORDER | SWT.SINGLE);
		loginPassphrase.setFont(new Font(display, new FontData("Verdana", 8, 8)));
		loginPassphrase.setEchoChar('*');

		griddata = new GridData(GridData.FILL_HORIZONTAL);
		loginPassphrase.setLayoutData(griddata);

		/* Display the signInButton */

		signInButton = new Button(loginWindow, SWT.FLAT);
		signInButton.setText("S&ign In");

		griddata = new GridData();
		griddata.horizontalAlignment = GridData.END;
		signInButton.setLayoutData(griddata);
		// The button listener validates the fields and authenticates in a ThreadSignIn; the menu
		// item below shares the same fields and button.
		signInButton.addSelectionListener(new ListenerSignInButton(loginAlias, loginPassphrase));

		/* Before showing the window, an application menu is constructed so that
		   the user may also sign in from the menu */

		Menu mymenu = new Menu(loginWindow, SWT.BAR);
		loginWindow.setMenuBar(mymenu);

		/* Add a "File" menu to the main one */

		MenuItem myitem = new MenuItem(mymenu, SWT.CASCADE);
		myitem.setText("&File");

		/* Add a sub-menu to the file menu */

		Menu submenu = new Menu(loginWindow, SWT.DROP_DOWN);
		myitem.setMenu(submenu);

		MenuItem subitem = new MenuItem(submenu, SWT.NONE);
		subitem.setText("S&ign In");
		subitem.addListener(SWT.Selection, new ListenerSignInMenu(loginWindow, loginAlias, loginPassphrase, signInButton));

		/* Set the "Sign In" button as the default button so that the
		   user may just press enter */

		loginWindow.setDefaultButton(signInButton);

		/* Build the interface and pack the window size */

		loginWindow.pack();

		/* Show the window again */

		loginWindow.setVisible(true);

		/* Set the focus to the password field if the loginAlias field has already
       	           been populated.  If, on the other hand, the loginAlias field is blank,
		   then we set the focus to there. */

		if ( !loginAlias.getText().equals("") ) loginPassphrase.setFocus();
		else loginAlias.setFocus();
	}


	/**
	 * This method merely checks to see if the window has been closed.
	 */

	public boolean isDisposed() {

		/* Check the window */

		return loginWindow.isDisposed();
	}


	/**
	 * This method makes the login window visible or invisible depending on the
   * value of the boolean.
	 */

	public void setVisible(boolean setVisible) {

		/* Call the setVisible method of the shell */

		loginWindow.setVisible(setVisible);
	}


	/**
	 * This method closes the window.
	 */

	public void close() {

		/* This closes the login window */

		loginWindow.close();
	}


	/**
	 * This method signs in as a click on the sign-in button does.
	 */

	public void signIn() {

		signInButton.notifyListeners(SWT.Selection, new Event());
	}


	/**
	 * This method stores information about the currently logged in
   * user (based on the alias) to the login.properties file.
	 */

	public void storeLoginHistory() {

		/* Mark the current alias as the last one used if it should be
		   remembered, otherwise drop it from the history. */

		if ( rememberButton.getSelection() )

			loginHistory.setProperty(loginAlias.getText(), "last");

		else

			loginHistory.remove(loginAlias.getText());

		/* Remove the "last" reference from every other entry so the newest
                   login is the default saved into the login.properties file. */

		Enumeration mykeys = loginHistory.keys();

		// Uses rememberButton and loginAlias, so finishedInitialization must have run first. After
		// the loop the current alias maps to "last" and every other entry to "true": history
		// {a=last, b=true} with b signing in is saved as {a=true, b=last}. If the alias was
		// removed above, no entry keeps "last" and the next start preselects nothing.
		while ( mykeys.hasMoreElements() ) {

			/* First extract the key value and make sure it isn't null */

			String mystring = (String)mykeys.nextElement();

			if ( mystring != null ) {

				/* Grab the data and make sure it isn't null either */

				Object myobject = loginHistory.get(mystring);

				if ( myobject != null ) {

					/* Make this key the last one if it matches them */

					if ( mystring.equalsIgnoreCase(loginAlias.getText()) )

						loginHistory.setProperty(loginAlias.getText(), "last");

					else

						loginHistory.setProperty(mystring, "true");
				}
			}
		}

		/* Store the loginHistory property into the login.properties files */

		try {

			/* Store it away */

			 FileOutputStream historyStream = new FileOutputStream("login.properties");
			 loginHistory.store(historyStream, "## LOGIN HISTORY");
			 historyStream.close();

		} catch (FileNotFoundException e) {

			/* Log this as an exception */

			Messenger.logStackTrace(e);

		} catch (IOException e) {

			/* Log this exception */

			Messenger.logStackTrace(e);
		}
	}


	/**
	 * This method returns the alias that is marked as the last login
   * in the login history, or a blank string if there is none.
	 */

	public String getLastLoginHistory() {

		/* Look through the history for the entry marked "last" */

		Enumeration mykeys = loginHistory.keys();

		// Returns the first key whose value is "last", ignoring case, or "" when none is marked,
		// for example after the remember box was cleared. Only the in-memory history is read, as
		// loaded in finishedInitialization and updated by storeLoginHistory.
		while ( mykeys.hasMoreElements() ) {

			/* First extract the key value and make sure it isn't null */

			String mystring = (String)mykeys.nextElement();

			if ( mystring != null ) {

				/* Grab the data and make sure it isn't null either */

				Object myobject = loginHistory.get(mystring);

				if ( myobject != null ) {

					/* Extract the string and compare it against "last" */

					String mysecondstring = loginHistory.get(mystring).toString();

					if ( mysecondstring != null && mysecondstring.equalsIgnoreCase("last")) {

						/* Return this alias to the calling method. */

						return mystring;
					}
				}
			}
		}

		/* Return a blank string to the other method */

		return "";
	}


	/**
	 * This accesses the login window's shell.
	 */

	public Shell getShell() {

		return loginWindow;
	}
}
