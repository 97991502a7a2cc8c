/*
 * Declares an image source that is opened, read page by page into BufferedImage objects, and
 * closed, with resolution falling back to a configured page DPI.
 */
package scanclient.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.metadata.IIOMetadata;

import scanclient.comm.ConfigConst;

public abstract class Reader {
	/**
	 * Both axes read the same default_page_dpi key, with 200 as the given default, once when the
	 * class loads.
	 */
	public static int DEFAULT_DPIX = ConfigConst.getIntegerProperty("default_page_dpi",200);
	public static int DEFAULT_DPIY = ConfigConst.getIntegerProperty("default_page_dpi",200);

	public abstract BufferedImage getImage(int pageId, File destination, boolean conserveMemory) throws IOException;

	public abstract File getSaveFile();

	public abstract boolean applyImageImportOptions();

	public abstract boolean isFile();

	public abstract boolean isSingleImage();

	public abstract boolean isCombo();

	public abstract void open() throws IOException;

	public abstract void close();

	/**
	 * Subclasses can override these to report a page's own resolution.
	 */
	public double getDpiX() {
		return DEFAULT_DPIX;
	}

	public double getDpiY() {
		return DEFAULT_DPIY;
	}

	/**
	 * Null here; subclasses may override to supply image metadata.
	 */
	public IIOMetadata getTifMetadata() {
		return null;
	}
}
