package com.privimex.messenger.dialog;

import com.privimex.messenger.Messenger;
import com.privimex.messenger.ThreadRegistration;
import com.privimex.messenger.util.ListenerDisposeFont;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the notification dialog that asks the user whether
 * a contact who has not yet logged in should be notified
 * that they have been added.
 */

public class RegistrationDialogBox {


	/**
	 * This is the dialog itself represented by a SWT Shell object.
	 */

	private Shell dialog;


	/**
	 * This stores the thread object so that the notification may be
   * sent off.
	 */

	private ThreadRegistration registrationThread;


	/**
	 * This is the name of the user that we're sending a notification
   * to.
	 */

	private String username;


	/**
	 * The constructor creates a "centered" Yes/No dialog box asking
	 * whether the given user should be notified.
	 */

	public RegistrationDialogBox(ThreadRegistration myregistrationthread, String myusername) {

		/* Save the thread for later */

		registrationThread = myregistrationthread;

		/* Save the username */

		username = myusername;

		/* Instantiate the notification string and title */

		String mytitle = "Notify Contact",
			mymessage = myusername+" has not yet logged in.  Would you\n"+
			"like to notify them that they have been added to your contacts?";

		/* Instantiate a new dialog object within the center of the display */

		Messenger mymessenger = Messenger.getInstance();
		Display mydisplay = mymessenger.getDisplay();
		// APPLICATION_MODAL blocks input to the application's other windows until the user answers
		// or closes this shell.
		dialog = new Shell(mydisplay, SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);

		dialog.setText(mytitle);
		dialog.setImage(Messenger.ICON);
		dialog.setBackground(Messenger.LIGHTBACKGROUND);

		/* Create a new label to allow the program to set the message and a
		   Yes and No button. */

		Label label = new Label(dialog, SWT.NONE);
		// The two trailing newlines leave blank space between the question and the buttons.
		label.setText(mymessage+"\n\n");
		label.setFont(new Font(mydisplay, new FontData("Verdana", 8, 8)));
		label.addDisposeListener(new ListenerDisposeFont(label.getFont()));
		label.setBackground(Messenger.LIGHTBACKGROUND);

		/* Create some simple labels so that the buttons are centered */

		Label mylabel = new Label(dialog, SWT.NONE);
		// This empty label and the one after the buttons take the spare width on either side,
		// which centers Yes and No between them.
		mylabel.setText("");
		mylabel.setFont(new Font(mydisplay, new FontData("Verdana", 8, 8)));
		mylabel.addDisposeListener(new ListenerDisposeFont(mylabel.getFont()));
		mylabel.setBackground(Messenger.LIGHTBACKGROUND);

		/* Now create the two buttons */

		Button yesbutton = new Button(dialog, 8389128);
		yesbutton.setText(" &Yes ");
		// Each button gets its own listener carrying the answer, true for Yes and false for No.
		yesbutton.addSelectionListener( new RegistrationDialogButtonListener(this, true) );

		Button nobutton = new Button(dialog, 8389128);
		nobutton.setText(" &No ");
		nobutton.addSelectionListener( new RegistrationDialogButtonListener(this, false) );

		/* Create some simple labels so that the buttons are centered */

		Label otherlabel = new Label(dialog, SWT.NONE);
		otherlabel.setText("");
		otherlabel.setFont(new Font(mydisplay, new FontData("Verdana", 8, 8)));
		otherlabel.addDisposeListener(new ListenerDisposeFont(otherlabel.getFont()));
		otherlabel.setBackground(Messenger.LIGHTBACKGROUND);

		/* Use the "GridLayout" to place widgets and make the dialog
		   box look "pretty" */

		int spacing = 10;

		GridLayout grid = new GridLayout();
		grid.marginHeight = spacing;
		grid.marginWidth = spacing;
		// Four columns: the message fills the whole first row, and the second row holds filler,
		// Yes, No, filler in that order.
		grid.numColumns = 4;
		dialog.setLayout(grid);

		/* Let the message label span all four columns */

		GridData griddata = new GridData();
		griddata.horizontalAlignment = GridData.FILL;
		griddata.grabExcessHorizontalSpace = true;
		// Spanning all four columns keeps the message alone on the first row, so the filler and
		// the buttons begin the second row.
		griddata.horizontalSpan = 4;
		label.setLayoutData(griddata);

		/* Create blank grid data entries so that the buttons
		   are centered */

		griddata = new GridData();
		griddata.horizontalAlignment = GridData.FILL;
		griddata.grabExcessHorizontalSpace = true;
		mylabel.setLayoutData(griddata);

		/* Finally, with the normal grid data objects */

		griddata = new GridData();
		// Plain GridData keeps each button at its preferred size, leaving the excess to the two
		// fillers.
		yesbutton.setLayoutData(griddata);

		griddata = new GridData();
		nobutton.setLayoutData(griddata);

		/* Another filler label for ample space that centers the buttons */

		griddata = new GridData();
		griddata.horizontalAlignment = GridData.FILL;
		griddata.grabExcessHorizontalSpace = true;
		otherlabel.setLayoutData(griddata);

		/* Set the "Yes" button as the default button so that the
		   user may just press enter to dismiss the dialog */

		dialog.setDefaultButton(yesbutton);

		/* Before opening the dialog box up, let's make it as small and compact
		   as possible */

		dialog.pack();

		/* Before opening the dialog box up, let's center it in the middle
	   	   of the display.  We do this by finding out the client area size and 
		   the display bounds */

		Rectangle displayrect = mydisplay.getBounds();
		Rectangle dialogrect = dialog.getClientArea();
		// pack has already run, so the client area reflects the final size used for centering.
		dialog.setLocation((displayrect.width - dialogrect.width) / 2, (displayrect.height - dialogrect.height) / 2);

		/* Finally, open the dialog */

		dialog.open();
	}


	/**
	 * This accesses the main shell of the dialog.
	 */

	public Shell getShell() {

		return dialog;
	}


	/**
	 * The sendNotification method passes the user's choice on to the
   * registration thread and then closes this dialog.
	 */

	public void sendNotification(boolean notifyhushuser) throws IOException {

		// If the thread's sendNotification throws, the reference is not cleared and the dialog
		// stays open, so the user can answer again. After success the reference is null, so a
		// second call would throw a NullPointerException. Closing the dialog from its title bar
		// never reaches this method, so the thread receives no answer at all.
		registrationThread.sendNotification(notifyhushuser);

		/* Clear the thread pointer */

		registrationThread = null;

		/* Dispose of the dialog box */

		dialog.close();
	}
}
