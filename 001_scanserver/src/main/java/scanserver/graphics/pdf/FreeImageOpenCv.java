/*
 * Counts dark pixels per column and builds per-channel histograms from OpenCV Mats and FreeImage
 * bitmaps, and converts RGB to HSL. bwHistSlowAsMat draws the column counts from bwHistSlow as a
 * bar image. hlsHist and rgbHistCustom time their own pass and print the result to standard
 * output; hlsHist also uses printHist. The static initializer fills messages, which supplies the
 * logger name, print formats, timing prefixes and error text, and then initializes the OpenCV
 * helper, so every method depends on class initialization having finished.
 */
package scanserver.graphics.pdf;

import com.sun.jna.Pointer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import scanclient.util.ImageUtils_OpenCV;
import scanclient.util.NativeUtils;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;

public class FreeImageOpenCv {

	/**
	 * Set once, in the static initializer, from the first entry of messages.
	 */
	static Logger logger;

	/**
	 * Filled by the static initializer; entries 1 to 4 serve as timing prefixes, the printHist
	 * format and the exception text for non-24-bit input.
	 */
	private static final String [] messages;
	
	/**
	 * Returns hue in degrees 0–360, and saturation and lightness in 0–1, in fArray if given, so
	 * callers in a loop can reuse one buffer; e.g. (255,0,128) gives max 1 and min 0, so lightness
	 * is 0.5 and saturation is 1, and the red branch yields hue -0.502*60 = -30.1, which becomes
	 * 329.9 after adding 360.
	 */
	public static float[] RGBToHSL(int red, int green, int blue, float[] fArray) {
	     // Normalize red, green and blue values
	  float normalizedRed = red / 255f;
	  float normalizedGreen = green / 255f;
	  float normalizedBlue = blue / 255f;
	     // Find the maximum and minimum values to get lightness
	     float max = Math.max(normalizedRed, Math.max(normalizedGreen, normalizedBlue));
	     float min = Math.min(normalizedRed, Math.min(normalizedGreen, normalizedBlue));
	 
	     // Calculate the hue
	     float hue = 0f;
	     float saturation = 0f;
	     float lightness = (max + min) / 2.0f;
	     // Grey pixels have no chroma, so hue and saturation stay zero; this also keeps delta from
	     // ever being zero below.
	     if (max == min) {
	         hue = saturation = 0f;
	     } else {
	         float delta = max - min;
	         saturation = delta / (1.0f - Math.abs(2.0f * lightness - 1.0f));
	         if (max == normalizedRed) {
	             hue = (normalizedGreen - normalizedBlue) / delta % 6.0f;
	         } else if (max == normalizedGreen) {
	             hue = (normalizedBlue - normalizedRed) / delta + 2.0f;
	         } else {
	             hue = (normalizedRed - normalizedGreen) / delta + 4.0f;
	         }
	     }
	     hue = hue * 60.0f % 360.0f;
	     if (hue < 0.0f)
	         hue += 360.0f;
	     
	    if (fArray == null)
	    {
	    	fArray = new float[3];
	    }
	    
	    fArray[0] = constrain(hue, 0.0f, 360.0f);
	    fArray[1] = constrain(saturation, 0.0f, 1.0f);
	    fArray[2] = constrain(lightness, 0.0f, 1.0f);
	    
	     return fArray;
	}
	
	private static float constrain(float value, float min, float max) {
		return value < min ? min : (value > max ? max : value);
	}
	
	private static int constrain(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}

	/**
	 * With migth90DegTilt the Mat is transposed first, so the counts are per original row instead
	 * of per column; e.g. a 2x3 Mat gives 3 counts, or 2 when transposed.
	 */
	public static int[] bwHistSlow(Mat mat, boolean migth90DegTilt) {
		Freeable t = null;
		if (migth90DegTilt) {
			t = CVUtils.toFreeable(mat.t());
			mat = (Mat) t.getValue();
		}
		
		try {
			int[] res = new int[mat.cols()];
			for (int col = 0; col < mat.cols(); col++) {
				int count = 0;
				for (int row = 0; row < mat.rows(); row++) {
					double[] pixel = mat.get(row, col);
					// Only channel 0 is tested, and a pixel counts only when it is exactly 0.
					if (pixel[0] == 0) {
						count++;
					}
				}
				res[col] = count;
			}
			return res;
		} finally {
			// The transposed copy belongs to this method and is freed even if the loop throws; the
			// caller's Mat is never freed here.
			if (migth90DegTilt) {
				t.free();
			}
		}
	}
	
	/**
	 * Draws each count as a black bar rising from the bottom of a white single-channel image whose
	 * height is the largest count, so the tallest bar fills a whole column.
	 */
	public static Mat bwHistSlowAsMat(Mat mat, boolean migth90DegTilt) {
		int[] hist = bwHistSlow(mat, migth90DegTilt);
		// A Mat with no columns gives an empty histogram, and getAsInt then throws
		// NoSuchElementException.
		int max = Arrays.stream(hist).max().getAsInt();
		
		int width;
		if (migth90DegTilt) {
			width = mat.rows();
		} else {
			width = mat.cols();
		}
		
		Mat histMat = new Mat(max, width, CvType.CV_8UC1, new Scalar(255));
		
		for (int i = 0; i < hist.length; i++) {
			for (int j = 0; j < hist[i]; j++) {
				// Row max-1-j counts upward from the bottom row; a count of 3 in a 5-high image
				// blackens rows 4, 3 and 2.
				histMat.put(max - 1 - j, i, 0);
			}
		}
		
		return histMat;
	}
	
	/**
	 * Computes a 256-bin histogram of one channel over values 0–255, with no mask and without
	 * accumulation, then copies the float bin counts into ints.
	 */
	public static int[] rgbHistOpenCV(Mat mat, int channel) {

		Mat hist = new Mat();
		try {
			int bins = 256;
			int[] cv_hist = new int[bins];

			MatOfInt histSize = new MatOfInt(bins);
			MatOfFloat histRange = new MatOfFloat(0f, 256f);
			Imgproc.calcHist(Arrays.asList(mat),
					new MatOfInt(channel), new Mat(), hist, histSize, histRange, false);
			for (int i = 0; i < hist.rows(); i++) {
				cv_hist[i] = (int) hist.get(i, 0)[0];
			}
			return cv_hist;
		} finally {
			hist.release();
		}
	}
	
	/**
	 * Asks FreeImage for a histogram with channel argument 0 into a native buffer of 256 four-byte
	 * ints; if the call fails, an empty array is returned instead of throwing.
	 */
	public static int[] rgbHist(Pointer dib) {
		NativeUtils.FreeableMemory red = new NativeUtils.FreeableMemory(256 * 4);
		try {
			if (FreeImageHelper.fiLib.FreeImage_GetHistogram(dib, red.share(0), 0)) {
				int[] res = red.getIntArray(0, 256);
				return res;
			} else {
				return new int[0];
			}
		} finally {
			// The native buffer is released on every path, so the returned array must be a Java
			// copy.
			red.dispose();
		}
	}
	
	static void printHist(int[] hist) {
		for (int i = 0; i < hist.length; i++) {
			System.out.print(String.format(messages[2], hist[i]));
			// Breaks the line after every 16 values, so a 256-entry histogram prints as 16 rows.
			if ((i+1) % 16 == 0) {
				System.out.println("");
			}
		}
	}
	
	static int[] rgbHistCustom(Pointer dib) {

		long start = System.currentTimeMillis();

		int bpp = FreeImageHelper.fiLib.FreeImage_GetBPP(dib);
		int width = FreeImageHelper.fiLib.FreeImage_GetWidth(dib);
		int height = FreeImageHelper.fiLib.FreeImage_GetHeight(dib);
		
		// Only 24-bit bitmaps are accepted, so each pixel is exactly three bytes in the line
		// buffer.
		if (bpp != 24)
			throw new RuntimeException(messages[4]);
		
		int nBytesPerPixel = bpp > 8 ? bpp / 8 : 1;
		byte[] lineBuf = new byte[width * nBytesPerPixel];
		
		int[] hist = new int[256];
		
		Map<Integer, Integer> redMap = new HashMap<>();
		Map<Integer, Integer> greenMap = new HashMap<>();
		Map<Integer, Integer> blueMap = new HashMap<>();
		
		Map<Integer, Integer> hueMap = new HashMap<>();
		Map<Integer, Integer> saturationMap = new HashMap<>();
		Map<Integer, Integer> lightnessMap = new HashMap<>();

		int[] hueHist = new int[361];
		int[] saturationHist = new int[256];
		int[] lightnessHist = new int[256];
		float[] hsl = new float[3];
		float[] temp = new float[3];
		
		// FreeImage stores scanlines bottom-up, so walking from height-1 down to 0 visits the
		// image top row first.
		for (int curLine = height - 1; curLine >= 0; curLine--) {
			Pointer line = FreeImageHelper.fiLib.FreeImage_GetScanLine(dib, curLine);

	        line.read(0, lineBuf, 0, lineBuf.length);
			
	        for (int col = 0; col < width; col++) {
	        	int index = col * 3;
	        	hsl = RGBToHSL(lineBuf[index], lineBuf[index+1], lineBuf[index+2], hsl );
	         }
		}

		System.out.println(messages[1] + (System.currentTimeMillis() - start));
		
		return hist;
	}
	
	
	/**
	 * Makes one pass over a three-channel 8-bit Mat and returns a histogram of the third channel,
	 * counted only for pixels whose second channel is below 250.
	 */
	static int [] hlsHist(Mat m) {
		long start = System.currentTimeMillis();
		
		int width = m.width();
		int height = m.height();
		
		byte[] lineBuf = new byte[width * 3];
		
		int[] redHist = new int[256];
		int[] blueHist = new int[256];
		int[] greenHist = new int[256];
		int[] hlsLightnessHist = new int[256];

		for (int i = 0; i < height; i++) {
			// Reads a whole row at once; the buffer holds width*3 bytes, so the Mat must be
			// continuous 8-bit three-channel data.
			m.get(i, 0, lineBuf);
			
			for (int col = 0; col < width; col++) {
				int index = col * 3;
				int r = lineBuf[index];
				// Java bytes are signed, so adding 256 maps -1 back to 255 before the value is
				// used as a bin index.
				if (r < 0) {
					r += 256;
				}
				int g = lineBuf[index + 1];
				if (g < 0) {
					g += 256;
				}
				int b = lineBuf[index + 2];
				if (b < 0) {
					b += 256;
				}
				
				if (g < 250) {
					hlsLightnessHist[b]++;
				}
				redHist[r]++;
				greenHist[g]++;
				blueHist[b]++;
			}
		}
		System.out.println("");
		// The histograms print in the order first, third, second channel.
		printHist(redHist);
		System.out.println("");
		printHist(blueHist);
		System.out.println("");
		printHist(greenHist);
		
		System.out.println(messages[3] + (System.currentTimeMillis() - start));
		
		return hlsLightnessHist;
	}
	
	static {
		// Decode the string table: two encoded strings split into length-prefixed parts
		String[] decoded = new String[5];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int partLength = 6;
		int pos = -1;
		int key = 94;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 91;
						break;
					case 1:
						mask = 96;
						break;
					case 2:
						mask = 111;
						break;
					case 3:
						mask = 89;
						break;
					case 4:
						mask = 8;
						break;
					case 5:
						mask = 95;
						break;
					default:
						mask = 18;
						break;
				}
				// Each character is XORed with the part key combined with a mask that cycles
				// through seven values by position.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < length) {
				// The character after each part gives the length of the next part; once the first
				// string runs out, the second is read with its own key and starting length.
				partLength = encoded.charAt(pos);
			} else if (lastPart) {
				break;
			} else {
				encoded = "";
				length = encoded.length();
				partLength = 9;
				pos = -1;
				key = 41;
				lastPart = true;
			}
		}
		messages = decoded;
		logger = LogManager.getLogger(messages[0]);
		
		// Runs only after messages and logger are set.
		ImageUtils_OpenCV.init();
	}
}
