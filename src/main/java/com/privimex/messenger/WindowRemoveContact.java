/*
 * Builds and opens a modal-style "Remove Contact" dialog as soon as it is constructed. The dialog
 * holds a prompt label, a single-line address field capped at 255 characters, and a borderless
 * two-column canvas with Remove and Cancel buttons. Both buttons hand their work to
 * ListenerRemoveContactButton: Remove passes the text field and false, while Cancel passes null
 * and true. The display comes from the Messenger singleton, so Messenger must already hold its
 * display before this class is created.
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

public class WindowRemoveContact {
   /**
    * Field initialisers run before the constructor body, so the shell already exists when the
    * constructor starts adding children to it.
    */
   Display display = Messenger.getInstance().getDisplay();
   Shell dialog = new Shell (display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE);

   public WindowRemoveContact() {
      dialog.setImage(Messenger.ICON);
      dialog.setText("Remove Contact");
      dialog.setBackground(Messenger.LIGHTBACKGROUND);

      Label label = new Label(dialog, SWT.NONE);
      label.setText("Please enter the full email address of the contact you would like to remove.\nExample: friend@mail.example\n\n");
      label.setFont(new Font(display, new FontData("Verdana", 8, 8)));
      // An SWT font is an operating-system resource that garbage collection does not free, so the
      // font is handed to a listener that runs when the label is disposed.
      label.addDisposeListener(new ListenerDisposeFont(label.getFont()));
      label.setBackground(Messenger.LIGHTBACKGROUND);

      final Text text = new Text(dialog, SWT.BORDER | SWT.SINGLE);
      text.setTextLimit(255);

      Canvas canvas = new Canvas(dialog, SWT.NONE);
      canvas.setBackground(Messenger.LIGHTBACKGROUND);
      GridLayout canvasLayout = new GridLayout();
      canvasLayout.numColumns = 2;
      canvasLayout.marginHeight = 0;
      canvasLayout.marginWidth = 0;
      canvas.setLayout(canvasLayout);


      Button removeButton = new Button(canvas, 8389128);
      removeButton.setText(" &Remove ");
      removeButton.addSelectionListener(new ListenerRemoveContactButton(dialog, text, false));

      Button cancel = new Button(canvas, 8389128);
      cancel.setText(" &Cancel ");
      cancel.addSelectionListener(new ListenerRemoveContactButton(dialog, null, true));

      GridLayout dialogLayout = new GridLayout();
      dialogLayout.marginHeight = 10;
      dialogLayout.marginWidth = 10;
      dialogLayout.makeColumnsEqualWidth = false;
      dialog.setLayout(dialogLayout);

      GridData labelData = new GridData ();
      labelData.grabExcessHorizontalSpace = true;
      label.setLayoutData(labelData);

      GridData textData = new GridData (GridData.FILL_HORIZONTAL);
      textData.grabExcessHorizontalSpace = true;
      text.setLayoutData(textData);

      GridData buttonsRowData = new GridData ();
      buttonsRowData.horizontalAlignment = GridData.END;
      canvas.setLayoutData(buttonsRowData);

      GridData buttonData = new GridData ();
      buttonData.horizontalAlignment = GridData.END;
      removeButton.setLayoutData(buttonData);

      buttonData = new GridData ();
      buttonData.horizontalAlignment = GridData.END;
      cancel.setLayoutData(buttonData);

      // Pressing Enter in the address field triggers Remove rather than Cancel.
      dialog.setDefaultButton(removeButton);

      // Packing first gives the shell its preferred size, which the centring below then measures.
      dialog.pack();

      // The client area is centred on the whole display, e.g. a 1920x1080 display and a 400x150
      // dialog give (1920-400)/2 = 760 and (1080-150)/2 = 465.
      Rectangle screenSize = display.getBounds();
      Rectangle dialogSize = dialog.getClientArea();
      dialog.setLocation((screenSize.width - dialogSize.width)/2,
                         (screenSize.height - dialogSize.height)/2);
      dialog.open();
   }

}
