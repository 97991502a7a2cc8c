package scanclient.gui.model;

import java.awt.image.BufferedImage;
import java.io.File;

/** A scanned image as read from its file (which the pair is made with): in colour (or grey) and bitonal, either null where the scan gave none. */
class ScanImagePair {
	final BufferedImage colorImage;
	final BufferedImage bitonalImage;

	ScanImagePair(File file, BufferedImage colorImage, BufferedImage bitonalImage) {
		this.colorImage = colorImage;
		this.bitonalImage = bitonalImage;
	}
}
