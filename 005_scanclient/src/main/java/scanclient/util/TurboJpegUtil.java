/*
 * Decodes JPEG bytes into a BufferedImage through the libjpeg-turbo bindings, optionally shrinking
 * during decompression toward a target size. The static block loads the native library once, when
 * the class is initialised; on failure it logs a warning, leaves turboJpegAvailable false and does
 * not throw.
 */
package scanclient.util;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;
import org.libjpegturbo.turbojpeg.TJ;
import org.libjpegturbo.turbojpeg.TJDecompressor;
import org.libjpegturbo.turbojpeg.TJException;
import org.libjpegturbo.turbojpeg.TJScalingFactor;

public class TurboJpegUtil {
	static Logger logger = Logger.getLogger(TurboJpegUtil.class);
	private static String NATIVE_LIB_NAME = "itw-turbojpeg";
	static boolean turboJpegAvailable = false;
	static {
		try {
			logger.debug("loading turbojpeg native lib...");
			NativeUtils.loadLibraryNoInterface(NATIVE_LIB_NAME);
			turboJpegAvailable = true;
		} catch (Exception e) {
			logger.warn("failed to load turbojpeg native lib; compressed transfer not supported");
			e.printStackTrace();
		}
	}
	
	public static BufferedImage decodeJpegData(byte[] data) {
		return decodeJpegData(data, 0, false);
	}
	
	public static BufferedImage decodeJpegData(byte[] data, int targetSize, boolean fixAspectRatio) {
	    try (TJDecompressor tjd = new TJDecompressor(data)) {

	        int width = tjd.getWidth();
	        int height = tjd.getHeight();

	        // A targetSize of 0 or less decodes at full size. Otherwise the supported factor whose
	        // scaled longer side is nearest targetSize wins, the first one on a tie. For example,
	        // a 4000x3000 image with target 1000 picks 1/4 and gives 1000x750.
	        if (targetSize > 0) {
	            int origSize = Math.max(width, height);
	            int target = (int) (targetSize * 1.0f);

	            TJScalingFactor bestFactor = null;
	            int bestDeviation = Integer.MAX_VALUE;

	            for (TJScalingFactor f : TJ.getScalingFactors()) {
	                int scaledSize = f.getScaled(origSize);
	                int deviation = Math.abs(target - scaledSize);
	                if (deviation < bestDeviation) {
	                    bestDeviation = deviation;
	                    bestFactor = f;
	                }
	            }

	            if (bestFactor != null) {
	                width = bestFactor.getScaled(width);
	                height = bestFactor.getScaled(height);
	            }
	        }
	        BufferedImage image = ImageUtils.createCompatibleImage(width, height, true);
	        tjd.decompress(image, 0);
	        // The one-argument overload passes targetSize 0 and false, so this extra pass through
	        // scaleWithAffineTransform runs only when a caller asks for it.
	        if (fixAspectRatio) {
	        	image = ImageUtils.scaleWithAffineTransform(image, targetSize, true, false);
	        }
	        return image;
	    } catch (TJException e) {
	        // Decoder errors leave as an unchecked exception, so callers are not forced to handle
	        // TJException.
	        throw new RuntimeException(e);
	    }
	}
}
