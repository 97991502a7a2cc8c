package scanclient.gui.annotations;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import scanclient.util.ImageUtils;

/**
 * An AnnotationImageResolver to retrieve images from tiff data.
 *
 */
public class TiffImageRepositoryResolver implements AnnotationImageResolver {

	/**
	 * Cache for keeping track of image data from the tiff.
	 */
	private Map<String, byte[]> tiffData;

	/**
	 * When true, this resolver will remove the images retrieved from the set of available data.
	 */
	private boolean removeAfterReference;

	/**
	 * Construct a new resolver for the tiff.
	 *
	 * @param removeAfterReference When true, this resolver will remove any images retrieved from the set of available data.
	 */
	public TiffImageRepositoryResolver(boolean removeAfterReference) {
		this.removeAfterReference = removeAfterReference;
	}

	/**
	 * Set the tiff data to be resolved.
	 *
	 * @param rawTiffData Tiff data.
	 */
	public void setTiffData(Map<String, byte[]> rawTiffData) {
		// Copying the map keeps removals here out of the caller's map. The byte arrays stay
		// shared.
		this.tiffData = new HashMap<String, byte[]>(rawTiffData);
	}

	@Override
	public Image getImage(String name) {

		// setTiffData must be called first, or tiffData is still null.
		byte[] imageData = tiffData.get(name);

		if (imageData == null) {
			return null;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(imageData);

		try {
			BufferedImage i = ImageUtils.toCompatibleImage(ImageIO.read(bais));
			if (removeAfterReference) {
				// Removed only after a successful read. If reading fails, the entry stays and null
				// is returned.
				tiffData.remove(name);
			}
			return i;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

}
