/*
 * Picks the dpi at which a diagram's longer physical side, scaled by 72 into points, spans size
 * pixels.
 */
package daltetec.msoffice;

import com.miriria.tc.model.object.RenditionInfo;

class DiagramUtils {
	static float getResForSize(final RenditionInfo ri, int size) {
		final float tmpW = (float) (ri.getPhysicalWidth() * 72);
		final float tmpH = (float) (ri.getPhysicalHeight() * 72);
		return ConvUtils.ptToDpi((tmpH > tmpW ? tmpH : tmpW), size);
	}
}
