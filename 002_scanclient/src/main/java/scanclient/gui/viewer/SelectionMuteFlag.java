/*
 * Mutable boolean shared by both selection listeners to suppress clearing each other's list.
 */
package scanclient.gui.viewer;

class SelectionMuteFlag {
    boolean muted;
    final MultiDocViewer owner;

    SelectionMuteFlag(MultiDocViewer _pcls) {
        owner = _pcls;
        muted = false;
    }
}
