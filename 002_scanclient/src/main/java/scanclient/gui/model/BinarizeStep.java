/*
 * Reduces the DIB to black and white with a native threshold and returns the resulting handle for
 * applyStep.
 */
package scanclient.gui.model;

import scanclient.util.EZTwainJNA;

final class BinarizeStep implements ScanImage.ScanTransform {
	
	final EZTwainJNA jna;

	BinarizeStep(EZTwainJNA jna) {
		this.jna = jna;
	}

	@Override
	public int transform(int handle) {
		return jna.DIB_SmartThreshold(handle);
	}
	
}
