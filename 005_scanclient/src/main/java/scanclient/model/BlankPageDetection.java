/*
 * Flags a page as blank when its black-to-white pixel ratio is below blankPerc, reusing pixel
 * counts from the holder when present and counting them otherwise.
 */
package scanclient.model;

import com.miriria.tc.model.object.ImageOperationType;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

import scanclient.util.Holder;
import scanclient.util.ImageUtils;

public class BlankPageDetection extends ImageOperation {

	private static Logger logger=Logger.getLogger(BlankPageDetection.class);
	/**
	 * Threshold on black divided by white pixels, not on a share of all pixels.
	 */
	private float blankPerc;
	
	public ImageOperationType getType() {
		return ImageOperationType.BlankPageDetection;
	}
	
	public float getBlankPerc() {
		return blankPerc;
	}
	public void setBlankPerc(float blankPerc) {
		this.blankPerc = blankPerc;
	}
	public boolean equalsWithImageOperation(ImageOperation imageOp) {
		if(!super.equalsWithImageOperation(imageOp)) return false;
		BlankPageDetection op=(BlankPageDetection)imageOp;
		// Comparing bit patterns makes NaN equal to NaN and keeps 0.0 and -0.0 distinct.
		if(Float.floatToIntBits(blankPerc) != Float.floatToIntBits(op.blankPerc)) return false;
		return true;
	}

	/**
	 * A null image yields false.
	 */
	public boolean applyOperation(BufferedImage image, String imageName, Holder<int[]> bwCountHolder) {
		boolean blank=false;
		float f=0.f;
		if(image!=null) {
			int[] bw=null;
			long t=System.currentTimeMillis();
			if(bwCountHolder!=null) bw = bwCountHolder.get();
			if(bw==null) bw = ImageUtils.countBWpixels(image);
			// Index 0 holds the black count and index 1 the white count.
			int b=bw[0];
			int w=bw[1];
			f = w!=0 ? (float)b/w : 0.f;
			// Example: b=300, w=100000 gives f=0.003, blank when blankPerc is 0.01; w=0 gives f=0
			// but never blank.
			blank = b>=0 && w>0 && f<this.blankPerc;
			
			long dt=System.currentTimeMillis()-t;
			if(logger.isDebugEnabled()) {
				logger.debug(String.format("blank page detection for %s, threshold=%f, image black percentage=%f, result isBlank=%s, took %d ms", imageName, blankPerc, f, blank, dt));
			}
		}
		return blank;
	}

	
}
