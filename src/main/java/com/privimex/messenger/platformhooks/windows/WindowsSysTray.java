package com.privimex.messenger.platformhooks.windows;

import com.privimex.messenger.platformhooks.PlatformHook;

import snoozesoft.systray4j.SysTrayMenu;
import snoozesoft.systray4j.SysTrayMenuEvent;
import snoozesoft.systray4j.SysTrayMenuIcon;
import snoozesoft.systray4j.SysTrayMenuItem;
import snoozesoft.systray4j.SysTrayMenuListener;

public class WindowsSysTray extends PlatformHook
{
	/**
	 * Indexed by the PlatformHook status codes, so a status outside 0 to 4 makes update throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] STATUS_STRINGS = { "Online", "Offline", "Idle", "Busy", "Away", };
	
	private SysTrayMenuIcon ICONOFFLINE;
	private SysTrayMenuIcon ICONONLINE;
	private SysTrayMenuIcon ICONMESSAGE;
	private SysTrayMenu sysTrayMenu;
	
	public WindowsSysTray()
	{
		// Set up the Systray listener
		SysTrayMenuListener sysTrayListener = 
			new SysTrayMenuListener()
			{
				public void iconLeftClicked(SysTrayMenuEvent e)
				{
					// A left click and the Show/Hide menu item both toggle the window. A double
					// click does nothing.
					showOrHide();
				}

				public void iconLeftDoubleClicked(SysTrayMenuEvent e) {}
				
				public void menuItemSelected(SysTrayMenuEvent e)
				{
					if (e.getActionCommand().equals("exit")) 
					{
						exit();
					} else if (e.getActionCommand().equals("show"))
					{
						showOrHide();
					}
				}
			};
		
		// Setup the systray items
		this.ICONOFFLINE = new SysTrayMenuIcon("icons/offline");
		// Every icon gets the listener, so clicks work whichever icon is showing.
		this.ICONOFFLINE.addSysTrayMenuListener(sysTrayListener);
		this.ICONONLINE = new SysTrayMenuIcon("icons/online");
		this.ICONONLINE.addSysTrayMenuListener(sysTrayListener);
		this.ICONMESSAGE = new SysTrayMenuIcon("icons/message");
		this.ICONMESSAGE.addSysTrayMenuListener(sysTrayListener);
		
		// Configure the context menu items
		SysTrayMenuItem showItem = new SysTrayMenuItem("Show/Hide", "show");
		showItem.addSysTrayMenuListener(sysTrayListener);
		SysTrayMenuItem exitItem = new SysTrayMenuItem("Exit", "exit");
		exitItem.addSysTrayMenuListener(sysTrayListener);
		
		// Construct the Systray icon
		this.sysTrayMenu = new SysTrayMenu(ICONOFFLINE, "Offline");
		this.sysTrayMenu.addItem(exitItem);
		this.sysTrayMenu.addItem(showItem);
	}
	
	public void update(String name, int currentStatus, int unreadEmail)
	{
		// For example, "name: Busy", with an unread line added below it.
		String tooltipReceived = name + ": " + STATUS_STRINGS[currentStatus];
		// Unread mail is hidden while offline, and the offline icon takes precedence over the
		// message icon.
		if (unreadEmail > 0 && currentStatus != STATUS_OFFLINE)
		{
			tooltipReceived += System.getProperty("line.separator") + "Unread Email: " + unreadEmail; 
		}
		this.sysTrayMenu.setToolTip(tooltipReceived);
		
		if (currentStatus == STATUS_OFFLINE)
			this.sysTrayMenu.setIcon(this.ICONOFFLINE);
		else if (unreadEmail > 0)
			this.sysTrayMenu.setIcon(this.ICONMESSAGE);
		else this.sysTrayMenu.setIcon(this.ICONONLINE);
	}
}
