/*
 * Removes small specks from a page image. The bitmap is converted to a processable type, binarized
 * when it is not already binary, and cleaned in OpenCV with a filter tuned by the parent page's
 * horizontal DPI. The result is then returned as a FreeImage bitmap. The guard and chain calls tie
 * each intermediate image's lifetime to the result or release them on failure.
 */
package scanserver.itw.model;

import com.sun.jna.Pointer;

import java.util.Optional;

import org.opencv.core.Mat;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;

public class BPageOpDespeckle extends BPageImageOp {

	
	@Override
	public BPage apply(BPage page) {
		final BPage clonePage = super.apply(page);
		return clonePage.clone();
	}
	
	@Override
	protected Optional<Freeable<Pointer>> operation(WPageBlob currentWBlob, daltetec.graphics.Freeable<Pointer> currentImage) {
		// The DPI comes from the parent associated page, not from currentWBlob.getPage().
		final float dpi = (float) currentWBlob.getParentAssocBPage().getRenditionInfo().getDpiX();

		final Freeable.Guard fg = Freeable.Guard.get();
		try {
			Freeable<Pointer> toUse = null;
			
			Pointer originalFiImage = FreeImageHelper.convertToProcessableType(currentImage.getValue());
			if (originalFiImage != currentImage.getValue()) {
				currentImage = toUse = fg.add(FreeImageHelper.toFreeable(originalFiImage));
			}
			
			if (!FreeImageHelper.isBinary(currentImage.getValue())) {
				Freeable<Pointer> fiImg = fg.add(FreeImageHelper.toFreeable(FreeImageHelper.binarize(currentImage.getValue(), false)));
				// If binarizing made a new bitmap, it replaces the current image, the earlier
				// converted copy is freed at once, and the binary image becomes the one freed with
				// the result.
				if (fiImg.getValue() != currentImage.getValue()) {
					currentImage = fiImg;
					if (toUse != null) toUse.free();
					toUse = fiImg;
				}
			}
			
			final Freeable<Mat> image = fg.add(CVUtils.freeImageToMat(currentImage.getValue()));
			// Despeckling works in place on the Mat, and the DPI lets the speck size follow the
			// resolution.
			CVUtils.despeckle(image.getValue(), dpi);
			
			//output as FreeImage
			return Optional.of(CVUtils.matToFreeImage(image.getValue()).chain(image).chain(toUse));
		} catch (RuntimeException e) {
			fg.free();
			throw e;
		}
	}
	
}
