package com.privimex.messenger.platformhooks;

import com.privimex.messenger.Messenger;

/**
 * Base class for tray integrations. The window methods run on the SWT display thread through
 * syncExec, so the caller blocks until they finish.
 */
public abstract class PlatformHook
{
	/**
	 * These codes index WindowsSysTray.STATUS_STRINGS, so their values must match that array's
	 * order.
	 */
	public static int STATUS_ONLINE = 0;
	public static int STATUS_OFFLINE = 1;
	public static int STATUS_IDLE = 2;
	public static int STATUS_BUSY = 3;
	public static int STATUS_AWAY = 4;
	
	Messenger messenger;

	public abstract void update(String name, int currentStatus, int unreadEmail);
	
	public Messenger getMessenger()
	{
		return messenger;
	}
	
	public void setMessenger(Messenger messenger) 
	{
		this.messenger = messenger;
	}
	
	/**
	 * Toggles the contacts window: hides it if visible, otherwise shows and restores it.
	 */
	public void showOrHide()
	{
		getMessenger().getDisplay().syncExec(
			new Runnable()
			{
				public void run()
				{
					if (Messenger.getInstance().getContactsWindow().isVisible())
					{
						// Workaround the hide bug
						Messenger.getInstance().getContactsWindow().setFocus();
						Messenger.getInstance().getContactsWindow().setVisible(false);
					} else
					{
						// Workaround the SWT hide bug
						Messenger.getInstance().getContactsWindow().setMinimized(true);
						Messenger.getInstance().getContactsWindow().setVisible(true);
						Messenger.getInstance().getContactsWindow().setMinimized(false);
					}
				}
			}
		);
	}
	
	public void show()
	{
		getMessenger().getDisplay().syncExec(
				new Runnable()
				{
					public void run()
					{
						if (!Messenger.getInstance().getContactsWindow().isVisible())
						{
							// Workaround the hide bug 
							Messenger.getInstance().getContactsWindow().setFocus();
							Messenger.getInstance().getContactsWindow().setVisible(true);
						}
					}
				}
			);
	}
	
	public void hide()
	{
		getMessenger().getDisplay().syncExec(
				new Runnable()
				{
					public void run()
					{
						if (Messenger.getInstance().getContactsWindow().isVisible())
						{
							// Workaround the hide bug 
							Messenger.getInstance().getContactsWindow().setFocus();
							Messenger.getInstance().getContactsWindow().setVisible(false);
						}
					}
				}
			);
	}
	
	public void exit()
	{
		Messenger.getInstance().getDisplay().syncExec(
			new Runnable()
			{
				public void run()
				{
					// Disconnects from Jabber before the application exits.
					Messenger.getInstance().getJabberSession().disconnect();
					Messenger.getInstance().exitApplication(true);
				}
			}
		);
	}
}
