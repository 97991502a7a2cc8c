/*
 * Callback for toolbar button presses, passing the sender and an int type.
 */
package scanclient.gui;

public interface OverlayToolbarListener {
    void buttonPressed(Object sender, int type);
}
