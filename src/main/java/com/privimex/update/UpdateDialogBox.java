/*
 * Modal Yes/No dialog that asks whether to run the update and passes the answer to the download
 * thread. Yes and No each carry a listener holding 1 or -1. A click calls setAccepted, which sets
 * doUpdate on the thread and disposes the shell, and that ends the waitFor event loop.
 */
package com.privimex.update;

import com.privimex.messenger.util.ListenerDisposeFont;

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

public class UpdateDialogBox
{
	private Shell dialog;
	private Display display;
	/**
	 * setAccepted never changes this field; waitFor ends because the shell is disposed.
	 */
	private int accepted = 0;
	private ThreadDownloadUpdates downloadThread;
	
	public UpdateDialogBox(ThreadDownloadUpdates downloadThread, Display display, String title, String message)
	{
		this.display = display;
		this.downloadThread = downloadThread;
		dialog = new Shell(display, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER | SWT.CLOSE);
		dialog.setImage(Update.ICON);
		

		dialog.setText(title);
		
		dialog.setBackground(new Color(display, 255,255,255));
		
		dialog.addShellListener(new UpdateDialogBoxWindowListener(this));
		
		Label label = new Label(dialog, SWT.NONE);
		label.setText(message + "\n\n");
		label.setFont(new Font(display,new FontData("Verdana", 8, 8)));
		label.addDisposeListener(new ListenerDisposeFont(label.getFont()));
		label.setBackground(new Color(display, 255,255,255));
		
		Button buttonYes = new Button(dialog, 8389128);
		buttonYes.setText(" &Yes ");
		buttonYes.addSelectionListener(new UpdateDialogButtonListener(this,1));
		Button buttonNo = new Button(dialog, 8389128);
		buttonNo.setText(" &No ");
		buttonNo.addSelectionListener(new UpdateDialogButtonListener(this,-1));
		
		
		FormLayout dialogLayout = new FormLayout();
		dialogLayout.marginHeight = 10;
		dialogLayout.marginWidth = 20;
		dialog.setLayout(dialogLayout);
				
		// place Yes button below the label
		FormData yesLayout = new FormData();
		// Each button spans 12% of the width, at 37–49% and 51–63%, with a gap around the centre,
		// and sits 8 pixels below the label.
		yesLayout.top   = new FormAttachment(label , 8);
		yesLayout.left  = new FormAttachment(37,  0);
		yesLayout.right = new FormAttachment(49,  0);
		buttonYes.setLayoutData(yesLayout);
		
		// place No button below the label
		FormData noLayout = new FormData();
		noLayout.top   = new FormAttachment(label , 8);
		noLayout.left  = new FormAttachment(51,  0);
		noLayout.right = new FormAttachment(63,  0);
		buttonNo.setLayoutData(noLayout);
		
		dialog.setDefaultButton(buttonYes);
		
		
		dialog.pack();
		Rectangle screenSize = display.getBounds();
		Rectangle dialogSize = dialog.getClientArea();
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		
		dialog.open();		
	}
	
	
	/**
	 * Runs a local event loop on the UI thread until the shell is disposed, polling every 10 ms
	 * when idle. The caller inside syncExec stays blocked until then.
	 */
	public void waitFor()
	{
		while (!dialog.isDisposed() && accepted == 0)
		{
			if (!display.readAndDispatch())
			{
				if (accepted == 0)
				{
					try { Thread.sleep(10); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			}
		}
	}
	
	
	/**
	 * doUpdate is set before dispose, so it is already in place when waitFor returns.
	 */
	public void setAccepted(int i)
	{
		downloadThread.setDoUpdate(i);
		dialog.dispose();
	}
}
