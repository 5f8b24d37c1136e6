package com.privimex.messenger.preferences;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A click on an item of the preferences tree shows that item's page.
 */
public class ListenerTreeMouseUp implements Listener
{
	private WindowPreferences window;

	public ListenerTreeMouseUp(WindowPreferences window)
	{
		this.window = window;
	}

	public void handleEvent(Event e)
	{
		TreeItem item = this.window.getTree().getItem(new Point(e.x, e.y));
		if (item != null)
		{
			this.window.showPreference(item.getText());
		}
	}
}
