/*
 * Stand-in for the systray4j library's SysTrayMenuEvent (not available):
 * what a SysTrayMenuListener is told.
 */
package snoozesoft.systray4j;

/**
 * A click on the tray icon, or a choice in its menu.
 */
public class SysTrayMenuEvent {

    private String actionCommand;

    /**
     * An event with this command: the menu entry's command, or null for a
     * click on the icon.
     */
    public SysTrayMenuEvent(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    /**
     * The command of the chosen menu entry (null for a click on the icon).
     */
    public String getActionCommand() {
        return actionCommand;
    }
}
