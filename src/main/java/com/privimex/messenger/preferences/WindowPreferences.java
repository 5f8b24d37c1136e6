/*
 * Builds and runs an SWT preferences window with a category tree on the left, one hidden scrolled
 * panel per category on the right, and Ok and Cancel buttons along the bottom. The constructor
 * builds every panel with buildPreference before showPreference can reveal one, because
 * showPreference ignores names that have no panel. Two hash tables hold the shared state:
 * canvasHash maps lower-cased category names to their panels, and preferencesHash maps preference
 * keys to either check buttons or plain strings. savePreferences walks preferencesHash, writes
 * each value through the Messenger singleton and then asks it to persist them. It reads the live
 * check-button state, so it has to run while the widgets still exist.
 */
package com.privimex.messenger.preferences;

import com.privimex.messenger.Messenger;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This class provides the UI for the preferences and includes the logic to
 * store user preferences.
 */
public class WindowPreferences
{
	/**
	 * Taken from the Messenger singleton, so this window shares the application's UI thread and
	 * event loop.
	 */
	private Display display;
	private Shell shell;
	/**
	 * Single-selection tree of category names; the preference panels attach their left edge to it.
	 */
	private Tree preferencesTree;
	/**
	 * Panel currently shown; it stays null until the first successful showPreference, and
	 * showPreference hides it before showing another.
	 */
	private ScrolledComposite pCanvas = null;
	/**
	 * Keys are always lower-cased category names ("blank", "audio", "conversation window"); values
	 * are the ScrolledComposite built for each name.
	 */
	private Hashtable canvasHash = new Hashtable();
	/**
	 * Mixed values: the check-box keys map to their Button, read at save time, while keys added
	 * through setPreference map to Strings; savePreferences casts by key, so the two kinds must
	 * not share a key.
	 */
	private Hashtable preferencesHash = new Hashtable();
	/**
	 * Assigned only while the "conversation window" panel is built; setFontLabel depends on that
	 * having happened.
	 */
	private Label fontLabel = null;
	
	/**
	 * Constructor. Here we set up the buttons, the preferences tree and the
	 * default window size.
	 */
	public WindowPreferences()
	{
		display = Messenger.getInstance().getDisplay();
		// Close, title and resize trims only, so the window offers no minimize or maximize
		// controls.
		shell = new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		shell.setImage(Messenger.ICON);
		shell.setText("Preferences");
		shell.setBackground(Messenger.DARKBORDER);
		
		FormLayout mainLayout = new FormLayout();
		mainLayout.marginHeight = 0;
		mainLayout.marginWidth = 0;
		shell.setLayout(mainLayout);
		
		// make window
		Button okButton = new Button(shell, SWT.FLAT);
		okButton.setText("Ok");
		ListenerOkButton lisOkButton = new ListenerOkButton(this);
		okButton.addSelectionListener(lisOkButton);
		
		Button cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setText("Cancel");
		ListenerCancelButton lisCancelButton = new ListenerCancelButton(this);
		cancelButton.addSelectionListener(lisCancelButton);
		
		FormData okButtonLayout = new FormData();
		// Ok is pinned 2 px above the bottom edge and spans x = 2 to 78 px, whatever the window
		// width.
		okButtonLayout.bottom = new FormAttachment(100, -2);
		okButtonLayout.left = new FormAttachment(0, 2);
		okButtonLayout.right = new FormAttachment(0, 78);
		okButton.setLayoutData(okButtonLayout);
		
		FormData cancelButtonLayout = new FormData();
		cancelButtonLayout.bottom = new FormAttachment(100, -2);
		// Cancel spans x = 82 to 155 px, leaving a 4 px gap after Ok.
		cancelButtonLayout.left = new FormAttachment(0, 82);
		cancelButtonLayout.right = new FormAttachment(0, 155);
		cancelButton.setLayoutData(cancelButtonLayout);
		
		// make tree
		preferencesTree = new Tree(shell, SWT.SINGLE);
		preferencesTree.setBackground(Messenger.WHITE);
		
		FormData preferencesTreeLayout = new FormData();
		preferencesTreeLayout.top = new FormAttachment(0, 0);
		// The tree ends 2 px above the top of the Ok button, so it fills the height left over by
		// the button row.
		preferencesTreeLayout.bottom = new FormAttachment(okButton, -2);
		preferencesTreeLayout.left = new FormAttachment(0, 0);
		// A right attachment to a control uses that control's adjacent (left) edge, so the tree's
		// right edge lands at 82 + 75 = 157 px, close to Cancel's right edge at 155.
		preferencesTreeLayout.right = new FormAttachment(cancelButton, 75);
		preferencesTree.setLayoutData(preferencesTreeLayout);
		
		TreeItem tiAudio = new TreeItem(preferencesTree, 1);
		tiAudio.setText("Audio");
		
		TreeItem tiChat = new TreeItem(preferencesTree, SWT.NULL);
		tiChat.setText("Conversation Window");
		
		ListenerTreeMouseUp lisPreferencesTreeMouseUp =
			new ListenerTreeMouseUp(this);
		// Tree clicks are handed to a listener that receives this window, so it can reach
		// showPreference and getTree.
		preferencesTree.addListener(SWT.MouseUp, lisPreferencesTreeMouseUp);
		
		// firstly, add a dummy canvas so that horizontal real estate is
		// carved out on the right of the tree but that no canvas appears
		buildPreference("blank");
		
		// now build each preference canvas
		buildPreference("audio");
		// The name must match a branch in buildPreference exactly after lower-casing; any other
		// name builds nothing.
		buildPreference("conversation window");
		
		// choose which canvas to show initially
		showPreference("audio");
		
		// show window
		shell.setSize(440, 200);
		
		// Centering uses the shell's client area rather than its outer size, so trims shift it
		// slightly; for a 1920-wide display and a 430-wide client area, x = (1920 - 430) / 2 =
		// 745.
		Rectangle displayRect = display.getBounds();
		Rectangle shellRect = shell.getClientArea();
		int x = (displayRect.width - shellRect.width) / 2;
		int y = (displayRect.height - shellRect.height) / 2;
		shell.setLocation(x, y);
		
		shell.open();
	}
	
	/**
	 * Show a particular user preference
	 * @param name - preference name to show
	 */
	public void showPreference(String name)
	{
		// Lower-casing lets a tree item's text such as "Audio" match the "audio" key stored by
		// buildPreference.
		String preference = name.toLowerCase();
		Messenger.getInstance().debug("showPreference: " + preference);
		// An unknown name yields null, and then nothing changes: the panel already visible stays
		// visible.
		ScrolledComposite preferenceCanvas =
			(ScrolledComposite) canvasHash.get(preference);
		
		// so long as the canvas we want to display is valid..
		if (preferenceCanvas != null)
		{
			// firstly, hide the currently visible canvas
			if (pCanvas != null)
			{
				// Every panel shares the same spot to the right of the tree, so the old one must
				// be hidden or both would overlap.
				pCanvas.setVisible(false);
			}
			
			// secondly, make this canvas visible
			pCanvas = preferenceCanvas;
			pCanvas.setVisible(true);
		}
	}
	
	/**
	 * Build and hide the UI elements for a specified user preference.
	 * @param name - name of the preference to build
	 */
	public void buildPreference(String name)
	{
		// Stays null when the name matches none of the branches, so the method then does nothing.
		ScrolledComposite jsComposite = null;
		String preferenceName = name.toLowerCase();
		if (preferenceName.equals("blank"))
		{
			// Each branch uses an independent if rather than else-if, so exactly one matches.
			// Calling it twice with the same name builds a second composite that replaces the map
			// entry, while the first stays a child of the shell.
			jsComposite = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
			jsComposite.setBackground(Messenger.URLTEXT);
			canvasHash.put(preferenceName, jsComposite);
			
			FormLayout jsCompositeLayout = new FormLayout();
			jsCompositeLayout.marginHeight = 0;
			jsCompositeLayout.marginWidth = 0;
			jsComposite.setLayout(jsCompositeLayout);
			
			FormData jsCompositeData = new FormData();
			jsCompositeData.top = new FormAttachment(0, 0);
			jsCompositeData.bottom = new FormAttachment(100, 0);
			// Attaching to the tree's right edge plus 1 px leaves a 1 px strip between the tree
			// and the panel.
			jsCompositeData.left = new FormAttachment(preferencesTree, 1);
			jsCompositeData.right = new FormAttachment(100, 0);
			jsComposite.setLayoutData(jsCompositeData);
			
			Canvas jsCanvas = new Canvas(jsComposite, SWT.NONE);
			jsComposite.setContent(jsCanvas);
			jsCanvas.setBackground(Messenger.LIGHTBACKGROUND);
			
			FormData jsCanvasData = new FormData();
			jsCanvasData.top = new FormAttachment(0, 0);
			jsCanvasData.bottom = new FormAttachment(100, 0);
			jsCanvasData.left = new FormAttachment(100, 0);
			jsCanvasData.right = new FormAttachment(100, 0);
			jsCanvas.setLayoutData(jsCanvasData);
			
			// The canvas's preferred size becomes the composite's minimum size, so scroll bars
			// appear only when the window gets smaller than that.
			Point point = jsCanvas.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			jsComposite.setExpandHorizontal(true);
			jsComposite.setExpandVertical(true);
			jsComposite.setMinWidth(point.x);
			jsComposite.setMinHeight(point.y);
		}
		if (preferenceName.equals("audio"))
		{
			jsComposite = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
			jsComposite.setBackground(Messenger.URLTEXT);
			// Registered under the lower-cased name that showPreference will look up.
			canvasHash.put(preferenceName, jsComposite);
			
			FormLayout jsCompositeLayout = new FormLayout();
			jsCompositeLayout.marginHeight = 0;
			jsCompositeLayout.marginWidth = 0;
			jsComposite.setLayout(jsCompositeLayout);
			
			FormData jsCompositeData = new FormData();
			jsCompositeData.top = new FormAttachment(0, 0);
			jsCompositeData.bottom = new FormAttachment(100, 0);
			jsCompositeData.left = new FormAttachment(preferencesTree, 1);
			jsCompositeData.right = new FormAttachment(100, 0);
			jsComposite.setLayoutData(jsCompositeData);
			
			Canvas jsCanvas = new Canvas(jsComposite, SWT.NONE);
			jsComposite.setContent(jsCanvas);
			jsCanvas.setBackground(Messenger.LIGHTBACKGROUND);
			
			FormData jsCanvasData = new FormData();
			jsCanvasData.top = new FormAttachment(0, 0);
			jsCanvasData.bottom = new FormAttachment(100, 0);
			jsCanvasData.left = new FormAttachment(100, 0);
			jsCanvasData.right = new FormAttachment(100, 0);
			jsCanvas.setLayoutData(jsCanvasData);
			
			FormLayout jsCanvasLayout = new FormLayout();
			jsCanvasLayout.marginHeight = 0;
			jsCanvasLayout.marginWidth = 0;
			// A FormLayout inside the canvas lets the groups below stack by attaching to one
			// another.
			jsCanvas.setLayout(jsCanvasLayout);
			
			Group jsAudioGroup = new Group(jsCanvas, SWT.NONE);
			jsAudioGroup.setText("Audio");
			jsAudioGroup.setBackground(Messenger.LIGHTBACKGROUND);
			jsAudioGroup.setForeground(Messenger.DARKBORDER);
			jsAudioGroup.setSize(300, 300);
			// Each group lays out its children in a single column through a default GridLayout.
			jsAudioGroup.setLayout(new GridLayout());
			
			FormData audioGroupLayout = new FormData();
			audioGroupLayout.top = new FormAttachment(0, 0);
			audioGroupLayout.left = new FormAttachment(0, 5);
			audioGroupLayout.right = new FormAttachment(100, -5);
			jsAudioGroup.setLayoutData(audioGroupLayout);
			
			Button aeButton = new Button(jsAudioGroup, SWT.CHECK);
			aeButton.setText("Audio Enabled");
			aeButton.setBackground(Messenger.LIGHTBACKGROUND);
			GridData aeButtonLayout = new GridData();
			aeButtonLayout.horizontalAlignment = SWT.BEGINNING;
			aeButton.setLayoutData(aeButtonLayout);
			
			// Only the exact string "true" ticks the box; a missing key (null) or any other value
			// leaves it unticked.
			String aePreference =
				Messenger.getInstance().getPreference("audio_enabled");
			if (aePreference != null)
			{
				if (aePreference.equals("true"))
				{
					aeButton.setSelection(true);
				}
			}
			// The button itself is stored rather than its value, so the state at the moment
			// savePreferences runs is what gets written.
			preferencesHash.put("audio_enabled", aeButton); // cache for saving
			
			//
			// make preferences for audio events
			//
			Group jsAudioEventGroup = new Group(jsCanvas, SWT.NONE);
			jsAudioEventGroup.setText("Events");
			jsAudioEventGroup.setBackground(Messenger.LIGHTBACKGROUND);
			jsAudioEventGroup.setForeground(Messenger.DARKBORDER);
			jsAudioEventGroup.setSize(300, 300);
			jsAudioEventGroup.setLayout(new GridLayout());
			
			FormData audioEventGroupLayout = new FormData();
			// Stacked 5 px below the Audio group, with both groups inset 5 px from each side of
			// the canvas.
			audioEventGroupLayout.top = new FormAttachment(jsAudioGroup, 5);
			audioEventGroupLayout.left = new FormAttachment(0, 5);
			audioEventGroupLayout.right = new FormAttachment(100, -5);
			jsAudioEventGroup.setLayoutData(audioEventGroupLayout);
			
			Button imButton = new Button(jsAudioEventGroup, SWT.CHECK);
			imButton.setText("Sound on incoming message or new email");
			imButton.setBackground(Messenger.LIGHTBACKGROUND);
			GridData imButtonLayout = new GridData();
			imButtonLayout.horizontalAlignment = SWT.BEGINNING;
			imButton.setLayoutData(imButtonLayout);
			
			String imPreference =
				Messenger.getInstance().getPreference("audio_event_newmessage");
			if (imPreference != null)
			{
				if (imPreference.equals("true"))
				{
					imButton.setSelection(true);
				}
			}
			preferencesHash.put("audio_event_newmessage", imButton); // cache for saving
			
			Button keysButton = new Button(jsAudioEventGroup, SWT.CHECK);
			keysButton.setText("Sound on keystroke during chat");
			keysButton.setBackground(Messenger.LIGHTBACKGROUND);
			GridData keysButtonLayout = new GridData();
			keysButtonLayout.horizontalAlignment = SWT.BEGINNING;
			keysButton.setLayoutData(keysButtonLayout);
			
			String keysPreference = 
				Messenger.getInstance().getPreference("audio_event_keystroke");
			if (keysPreference != null)
			{
				if (keysPreference.equals("true"))
				{
					keysButton.setSelection(true);
				}
			}
			preferencesHash.put("audio_event_keystroke", keysButton); // cache for saving
			
			//
			// Fit within area we've been allocated
			//
			Point point = jsCanvas.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			jsComposite.setExpandHorizontal(true);
			jsComposite.setExpandVertical(true);
			jsComposite.setMinWidth(point.x);
			jsComposite.setMinHeight(point.y);
		}
		if (preferenceName.equals("conversation window"))
		{
			jsComposite = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
			jsComposite.setBackground(Messenger.URLTEXT);
			canvasHash.put(preferenceName, jsComposite);
			
			FormLayout jsCompositeLayout = new FormLayout();
			jsCompositeLayout.marginHeight = 0;
			jsCompositeLayout.marginWidth = 0;
			jsComposite.setLayout(jsCompositeLayout);
			
			FormData jsCompositeData = new FormData();
			jsCompositeData.top = new FormAttachment(0, 0);
			jsCompositeData.bottom = new FormAttachment(100, 0);
			jsCompositeData.left = new FormAttachment(preferencesTree, 1);
			jsCompositeData.right = new FormAttachment(100, 0);
			jsComposite.setLayoutData(jsCompositeData);
			
			Canvas jsCanvas = new Canvas(jsComposite, SWT.NONE);
			jsComposite.setContent(jsCanvas);
			jsCanvas.setBackground(Messenger.LIGHTBACKGROUND);
			
			FormData jsCanvasData = new FormData();
			jsCanvasData.top = new FormAttachment(0, 0);
			jsCanvasData.bottom = new FormAttachment(100, 0);
			jsCanvasData.left = new FormAttachment(100, 0);
			jsCanvasData.right = new FormAttachment(100, 0);
			jsCanvas.setLayoutData(jsCanvasData);
			
			FormLayout jsCanvasLayout = new FormLayout();
			jsCanvasLayout.marginHeight = 0;
			jsCanvasLayout.marginWidth = 0;
			jsCanvas.setLayout(jsCanvasLayout);
			
			Group jsEventsGroup = new Group(jsCanvas, SWT.NONE);
			jsEventsGroup.setText("Events");
			jsEventsGroup.setBackground(Messenger.LIGHTBACKGROUND);
			jsEventsGroup.setForeground(Messenger.DARKBORDER);
			jsEventsGroup.setSize(300, 300);
			jsEventsGroup.setLayout(new GridLayout());
			
			FormData eventsGroupLayout = new FormData();
			eventsGroupLayout.top = new FormAttachment(0, 0);
			eventsGroupLayout.left = new FormAttachment(0, 5);
			eventsGroupLayout.right = new FormAttachment(100, -5);
			jsEventsGroup.setLayoutData(eventsGroupLayout);
			
			Button fncButton = new Button(jsEventsGroup, SWT.CHECK);
			fncButton.setText("Focus on new chat");
			fncButton.setBackground(Messenger.LIGHTBACKGROUND);
			GridData fncButtonLayout = new GridData();
			fncButtonLayout.horizontalAlignment = SWT.BEGINNING;
			fncButton.setLayoutData(fncButtonLayout);
			
			// Same rule as the audio boxes: only the exact value "true" selects the check box.
			String fncPreference =
				Messenger.getInstance().getPreference("chat_event_message_focus");
			if (fncPreference != null)
			{
				if (fncPreference.equals("true"))
				{
					fncButton.setSelection(true);
				}
			}
			preferencesHash.put("chat_event_message_focus", fncButton);
			
			Group jsFontGroup = new Group(jsCanvas, SWT.NONE);
			jsFontGroup.setText("Font");
			jsFontGroup.setBackground(Messenger.LIGHTBACKGROUND);
			jsFontGroup.setForeground(Messenger.DARKBORDER);
			jsFontGroup.setSize(300, 300);
			jsFontGroup.setLayout(new GridLayout());
			
			// Stored in a field so setFontLabel can update the text after the font chooser
			// returns.
			fontLabel = new Label(jsFontGroup, SWT.NONE);
			fontLabel.setBackground(Messenger.LIGHTBACKGROUND);
			
			String fontPreference =
				Messenger.getInstance().getPreference("chat_font");
			if (fontPreference != null)
			{
				// The trailing spaces widen the label's preferred size beyond the name alone, so a
				// longer name set later by setFontLabel is less likely to be cut off by the
				// initial layout.
				fontLabel.setText("Font: " + fontPreference +
						"                         ");
			}
			else
			{
				// Shows Arial when no font is stored. This only sets the label text; chat_font is
				// added to preferencesHash only through setPreference.
				fontLabel.setText("Font: Arial                           ");
			}
			
			Button fbButton = new Button(jsFontGroup, SWT.FLAT);
			fbButton.setText("Choose font");
			fbButton.setBackground(Messenger.LIGHTBACKGROUND);
			GridData fbButtonLayout = new GridData();
			fbButtonLayout.horizontalAlignment = SWT.BEGINNING;
			fbButton.setLayoutData(fbButtonLayout);
			ListenerChooseFontButton lisChooseFontButton =
				new ListenerChooseFontButton(this);
			// The font button's listener receives this window, so it can call setPreference and
			// setFontLabel.
			fbButton.addSelectionListener(lisChooseFontButton);
			
			FormData fontGroupLayout = new FormData();
			// The Font group sits 5 px below the Events group.
			fontGroupLayout.top = new FormAttachment(jsEventsGroup, 5);
			fontGroupLayout.left = new FormAttachment(0, 5);
			fontGroupLayout.right = new FormAttachment(100, -5);
			jsFontGroup.setLayoutData(fontGroupLayout);
			
			// Measured after both groups are built, so the minimum size fits them together.
			Point point = jsCanvas.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			jsComposite.setExpandHorizontal(true);
			jsComposite.setExpandVertical(true);
			jsComposite.setMinWidth(point.x);
			jsComposite.setMinHeight(point.y);
		}
		
		if (jsComposite != null)
		{
			// Every panel starts hidden, so only showPreference makes one visible.
			jsComposite.setVisible(false);
		}
	}
	
	/**
	 * Return preferences tree object
	 * @return - preferences tree object
	 */
	public Tree getTree()
	{
		return preferencesTree;
	}
	
	/**
	 * Save the user preferences
	 */
	public void savePreferences()
	{
		// Hashtable key order is unspecified, but each key is written on its own, so the order of
		// writes does not matter.
		Enumeration prefhEnumeration = preferencesHash.keys();
		while (prefhEnumeration.hasMoreElements())
		{
			String elementKey = (String) prefhEnumeration.nextElement();
			if (elementKey.equals("audio_enabled"))
			{
				// The cast holds only while this key still maps to its check button; a String
				// placed here through setPreference would throw ClassCastException.
				if (((Button) preferencesHash.get(elementKey)).getSelection())
				{
					Messenger.getInstance().setPreference(elementKey, "true");
				}
				else
				{
					Messenger.getInstance().setPreference(elementKey, "false");
				}
			}
			else if (elementKey.equals("audio_event_newmessage"))
			{
				if (((Button) preferencesHash.get(elementKey)).getSelection())
				{
					Messenger.getInstance().setPreference(elementKey, "true");
				}
				else
				{
					Messenger.getInstance().setPreference(elementKey, "false");
				}
			}
			else if (elementKey.equals("audio_event_keystroke"))
			{
				if (((Button) preferencesHash.get(elementKey)).getSelection())
				{
					Messenger.getInstance().setPreference(elementKey, "true");
				}
				else
				{
					Messenger.getInstance().setPreference(elementKey, "false");
				}
			}
			else if (elementKey.equals("chat_event_message_focus"))
			{
				if (((Button) preferencesHash.get(elementKey)).getSelection())
				{
					Messenger.getInstance().setPreference(elementKey, "true");
				}
				else
				{
					Messenger.getInstance().setPreference(elementKey, "false");
				}
			}
			else if (elementKey.equals("chat_font"))
			{
				// These values are Strings that the font chooser supplies through setPreference; a
				// key matching none of the six branches is skipped.
				Messenger.getInstance().setPreference(elementKey,
					(String) preferencesHash.get(elementKey));
			}
			else if (elementKey.equals("chat_font_size"))
			{
				Messenger.getInstance().setPreference(elementKey, 
					(String) preferencesHash.get(elementKey));
			}
		}
		// Runs only after every key has been handed to Messenger, so a single persist covers all
		// changes.
		Messenger.getInstance().savePreferences();
	}

	/**
	 * Close the preferences window
	 */
	public void close()
	{
		// Nothing is saved here; savePreferences has to be called first for changes to persist.
		shell.close();
	}
	
	/**
	 * Set a preference to be saved
	 * @param key - key of the preference
	 * @param value - value of the preference
	 */
	public void setPreference(String key, String value)
	{
		// Hashtable rejects a null key or value with NullPointerException, and a repeated key
		// replaces the earlier value, including a cached check button.
		preferencesHash.put(key, value);
	}
	
	/**
	 * Return the GUI Shell object
	 * @return - GUI Shell object
	 */
	public Shell getShell()
	{
		return shell;
	}
	
	/**
	 * Update the font label in the preferences GUI
	 * @param font - new font name
	 */
	public void setFontLabel(String font)
	{
		// fontLabel is always set once the constructor finishes, because it builds the
		// "conversation window" panel; unlike the initial text, no padding is added here.
		fontLabel.setText("Font: " + font);
	}
}
