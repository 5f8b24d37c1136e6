/*
 * Builds and opens the Add Contact dialog, centred on the screen. It holds an instruction label, a
 * single-line address box limited to 255 characters, and a right-aligned row with Add and Cancel
 * buttons. Both buttons use ListenerAddContactButton: Add gets the text box and false, and Cancel
 * gets null and true. The constructor returns right after opening the dialog and runs no event
 * loop of its own.
 */
package com.privimex.messenger;

import com.privimex.messenger.util.ListenerDisposeFont;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class WindowAddContact
{


  Display display;
  Shell dialog;

  public WindowAddContact()
  {
    /**
     * Create Dialog box
     */
    display = Messenger.getInstance().getDisplay();
    dialog = new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    dialog.setText("Add Contact");
    dialog.setBackground(Messenger.LIGHTBACKGROUND);

    dialog.setImage(Messenger.ICON);

    /**
     * Create label
     */
    Label label = new Label(dialog, SWT.NONE);
    label.setText(
        "Please enter the full email address of the contact you would like to add.\n" +
        "Example: alex@mail.example\n\n");
    // A font created with new must be disposed explicitly in SWT, so ListenerDisposeFont is
    // attached as the label's dispose listener.
    label.setFont(new Font(display, new FontData("Verdana", 8, 8)));
    label.addDisposeListener(new ListenerDisposeFont(label.getFont()));
    label.setBackground(Messenger.LIGHTBACKGROUND);

    /**
     * Create text box
     */
    final Text text = new Text(dialog, SWT.BORDER | SWT.SINGLE);
    text.setTextLimit(255);

    /**
     * Create button canvas
     */
    Canvas buttons = new Canvas(dialog, SWT.NONE);
    buttons.setBackground(Messenger.LIGHTBACKGROUND);

    GridLayout buttonsLayout = new GridLayout();
    // Two columns with zero margins put Add and Cancel side by side without extra padding around
    // the row.
    buttonsLayout.numColumns = 2;
    buttonsLayout.marginHeight = 0;
    buttonsLayout.marginWidth = 0;
    buttons.setLayout(buttonsLayout);

    /**
     * Create Add button
     */
    final Button addButton = new Button(buttons, 8389128);
    addButton.setText(" &Add ");
    addButton.addSelectionListener(new ListenerAddContactButton(dialog, text,
        false));

    /**
     * Create Cancel button
     */
    final Button cancelButton = new Button(buttons, 8389128);
    cancelButton.setText(" &Cancel ");
    cancelButton.addSelectionListener(new ListenerAddContactButton(dialog, null,
        true));

    /**
     * Setup layout grid
     */

    //Setup layout
    GridLayout grid = new GridLayout();
    grid.marginHeight = 10;
    grid.marginWidth = 10;
    grid.makeColumnsEqualWidth = false;
    dialog.setLayout(grid);

    GridData descriptionGrid = new GridData();
    descriptionGrid.grabExcessHorizontalSpace = true;
    label.setLayoutData(descriptionGrid);

    GridData addressGrid = new GridData(GridData.FILL_HORIZONTAL);
    addressGrid.grabExcessHorizontalSpace = true;
    text.setLayoutData(addressGrid);

    GridData buttonLowerRight = new GridData();
    // END alignment pushes the whole button row to the right edge of the dialog.
    buttonLowerRight.horizontalAlignment = GridData.END;
    buttons.setLayoutData(buttonLowerRight);

    GridData addButtonGrid = new GridData();
    addButtonGrid.horizontalAlignment = GridData.END;
    addButton.setLayoutData(addButtonGrid);

    GridData cancelButtonGrid = new GridData();
    cancelButtonGrid.horizontalAlignment = GridData.END;
    cancelButton.setLayoutData(cancelButtonGrid);

    // Makes Enter in the text box trigger Add.
    dialog.setDefaultButton(addButton);

    // The dialog is packed before its client area is read, so the centring uses the final size.
    dialog.pack();

    /**
     * Open dialog box
     */
    Rectangle bounds = display.getBounds();
    Rectangle rect = dialog.getClientArea();
    // For example, a 1280x1024 screen and a 400x120 client area give the location (440, 452). The
    // title bar and border are not part of the client area.
    dialog.setLocation((bounds.width - rect.width) / 2,
                       (bounds.height - rect.height) / 2);
    dialog.open();

  }

}
