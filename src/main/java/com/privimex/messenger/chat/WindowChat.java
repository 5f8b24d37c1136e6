package com.privimex.messenger.chat;

import com.privimex.messenger.Messenger;
import com.privimex.messenger.util.HushUsername;
import com.privimex.messenger.util.ListenerDisposeFont;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WindowChat {
	// required SWT vars
	private Shell		chatShell;
	private StyledText	chatText;
	private StyledText	chatPrompt;
	private WindowChat	chatWindow;
	private Display	display;
	// tracker
	private boolean	newMessage;
	// alert var
	private ThreadWindowAlert	chatAlert;
	// chat name
	private String[]	senderName;
	// GUI vars
	// canvases
	private Canvas		upperCanvas;
	private Canvas		promptCanvas;
	private Canvas		lowerCanvas;
	private Canvas		sendButton;
	private Canvas		sendCanvas;
	// message recipient
	private String		encryptTo;
	// chat session
	private ChatSession	chatSession;

	public WindowChat(String receiver, boolean maximized)
	{
		// get user preferences for Font class
		String font = Messenger.getInstance().getPreference("chat_font");
		if (font == null)
			font = "Arial";
		String fontsize = Messenger.getInstance().getPreference("chat_font_size");
		if (fontsize == null)
			fontsize = "9";
		// make font for StyledText
		Font textFont = new Font(display, font, Integer.parseInt(fontsize),
				SWT.NORMAL);
		Font boldTextFont = new Font(display, font, Integer.parseInt(fontsize),
				SWT.BOLD);
		// set global display
		display = Messenger.getInstance().getDisplay();
		// set global chat window
		chatWindow = this;
		newMessage = true;
		// set global sender name
		senderName = receiver.split("@");
		encryptTo = receiver;
		// temporary shell used only to measure the prompt height
		Shell measureShell = new Shell(Messenger.getInstance().getDisplay());
		chatPrompt = new StyledText(measureShell, SWT.MULTI | SWT.WRAP);
		chatPrompt.setFont(textFont);
		// measure
		GC gc = new GC(chatPrompt);
		// The prompt is sized for three text lines. For example, a font height of 15 gives
		// promptHeight 45.
		int promptHeight = gc.getFontMetrics().getHeight() * 3;
		gc.dispose();
		gc = null;
		chatPrompt.dispose();
		chatPrompt = null;
		measureShell.dispose();
		measureShell = null;
		// set up
		chatShell = new Shell(Messenger.getInstance().getDisplay());
		chatShell.setLayout(new FormLayout());
		chatShell.setText(receiver);
		// the fonts made for this window go with it
		chatShell.addDisposeListener(new ListenerDisposeFont(textFont));
		chatShell.addDisposeListener(new ListenerDisposeFont(boldTextFont));
		// set shell image
		chatShell.setImage(Messenger.ICON);
		// add focus listener
		chatShell.addFocusListener(new ListenerChatWindow(this));
		// set background
		chatShell.setBackground(Messenger.DARKBORDER);
		// start alert thread
		chatAlert = new ThreadWindowAlert(this);
		chatAlert.start();
		// set up canvases
		// upper, lower prompt, and lower button canvases
		upperCanvas = new Canvas(chatShell, SWT.NONE);
		upperCanvas.setBackground(Messenger.DARKBORDER);
		upperCanvas.setLayout(new FormLayout());
		lowerCanvas = new Canvas(chatShell, SWT.NONE);
		lowerCanvas.setBackground(Messenger.DARKBORDER);
		lowerCanvas.setLayout(new FormLayout());
		int sendButton_WIDTH = 75;
		sendCanvas = new Canvas(lowerCanvas, SWT.NONE);
		sendCanvas.setBackground(Messenger.DARKBORDER);
		sendCanvas.setLayout(new FormLayout());
		promptCanvas = new Canvas(lowerCanvas, SWT.NONE);
		promptCanvas.setBackground(Messenger.DARKBORDER);
		promptCanvas.setLayout(new FormLayout());
		// set up styledtext objects
		chatText = new StyledText(upperCanvas, SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL);
		chatText.setFont(textFont);
		chatText.setBackground(Messenger.LIGHTBACKGROUND);
		// Chat text starts with a newline, so the first message begins on the second line.
		chatText.setText("\n");
		chatPrompt = new StyledText(promptCanvas, SWT.MULTI | SWT.WRAP);
		chatPrompt.setFont(textFont);
		chatPrompt.setBackground(Messenger.WHITE);
		// set up button used to send messages
		sendButton = new Canvas(sendCanvas, SWT.NONE);
		sendButton.setBackground(Messenger.SENDBUTTON);
		sendButton.setLayout(new FormLayout());
		sendButton.addMouseListener(new ListenerSendButton(this));
		// set up form data
		FormData fdc1 = new FormData();
		fdc1.left = new FormAttachment(0, 5);
		fdc1.right = new FormAttachment(100, -5);
		fdc1.top = new FormAttachment(0, 5);
		// leave room for the prompt height plus the surrounding margins
		fdc1.bottom = new FormAttachment(100, -(25 + promptHeight));
		upperCanvas.setLayoutData(fdc1);
		FormData fdc2 = new FormData();
		fdc2.left = new FormAttachment(0, 5);
		fdc2.right = new FormAttachment(100, -5);
		fdc2.top = new FormAttachment(100, -(20 + promptHeight));
		fdc2.bottom = new FormAttachment(100, -5);
		lowerCanvas.setLayoutData(fdc2);
		// left to edit right then begins the send button field
		FormData fdc3 = new FormData();
		fdc3.left = new FormAttachment(0, 0);
		// The prompt stops 5 px short of the 75 px send area so a gap stays between them.
		fdc3.right = new FormAttachment(100, -sendButton_WIDTH - 5);
		fdc3.top = new FormAttachment(0, 0);
		fdc3.bottom = new FormAttachment(100, 0);
		promptCanvas.setLayoutData(fdc3);
		// position send button
		FormData fdc4 = new FormData();
		fdc4.left = new FormAttachment(100, -sendButton_WIDTH);
		fdc4.right = new FormAttachment(100, 0);
		fdc4.top = new FormAttachment(0, 0);
		fdc4.bottom = new FormAttachment(100, 0);
		sendCanvas.setLayoutData(fdc4);
		// prompt text field
		FormData fdp1 = new FormData();
		fdp1.left = new FormAttachment(0, 5);
		fdp1.right = new FormAttachment(100, -5);
		fdp1.top = new FormAttachment(0, 5);
		fdp1.bottom = new FormAttachment(100, -5);
		chatPrompt.setLayoutData(fdp1);
		// make sure our prompt can be edited
		chatPrompt.setEditable(true);
		// send button
		FormData fdb1 = new FormData();
		fdb1.left = new FormAttachment(0, 5);
		fdb1.right = new FormAttachment(100, -5);
		fdb1.top = new FormAttachment(0, 5);
		fdb1.bottom = new FormAttachment(100, -5);
		sendButton.setLayoutData(fdb1);
		// primary chat text field
		FormData fdc3_1 = new FormData();
		fdc3_1.left = new FormAttachment(0, 5);
		fdc3_1.right = new FormAttachment(100, 0);
		fdc3_1.top = new FormAttachment(0, 0);
		fdc3_1.bottom = new FormAttachment(100, 0);
		chatText.setLayoutData(fdc3_1);
		// set up the chat text for use only as a viewing pane
		chatText.setEditable(false);
		// event for hyperlinking
		chatText.addListener(SWT.MouseUp, new ListenerTextMouse(this));
		// set up listener to test for next line
		chatText.addVerifyKeyListener(new ListenerTextVerifyKey(this));
		// listener for testing enter
		chatPrompt.addVerifyKeyListener(new ListenerPromptVerifyKey(this));
		// set up focus listeners to hide caret in chatPrompt
		chatPrompt.addFocusListener(new ListenerPromptFocus(this));
		// paint pane surrounding the upper canvas
		upperCanvas.addPaintListener(new ListenerCanvasPaintUpper(upperCanvas,
				5, 5));
		// paint pane surrounding promptCanvas canvas
		promptCanvas.addPaintListener(new ListenerCanvasPaintLowerPrompt(
				promptCanvas, 5, 5));
		// paint pane surrounding the send button canvas
		sendCanvas.addPaintListener(new ListenerCanvasPaintLowerButton(
				sendCanvas, 5, 5));
		sendButton.addMouseTrackListener(new MouseTrackListener() {
			public void mouseEnter(MouseEvent e)
			{
				Messenger.getInstance().highlightSendButton(true);
				sendButton.redraw();
			}

			public void mouseExit(MouseEvent e)
			{
				Messenger.getInstance().highlightSendButton(false);
				sendButton.redraw();
			}

			public void mouseHover(MouseEvent e)
			{
			}
		});
		// font for sendButton label
		final Font sendFont = new Font(display, "Verdana", 9, SWT.BOLD);
		// set font
		sendButton.setFont(sendFont);
		sendButton.addDisposeListener(new ListenerDisposeFont(sendFont));
		// calculate text offsets
		GC buttonPainter = new GC(sendButton);
		int textHeight = buttonPainter.getFontMetrics().getHeight();
		int textWidth = buttonPainter.getFontMetrics().getAverageCharWidth() * 4;
		buttonPainter.dispose();
		// This centres "Send" (four average-width characters) inside the button, which is inset 5
		// px on each side. For example, a char width of 7 gives textWidth 28 and fontX 32 - 14 - 2
		// = 16.
		final int fontX = ((sendButton_WIDTH - 10) / 2) - (textWidth / 2) - 2;
		// This centres the label vertically on the prompt height. For example, 45 and 15 give 22 -
		// 7 + 1 = 16.
		final int fontY = ((promptHeight / 2) - (textHeight / 2)) + 1;
		// paint listener for button
		sendButton.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e)
			{
				e.gc.setForeground(Messenger.SENDBUTTONTEXT);
				e.gc.setFont(sendFont);
				e.gc.drawText("Send", fontX, fontY, true);
			}
		});
		// open the window normally or minimized
		chatShell.setSize(500, 250);
		// The flag only chooses between a normal and a minimized window. The shell is never
		// maximized here.
		if (maximized) {
			chatShell.setMinimized(false);
			chatShell.open();
		} else {
			chatShell.setMinimized(true);
			chatShell.setVisible(true);
		}
	}

	public void print(final Date d, final String s, final String t,
			final boolean alert)
	{
		// set if message has been looked at
		newMessage = alert;
		// append text on the UI thread
		Messenger.getInstance().getDisplay().syncExec(new Runnable() {
			public void run()
			{
				try {
					// Only the part before the first "@" is shown. A sender without "@" is shown
					// whole.
					String[] sname = s.split("@");
					// get final temporary string buffer
					final String temp;
					// check if this is a system object
					// where d is null
					if (d == null)
						temp = sname[0] + ":\n";
					else
						temp = "[" + d.toString() + "] " + sname[0] + ":\n";
					// do we print this in a different color since it is a room name / time
					StyleRange lstyle = new StyleRange();
					// The start must be read before appending, so the style covers exactly the new
					// header.
					lstyle.start = chatText.getText().length();
					lstyle.length = temp.length();
					if (sname[0].equals(HushUsername
							.toEmail(Messenger.getInstance()
									.getJabberUsername()).split("@")[0]))
						lstyle.foreground = Messenger.CHATNICKNAME;
					else
						lstyle.foreground = Messenger.CHATNICKNAME;
					chatText.append(temp);
					// assign style
					chatText.setStyleRange(lstyle);
					// get our previous length
					int oLen = chatText.getText().length();
					// move down a line
					chatText.append(t + "\n");
					// color main text section
					StyleRange rstyle = new StyleRange();
					rstyle.start = oLen;
					// The length excludes the trailing newline, so only the body is coloured.
					rstyle.length = t.length();
					// use different color based on our message
					if (sname[0].equals(HushUsername
							.toEmail(Messenger.getInstance()
									.getJabberUsername()).split("@")[0]))
						rstyle.foreground = Messenger.LIGHTGREY2;
					else
						rstyle.foreground = Messenger.CHATTEXT;
					chatText.setStyleRange(rstyle);
					// url hyperlinking
					StyleRange uStyle = null;
					// for url hyperlinking get http location in msg
					int spos = t.toLowerCase().indexOf("http://");
					// if denotes a secure server
					if (spos == -1)
						spos = t.toLowerCase().indexOf("https://");
					// if an http or https link connection is available
					if (spos > -1) {
						// we now need to get the end index for highlighting
						int epos = t.indexOf(" ", spos);
						int epos2 = t.indexOf("\r", spos);
						int epos3 = t.indexOf("\n", spos);
						// if we didn't find an end position
						// use the end of the message
						if (epos == -1 || epos > t.length())
							epos = t.length();
						if (epos2 > -1 && epos2 < epos)
							epos = epos2;
						if (epos3 > -1 && epos3 < epos)
							epos = epos3;
						// log link positions
						Messenger.getInstance().debug(
								"spos: " + spos + " epos: " + epos);
						// spos and epos are offsets within t, so oLen shifts them into chatText.
						uStyle = new StyleRange(spos + oLen, epos - spos,
								Messenger.URLTEXT, null);
					}
					// if we have a hyperlink do action here
					if (uStyle != null)
						chatText.setStyleRange(uStyle);
					// use setSelection to push chatText field to the end
					chatText.setSelection(chatText.getText().length());
					// new message check
					newMessage = alert;
					// play a sound if the user enabled it
					String enabled = Messenger.getInstance().getPreference(
							"audio_enabled");
					if (enabled != null && enabled.equals("true")) {
						// we have enabled global sounds
						// check if sound enabled for new messages sent to us
						String newmsg_enabled = Messenger.getInstance()
								.getPreference("audio_event_newmessage");
						// if we have for newmessage
						if (newmsg_enabled != null
								&& newmsg_enabled.equals("true")) {
							// no beep while the prompt has focus
							if (!chatPrompt.isFocusControl()) {
								// if we reach here then play message sound
								Messenger.getInstance().getAudio().beep();
							}
						}
					} // end if globally enabled audio
				} catch (Exception e) {
					// Failures are only logged, so callers of print never see them.
					Messenger.logStackTrace(e);
				}
			}
		});
	}

	public Shell getShell()
	{
		return chatShell;
	}

	public boolean isNewMessage()
	{
		return newMessage;
	}

	public void iconOff()
	{
		display.syncExec(new Runnable() {
			public void run()
			{
				try {
					// An exception here is treated as a disposed shell, and the alert thread is
					// closed and dropped.
					chatShell.setImage(Messenger.ICON);
				} catch (Exception e) {
					// shell disposed
					// close thread
					chatAlert.close();
					chatAlert = null;
				}
			}
		});
	}

	public void iconOn()
	{
		display.syncExec(new Runnable() {
			public void run()
			{
				try {
					// On failure the alert reference is dropped here, but unlike iconOff the
					// thread is not closed.
					chatShell.setImage(Messenger.ICONALERT);
				} catch (Exception e) {
					// shell disposed
					chatAlert = null;
				}
			}
		});
	}

	public boolean isDisposed()
	{
		return chatShell.isDisposed();
	}

	public void setMinimized(boolean value)
	{
		chatShell.setMinimized(value);
	}

	public void sendMessage()
	{
		newMessage = false;
		// An empty prompt sends nothing, but focus still returns to the prompt.
		if (!chatPrompt.getText().equals("")) {
			try {
				// Encryption and sending run on their own thread, so this returns at once.
				new ThreadEncryption(chatWindow, encryptTo, chatPrompt
						.getText()).start();
			} catch (Exception e) {
				Messenger.logStackTrace(e);
			}
			// The prompt is cleared even if starting the thread threw.
			chatPrompt.setText("");
		}
		// return focus to the prompt
		chatPrompt.setFocus();
	}

	public StyledText getChatText()
	{
		return chatText;
	}

	public String getSenderName()
	{
		// This returns the part of the receiver before the first "@".
		return senderName[0];
	}

	public void setNewMessage(boolean newMessage)
	{
		this.newMessage = newMessage;
	}

	public StyledText getChatPrompt()
	{
		return chatPrompt;
	}

	public void close()
	{
		// clear variables
		chatText = null;
		chatPrompt = null;
		chatWindow = null;
		display = null;
		chatAlert = null;
		senderName = null;
		upperCanvas = null;
		promptCanvas = null;
		lowerCanvas = null;
		sendButton = null;
		sendCanvas = null;
		encryptTo = null;
		chatSession = null;
		// The shell is closed last. After close, the getters return null, while getShell and
		// isDisposed still work.
		chatShell.close();
	}
}
