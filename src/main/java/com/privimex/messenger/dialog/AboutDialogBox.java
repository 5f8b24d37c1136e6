package com.privimex.messenger.dialog;

import com.privimex.messenger.Messenger;
import com.privimex.messenger.util.ListenerDisposeFont;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the "About" dialog box of the application.  It displays this
 * application's version number and a simple Okay button to close it.
 */

public class AboutDialogBox {

	/**
	 * This is the dialog itself represented by a SWT Shell object.
	 */
	private Shell dialog;


	/**
	 * The constructor creates and opens a "centered" About dialog box.
	 */

	public AboutDialogBox() {

		/* Instantiate a new dialog object within the center of the display */

		Messenger mymessenger = Messenger.getInstance();
		Display mydisplay = mymessenger.getDisplay();
		// APPLICATION_MODAL blocks input to the application's other windows until this shell is
		// closed.
		dialog = new Shell(mydisplay, SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		dialog.setImage(Messenger.ICON);

		dialog.setText("About");
		dialog.setBackground(Messenger.LIGHTBACKGROUND);

		/* Create a new label that contains the version number, a canvas for the application's
		   logo, and an okay button. */

		Label label = new Label(dialog, SWT.NONE);
		// The trailing newline adds an empty line of label height, which pushes the canvas and the
		// button further down.
		label.setText("Version: " + Messenger.VERSION + "\n");
		label.setFont(new Font(mydisplay, new FontData("Verdana", 8, 8)));
		label.addDisposeListener(new ListenerDisposeFont(label.getFont()));
		label.setBackground(Messenger.LIGHTBACKGROUND);

		final Image image = Messenger.LOGOABOUT;

		Canvas canvas = new Canvas(dialog, SWT.NONE);
		canvas.setBackground(Messenger.LIGHTBACKGROUND);
		canvas.addPaintListener(new PaintListener() {

			/**
			 * The "paintControl" method is here to draw the image.
			 */

			public void paintControl(PaintEvent event) {

				event.gc.drawImage(image, 0, 0);
			}
		});

		Button button = new Button(dialog, 8389128);
		button.setText(" &OK ");
		button.addSelectionListener( new AboutDialogOkButtonListener(this) );

		/* Use the "FormLayout" to place widgets properly and make the dialog
		   box look "pretty" */

		int spacing = 5;

		FormLayout form = new FormLayout();
		form.marginHeight = spacing;
		form.marginWidth = spacing;
		dialog.setLayout(form);

		/* Set the label at the upper left of the window */

		FormData formdata = new FormData();
		formdata.top = new FormAttachment(0, spacing);
		formdata.left = new FormAttachment(0, spacing);
		label.setLayoutData(formdata);

		/* Place the canvas just below the label */

		formdata = new FormData();
		formdata.top = new FormAttachment(label, spacing);
		formdata.left = new FormAttachment(0, spacing);
		// The right edge is an offset from the dialog's left edge, so the canvas is exactly as
		// wide as the logo; a 100 pixel wide logo makes it end at 105 pixels.
		formdata.right = new FormAttachment(0, spacing+image.getImageData().width);
		// Attaching the bottom at 100% stretches the canvas down to the dialog's bottom margin.
		formdata.bottom = new FormAttachment(100, 0);
		canvas.setLayoutData(formdata);

		/* Place the okay button to the right of the canvas */

		formdata = new FormData();
		formdata.top = new FormAttachment(label, spacing+1);
		// The button sits 22 pixels right of the canvas and one pixel lower than the canvas top.
		formdata.left = new FormAttachment(canvas, spacing+17);
		button.setLayoutData(formdata);

		/* Set the "Okay" button as the default button so that the
		   user may just press enter to dismiss the dialog */

		dialog.setDefaultButton(button);

		/* Before opening the dialog box up, fix its size and position. */

		dialog.setSize(225, 90);

		// The dialog was given a fixed 225 by 90 size rather than packed, so nothing here grows it
		// to fit a longer version string or a wider logo.
		Rectangle displayrect = mydisplay.getBounds();
		Rectangle dialogrect = dialog.getClientArea();
		// Centering uses the client area, which excludes the title bar and border; a 215 by 64
		// client area on a 1280 by 1024 display lands at (532, 480).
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
}
