package com.miriria.launch.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ImageUtil {
	public static BufferedImage getImage(String s) throws IOException {
		InputStream is = null;
		try {
			// The stream is closed in finally even when reading or conversion throws. A missing
			// resource gives a null stream, which ImageIO.read rejects with
			// IllegalArgumentException.
			return toCompatibleImage(ImageIO.read(is = ImageUtil.class.getResourceAsStream(s)));
		} finally {
			if (is != null)
				is.close();
		}
	}

	/**
	 * Returns a compatible image for use on the current
	 * {@link java.awt.GraphicsDevice}.
	 * 
	 * @param image
	 *            to use as a template
	 * @return a BufferedImage copy of <code>image</code>
	 */
	public static BufferedImage toCompatibleImage(BufferedImage image) {
		// obtain the current system graphical settings
		BufferedImage buff = createCompatibleImage(image.getWidth(), image
				.getHeight(), image.getTransparency());
		// Copies the pixels into the new image, converting from the source color space to the
		// device-compatible one. Both images have the same size.
		new ColorConvertOp(image.getColorModel().getColorSpace(), buff
				.getColorModel().getColorSpace(), null).filter(image, buff);
		return buff;
	}

	/**
	 * Creates a compatible image for use on the current
	 * {@link java.awt.GraphicsDevice}.
	 * 
	 * @param width
	 *            of the image in pixels
	 * @param height
	 *            of the image in pixels
	 * @param transparency
	 *            one of the transparency specification modes for
	 *            {@link java.awt.Transparency} e.g. OPAQUE, BITMASK, or
	 *            TRANSLUCENT; anything but OPAQUE gives an image with an alpha channel
	 * @see java.awt.Transparency
	 * @see java.awt.GraphicsConfiguration
	 */
	public static BufferedImage createCompatibleImage(int width, int height, int transparency) {
		// BITMASK maps to an image with an alpha channel, so any per-pixel mask is kept.
		return createCompatibleImage(width, height, transparency == Transparency.OPAQUE);
	}

	/**
	 * Creates a compatible image for use on the current
	 * {@link java.awt.GraphicsDevice}.
	 * 
	 * @param width
	 *            of the image in pixels
	 * @param height
	 *            of the image in pixels
	 * @param opaque
	 *            whether the image is opaque, otherwise it uses an alpha channel
	 * @see java.awt.Transparency
	 * @see java.awt.GraphicsConfiguration
	 */
	public static BufferedImage createCompatibleImage(int width, int height, boolean opaque) {
		// Headless environments have no screen device, so plain RGB or ARGB images are used
		// instead of a device configuration.
		if (GraphicsEnvironment.getLocalGraphicsEnvironment().isHeadlessInstance())
			return new BufferedImage(width, height, opaque ? BufferedImage.TYPE_INT_RGB
					: BufferedImage.TYPE_INT_ARGB);

		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().getDefaultConfiguration();
		return gc.createCompatibleImage(width, height, opaque ? Transparency.OPAQUE
				: Transparency.TRANSLUCENT);
	}
}
