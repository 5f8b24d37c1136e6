package com.privimex.messenger.preferences;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.FontDialog;

public class ListenerChooseFontButton implements SelectionListener
{
	private WindowPreferences preferences;
	public ListenerChooseFontButton(WindowPreferences preferences)
	{
		this.preferences = preferences;
	}
	public void widgetDefaultSelected(SelectionEvent e) {}

	public void widgetSelected(SelectionEvent e) 
	{
		FontDialog fontDialog = new FontDialog(preferences.getShell());
		FontData fontData = fontDialog.open();
		// Null means the dialog was cancelled, so the stored font is left unchanged.
		if (fontData == null)
		{
			return;
		}

		String fontName = fontData.getName();
		if (fontName != null)
		{
			preferences.setPreference("chat_font", fontName);
			preferences.setFontLabel(fontName);
		}
		
		// The height is the point size, stored as a decimal string, e.g. 10 becomes "10".
		String fontSize = (new Integer(fontData.getHeight())).toString();
		if (fontSize != null)
		{
			preferences.setPreference("chat_font_size", fontSize);
		}
	}
}
