/*
 * Stand-in for the systray4j library's SysTrayMenu (not available): the
 * tray icon with its tooltip and pop-up menu, handed on to SWT's Tray.
 */
package snoozesoft.systray4j;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * An icon in the system tray. A left click calls iconLeftClicked of the
 * showing icon's listeners, a double click iconLeftDoubleClicked, and a
 * right click shows the menu. Where the display has no tray, it keeps its
 * icon and tooltip and shows nothing.
 *
 * Make and change it on the SWT user-interface thread; the listeners are
 * called on that thread too.
 */
public class SysTrayMenu {

    private SysTrayMenuIcon icon;
    private String toolTip;
    private TrayItem trayItem;
    private Menu menu;

    /**
     * Puts icon in the tray with this tooltip.
     */
    public SysTrayMenu(SysTrayMenuIcon icon, String toolTip) {
        this.icon = icon;
        this.toolTip = toolTip;

        Display display = Display.getDefault();
        Tray tray = display.getSystemTray();
        if (tray == null)
            return;

        trayItem = new TrayItem(tray, SWT.NONE);
        trayItem.setImage(icon.image);
        trayItem.setToolTipText(toolTip);
        menu = new Menu(new Shell(display), SWT.POP_UP);

        trayItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                Object[] listeners = SysTrayMenu.this.icon.listeners.toArray();
                for (int i = 0; i < listeners.length; i++)
                    ((SysTrayMenuListener) listeners[i]).iconLeftClicked(new SysTrayMenuEvent(null));
            }
        });
        trayItem.addListener(SWT.DefaultSelection, new Listener() {
            public void handleEvent(Event e) {
                Object[] listeners = SysTrayMenu.this.icon.listeners.toArray();
                for (int i = 0; i < listeners.length; i++)
                    ((SysTrayMenuListener) listeners[i]).iconLeftDoubleClicked(new SysTrayMenuEvent(null));
            }
        });
        trayItem.addListener(SWT.MenuDetect, new Listener() {
            public void handleEvent(Event e) {
                menu.setVisible(true);
            }
        });
    }

    /**
     * Adds an entry at the end of the menu.
     */
    public void addItem(final SysTrayMenuItem item) {
        if (menu == null)
            return;
        MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
        menuItem.setText(item.label);
        menuItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                Object[] listeners = item.listeners.toArray();
                for (int i = 0; i < listeners.length; i++)
                    ((SysTrayMenuListener) listeners[i]).menuItemSelected(
                        new SysTrayMenuEvent(item.actionCommand));
            }
        });
    }

    /**
     * Shows another icon; its listeners now get the clicks.
     */
    public void setIcon(SysTrayMenuIcon icon) {
        this.icon = icon;
        if (trayItem != null)
            trayItem.setImage(icon.image);
    }

    /**
     * Changes the tooltip.
     */
    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
        if (trayItem != null)
            trayItem.setToolTipText(toolTip);
    }
}
