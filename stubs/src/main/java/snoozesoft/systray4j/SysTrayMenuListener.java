/*
 * Stand-in for the systray4j library's SysTrayMenuListener (not available):
 * the calls WindowsSysTray receives from the tray icon and its menu.
 */
package snoozesoft.systray4j;

/**
 * Told about clicks on a tray icon and choices in its menu. The calls come
 * on the SWT user-interface thread.
 */
public interface SysTrayMenuListener {

    /** The icon was clicked with the left button. */
    void iconLeftClicked(SysTrayMenuEvent e);

    /** The icon was double-clicked with the left button. */
    void iconLeftDoubleClicked(SysTrayMenuEvent e);

    /** An entry of the icon's menu was chosen. */
    void menuItemSelected(SysTrayMenuEvent e);
}
