/*
 * Removes or crops a black border on a scanned image through ImageManipulation and reports the
 * timing in debug logs. The input image is returned unchanged when the feature is unavailable, the
 * image is null, or removeBlackBorder returns null.
 */
package scanclient.model;

import com.miriria.tc.model.object.ImageOperationType;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

import scanclient.util.Holder;

public class BlackBorderRemovalOperation extends ImageOperation {

	private static Logger logger=Logger.getLogger(BlackBorderRemovalOperation.class);
	/**
	 * Passed to removeBlackBorder as its crop flag and included in equalsWithImageOperation.
	 */
	private boolean cropBorder;
	
	public ImageOperationType getType() {
		return ImageOperationType.BlackBorderRemoval;
	}
	public boolean isCropBorder() {
		return cropBorder;
	}
	public void setCropBorder(boolean cropOrRemove) {
		this.cropBorder = cropOrRemove;
	}
	public boolean equalsWithImageOperation(ImageOperation imageOp) {
		if(!super.equalsWithImageOperation(imageOp)) return false;
		BlackBorderRemovalOperation op=(BlackBorderRemovalOperation)imageOp;
		if(cropBorder != op.cropBorder) return false;
		return true;
	}

	/**
	 * bwCountHolder is handed to removeBlackBorder as given.
	 */
	public BufferedImage applyOperation(BufferedImage image, String imageName, Holder<int[]> bwCountHolder) {
		if(!ImageManipulation.isBlackBorderRemovalAvailable()) {
			logger.warn("black border remove procesesing defined in scan profile but is not available");
			return image;
		}
		BufferedImage result=image;
		if(image!=null) {
			long t=System.currentTimeMillis();
			BufferedImage im=ImageManipulation.removeBlackBorder(image, Color.WHITE, cropBorder, bwCountHolder);
			long dt=System.currentTimeMillis()-t;
			// A null result means the image was not modified, so the input is kept.
			if(im!=null) {
				result=im;
				if(logger.isDebugEnabled()) {
					logger.debug(String.format("black border removal (crop=%s) for %s took %d ms", cropBorder, imageName, dt));
				}
			} else {
				if(logger.isDebugEnabled()) {
					logger.debug(String.format("black border removal (crop=%s) did not modify image for %s, took %d ms", cropBorder, imageName, dt));
				}
			}
		}
		return result;
	}

}
