package scanclient.gui.model;

/** Tells whether a dialog of the scan has been closed. */
interface DialogHiddenCheck {
	boolean isHidden();
}
