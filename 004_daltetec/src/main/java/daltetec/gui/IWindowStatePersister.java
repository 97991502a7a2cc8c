/*
 * Saves and restores a window's state on behalf of GuiConfig's saveWindowState and
 * loadWindowState.
 */
package daltetec.gui;

import java.awt.Window;

public interface IWindowStatePersister
{
    void saveWindowState(Window w);
    void loadWindowState(Window w);
}
