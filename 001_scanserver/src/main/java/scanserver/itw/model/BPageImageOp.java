package scanserver.itw.model;

import com.sun.jna.Pointer;

import java.io.File;
import java.util.Optional;

import daltetec.freeimage.FIBmpFile;
import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.Freeable;

/**
 * A page operation that works on the page's bitmap: the page is loaded with FreeImage, handed to
 * {@link #operation} and the result is saved as the page blob's file or rendition.
 */
public abstract class BPageImageOp extends BPageOp {

	/**
	 * The page before the operation; subclasses clone it and adjust what the operation changes.
	 */
	@Override
	public BPage apply(BPage original) {
		return original;
	}

	/**
	 * Works on the bitmap of the page.
	 * @return the resulting bitmap: the given one, changed in place, or a new one
	 */
	protected abstract Optional<Freeable<Pointer>> operation(WPageBlob pageBlob, Freeable<Pointer> image);

	@Override
	protected void materializeRenditionImpl(WPageBlob pageBlob, File sourceRend, File targetRend) {
		process(pageBlob, sourceRend, 0, targetRend);
	}

	@Override
	protected void materializeBlobImpl(WPageBlob pageBlob, boolean saveExifInfo) {
		process(pageBlob, pageBlob.getParent().getBlobFile(), pageBlob.getParentAssocBPage().getIndex(),
				pageBlob.getBlobFile());
	}

	/**
	 * Saves the result in the format of the source, as {@link #getResultingFileType} says.
	 */
	private void process(WPageBlob pageBlob, File source, int pageIndex, File target) {
		FIBmpFile file = new FIBmpFile(source);
		try {
			Freeable<Pointer> image = file.asFreeable(pageIndex);
			Freeable<Pointer> result = operation(pageBlob, image).orElse(image);
			try {
				if (!FreeImageHelper.fiLib.FreeImage_Save(file.getFifFormat(), result.getValue(), target.getAbsolutePath(), 0)) {
					throw new RuntimeException(target.getAbsolutePath());
				}
			} finally {
				if (result != image) {
					result.free();
				}
			}
		} finally {
			file.free();
		}
	}
}
