/*
 * Stand-in for the systray4j library's SysTrayMenuItem (not available): an
 * entry of the tray icon's menu.
 */
package snoozesoft.systray4j;

import java.util.Vector;

/**
 * A menu entry: the text shown, and the command its listeners are given.
 */
public class SysTrayMenuItem {

    String label;
    String actionCommand;
    Vector listeners = new Vector();

    /**
     * An entry showing label; choosing it hands actionCommand to the
     * listeners.
     */
    public SysTrayMenuItem(String label, String actionCommand) {
        this.label = label;
        this.actionCommand = actionCommand;
    }

    /**
     * Adds a listener told when this entry is chosen.
     */
    public void addSysTrayMenuListener(SysTrayMenuListener listener) {
        listeners.add(listener);
    }
}
