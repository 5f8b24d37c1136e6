/*
 * Modal error dialog that shows a message with one OK button, whose listener ends the whole
 * process with status 1. waitFor runs the SWT event loop until the shell is disposed and lets the
 * display sleep when idle. A caller inside syncExec stays blocked until then.
 */
package com.privimex.update;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UpdateErrorDialogBox
{
	private Shell dialog;
	private Display display;
	
	public UpdateErrorDialogBox(Display display, String title, String message)
	{
		this.display = display;
		dialog = new Shell(display, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER | SWT.CLOSE);
		dialog.setText(title);
		
		dialog.setBackground(new Color(display, 255,255,255));

		dialog.setImage(Update.ICON);
		
		Label label = new Label(dialog, SWT.NONE);
		label.setText(message + "\n\n");
		label.setFont(new Font(display,new FontData("Verdana", 8, 8)));
		label.setBackground(new Color(display, 255,255,255));
		
		Button button = new Button(dialog, 8389128);
		button.setText(" &OK ");
		button.addSelectionListener(new UpdateErrorDialogOkButtonListener());
		
		
		FormLayout dialogLayout = new FormLayout();
		dialogLayout.marginHeight = 10;
		dialogLayout.marginWidth = 20;
		dialog.setLayout(dialogLayout);
				
		// place OK button below the label
		FormData buttonLayout = new FormData();
		buttonLayout.top   = new FormAttachment(label , 8);
		// Starts the OK button 20 pixels left of the horizontal centre and 8 pixels below the
		// label.
		buttonLayout.left  = new FormAttachment(50,  -20);
		button.setLayoutData(buttonLayout);
		
		dialog.setDefaultButton(button);
		
		
		dialog.pack();
		Rectangle screenSize = display.getBounds();
		Rectangle dialogSize = dialog.getClientArea();
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		
		dialog.open();		
	}
	
	
	public void waitFor()
	{
		while (!dialog.isDisposed() )
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	
}
