/*
 * Crops the DIB natively; a new nonzero handle it returns replaces the source in applyStep.
 */
package scanclient.gui.model;

import scanclient.util.EZTwainJNA;

final class AutoCropStep implements ScanImage.ScanTransform {
	
	final EZTwainJNA jna;

	AutoCropStep(EZTwainJNA jna) {
		this.jna = jna;
	}

	@Override
	public int transform(int handle) {
		return jna.DIB_AutoCrop(handle, 0);
	}
}
