/*
 * Implements the NImage native delegate by converting the image to a FreeImage bitmap, calling the
 * helper's binarize with arguments 0 and true, and converting the result back with toNImage. When
 * debug logging is on, it logs the image width and height and the elapsed milliseconds. The static
 * initializer builds the format for that message and the logger before any call can run.
 */
package scanserver.graphics.pdf;

import com.sun.jna.Pointer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.NImage;

public class NImageFreeImageNativeDelegate implements NImage.NativeDelegate {

	private static Logger logger;
	/**
	 * Format string with three arguments: width, height and elapsed milliseconds.
	 */
	private final static String logFormat;
	
	@Override
	public NImage toBinaryWithDitheringFloydSteinberg(NImage img) {
		long start = System.currentTimeMillis();
		
		Pointer source = FreeImageHelper.fromNImage(img);
		Pointer dest = FreeImageHelper.binarize(source, 0, true);
		
		// The check skips building the message when debug is off; the timer has already started
		// either way.
		if (logger.isDebugEnabled()) {
			logger.debug(String.format(logFormat, img.width, img.height, (System.currentTimeMillis() - start)));
		}
		
		return FreeImageHelper.toNImage(dest, true);
	}
	
	static {
		// Decode the log format string
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 27;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 64;
					break;
				case 3:
					mask = 108;
					break;
				case 4:
					mask = 22;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 5;
					break;
			}
			// Each character is XORed with a fixed key combined with a mask that cycles through
			// seven values by position.
			chars[i] = (char) (chars[i] ^ (110 ^ mask));
		}
		logFormat = new String(chars).intern();
		logger = LogManager.getLogger(NImageFreeImageNativeDelegate.class);
	}
}
