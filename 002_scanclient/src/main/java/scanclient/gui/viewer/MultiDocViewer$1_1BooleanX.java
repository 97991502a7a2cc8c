package scanclient.gui.viewer;

class MultiDocViewer$1_1BooleanX {
    /**
     * Set while one listener clears the other model, suppressing the echoed clear.
     */
    boolean muted;
    final MultiDocViewer owner;

    MultiDocViewer$1_1BooleanX(MultiDocViewer _pcls) {
        owner = _pcls;
        muted = false;
    }
}
