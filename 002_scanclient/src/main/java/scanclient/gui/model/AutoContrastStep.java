/*
 * Raises the contrast of the DIB in place and returns the same handle, so applyStep frees nothing.
 */
package scanclient.gui.model;

import scanclient.util.EZTwainJNA;

final class AutoContrastStep implements ScanImage.ScanTransform {

	final EZTwainJNA jna;

	AutoContrastStep(EZTwainJNA jna) {
		this.jna = jna;
	}

	@Override
	public int transform(int handle) {
		// adjusts the image in place
		jna.DIB_AutoContrast(handle);
		return handle;
	}
}
