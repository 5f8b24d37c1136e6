/*
 * Stand-in for the systray4j library's SysTrayMenuIcon (not available): an
 * icon for the tray, loaded as an SWT image, with the listeners told about
 * clicks on it while it shows.
 */
package snoozesoft.systray4j;

import java.util.Vector;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A tray icon read from "<name>.ico" in the working folder.
 */
public class SysTrayMenuIcon {

    Image image;
    Vector listeners = new Vector();

    /**
     * Loads "<name>.ico" (relative to the working folder), e.g.
     * "icons/online" loads icons/online.ico.
     */
    public SysTrayMenuIcon(String name) {
        image = new Image(Display.getDefault(), name + ".ico");
    }

    /**
     * Adds a listener told about left clicks and double clicks while this
     * icon shows.
     */
    public void addSysTrayMenuListener(SysTrayMenuListener listener) {
        listeners.add(listener);
    }
}
