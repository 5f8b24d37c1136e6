/*
 * Shows the Authorize Contact dialog for an incoming subscription request, naming the requester by
 * email address, with Accept and Deny buttons. Both buttons use ListenerAuthorizeContactButton
 * with the dialog, the original presence message, and "accept" or "deny". ListenerMessengerMessage
 * builds it on the UI thread through syncExec. The constructor returns once the dialog is open and
 * runs no event loop.
 */
package com.privimex.messenger;

import com.echomine.jabber.JabberPresenceMessage;
import com.privimex.messenger.util.HushUsername;
import com.privimex.messenger.util.ListenerDisposeFont;

import org.eclipse.swt.SWT;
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

public class WindowAuthorizeContact
{

  Display display;
  Shell dialog;

  public WindowAuthorizeContact(final JabberPresenceMessage msg)
  {
    final String contact = HushUsername.toEmail(msg.getFrom().getUsername());

    display = Messenger.getInstance().getDisplay();
    dialog = new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    dialog.setImage(Messenger.ICON);
    dialog.setText("Authorize Contact");
    dialog.setBackground(Messenger.LIGHTBACKGROUND);

    FormLayout layout = new FormLayout();
    layout.marginHeight = 10;
    layout.marginWidth = 15;
    // FormLayout margins add 10 pixels above and below and 15 on each side.
    dialog.setLayout(layout);

    Label label = new Label(dialog, SWT.NONE);
    label.setText(contact +
                  " has requested to add you to their contact list.\n\nAccept request:\n\n");
    // A font created with new must be disposed in SWT, so ListenerDisposeFont is attached to
    // release it with the label.
    label.setFont(new Font(display, new FontData("Verdana", 8, 8)));
    label.addDisposeListener(new ListenerDisposeFont(label.getFont()));
    label.setBackground(Messenger.LIGHTBACKGROUND);

    Button buttonYes = new Button(dialog, 8389128);
    buttonYes.setText("&Accept");
    buttonYes.addSelectionListener(new ListenerAuthorizeContactButton(dialog,
        msg, "accept"));

    FormData fd2 = new FormData();
    // Both buttons attach to the bottom of the label. Their edges are percentages of the form
    // width: Accept spans 33 to 48 and Deny 52 to 67, leaving a centred 4 percent gap. At 300
    // pixels wide, Accept covers 99 to 144.
    fd2.top = new FormAttachment(label, 0);
    fd2.left = new FormAttachment(33, 0);
    fd2.right = new FormAttachment(48, 0);
    buttonYes.setLayoutData(fd2);

    final Button buttonNo = new Button(dialog, 8389128);
    buttonNo.setText("&Deny");
    buttonNo.addSelectionListener(new ListenerAuthorizeContactButton(dialog,
        msg, "deny"));

    FormData fd1 = new FormData();
    fd1.top = new FormAttachment(label, 0);
    fd1.left = new FormAttachment(52, 0);
    fd1.right = new FormAttachment(67, 0);
    buttonNo.setLayoutData(fd1);

    dialog.pack();

    /**
     * Open dialog box
     */
    Rectangle bounds = display.getBounds();
    Rectangle rect = dialog.getClientArea();
    // Centres using the packed client area, the same way WindowAddContact does; for example,
    // 1024x768 with 300x100 gives (362, 334).
    dialog.setLocation((bounds.width - rect.width) / 2,
                       (bounds.height - rect.height) / 2);
    dialog.open();

  }


}
