/*
 * Straightens the DIB natively and returns the resulting handle, which applyStep may swap in.
 */
package scanclient.gui.model;

import scanclient.util.EZTwainJNA;

final class DeskewStep implements ScanImage.ScanTransform {
	
	final EZTwainJNA jna;

	DeskewStep(EZTwainJNA jna) {
		this.jna = jna;
	}

	@Override
	public int transform(int handle) {
		return jna.DIB_AutoDeskew(handle, 0);
	}
}
