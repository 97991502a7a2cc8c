package daltetec.freeimage;

import com.sun.jna.Pointer;

/**
 * Marks an output image with a translucent band across its middle.
 */
public class Watermarker {
	private static final int BAND_ALPHA = 96;

	private Watermarker() {}

	/**
	 * @return a new 24-bit bitmap: the given one with the inverted middle fifth blended over it;
	 * the given bitmap is left as it is
	 */
	public static Pointer watermarkTransparency(Pointer dib) {
		FreeImageLibrary fi = FreeImageHelper.fiLib;
		Pointer marked = fi.FreeImage_ConvertTo24Bits(dib);
		int width = FreeImageHelper.getWidth(marked);
		int height = FreeImageHelper.getHeight(marked);
		int top = height * 2 / 5;
		int bottom = Math.max(top + 1, height * 3 / 5);
		Pointer band = fi.FreeImage_Copy(marked, 0, top, width, bottom);
		try {
			fi.FreeImage_Invert(band);
			fi.FreeImage_Paste(marked, band, 0, top, BAND_ALPHA);
		} finally {
			FreeImageHelper.free(band);
		}
		return marked;
	}
}
