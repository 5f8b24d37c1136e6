package com.privimex.messenger.dialog;

import com.privimex.messenger.Messenger;
import com.privimex.messenger.util.ListenerDisposeFont;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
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
 * This is a general purpose OK dialog box class to display
 * message to the user.  For convenience it can close the
 * application, save the settings, and automatically center
 * itself.
 */

public class DialogBox {


	/**
	 * Set to true this flag allows this DialogBox object
	 * to signal that the DialogListener class must
	 * call for the program to exit.
	 */

	private boolean closeOnExit;


	/**
	 * When we are closing on exit, the exit method might want to
   * save all configuration options.  This boolean is passed
   * to the exit method to tell it whether to do so.
	 */

	private boolean saveSettingsWhenExiting;


	/**
	 * This is the dialog itself represented by a SWT Shell object.
	 */

	private Shell dialog;


	/**
	 * This constructor instantiates a new DialogBox object
	 * with the closeOnExit value set to false.
	 */

	public DialogBox(String mytitle, String mymessage, Color bgcolor) {

		/* Simple: we just instantiate the main constructor with
		   the closeOnExit extra argument set to FALSE */

		this(mytitle, mymessage, bgcolor, false, false);
	}


	/**
	 * The constructor creates a "centered" OK dialog box with the
	 * requested title, message, and calling attributes.
	 */

	public DialogBox(String mytitle, String mymessage, Color bgcolor, boolean closeIt, boolean saveIt) {

		/* Save the close on exit value */

		closeOnExit = closeIt;
		// Both flags are read only when OK is pressed; the three-argument constructor leaves both
		// false, so OK then just closes the dialog.
		saveSettingsWhenExiting = saveIt;

		/* Instantiate a new dialog object within the center of the display */

		Messenger mymessenger = Messenger.getInstance();
		Display mydisplay = mymessenger.getDisplay();
		// APPLICATION_MODAL blocks input to the application's other windows until this shell is
		// closed.
		dialog = new Shell(mydisplay, SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);

		dialog.setText(mytitle);
		dialog.setImage(Messenger.ICON);
		dialog.setBackground(bgcolor);

		/* Create a new label to allow the program to set the message and an
		   okay button. */

		Label label = new Label(dialog, SWT.NONE);
		// The two trailing newlines leave blank space between the message and the OK button.
		label.setText(mymessage+"\n\n");
		label.setFont(new Font(mydisplay, new FontData("Verdana", 8, 8)));
		label.addDisposeListener(new ListenerDisposeFont(label.getFont()));
		label.setBackground(bgcolor);

		Button button = new Button(dialog, 8389128);
		button.setText(" &OK ");
		button.addSelectionListener( new DialogOkButtonListener(this) );

		/* Use the "GridLayout" to place widgets and make the dialog
		   box look "pretty" */

		int spacing = 10;

		GridLayout grid = new GridLayout();
		grid.marginHeight = spacing;
		grid.marginWidth = spacing;
		dialog.setLayout(grid);

		/* Let the message label fill the width of the dialog */

		GridData griddata = new GridData();
		griddata.horizontalAlignment = GridData.FILL;
		griddata.grabExcessHorizontalSpace = true;
		// FILL with excess grabbing gives the label the full width, so the centered button lines
		// up with the middle of the message.
		label.setLayoutData(griddata);

		griddata = new GridData();
		griddata.horizontalAlignment = GridData.CENTER;
		griddata.grabExcessHorizontalSpace = false;
		button.setLayoutData(griddata);

		/* Set the "Okay" button as the default button so that the
		   user may just press enter to dismiss the dialog */

		dialog.setDefaultButton(button);

		/* Before opening the dialog box up, let's make it as small and compact
		   as possible */

		dialog.pack();

		/* Before opening the dialog box up, let's center it in the middle
	   	   of the display.  We do this by finding out the client area size and 
		   the display bounds */

		Rectangle displayrect = mydisplay.getBounds();
		// pack has already run, so the client area reflects the final size; centering before pack
		// would use the default shell size. A 300 by 80 client area on a 1024 by 768 display lands
		// at (362, 344).
		Rectangle dialogrect = dialog.getClientArea();
		dialog.setLocation((displayrect.width - dialogrect.width) / 2, (displayrect.height - dialogrect.height) / 2);

		/* Finally, open the dialog */

		dialog.open();
	}


	/**
	 * This accesses the closeOnExit value.
	 */

	public boolean getCloseOnExit() {

		// DialogOkButtonListener checks this to choose between exiting the application and closing
		// only this dialog.
		return closeOnExit;
	}


	/**
	 * This accesses the saveSettingsWhenExiting value.
	 */

	public boolean getSaveSettingsWhenExiting() {

		return saveSettingsWhenExiting;
	}


	/**
	 * This accesses the main shell of the dialog.
	 */

	public Shell getShell() {

		return dialog;
	}
}
