/*
 * Wraps a native DIB handle from the EZTwain scanning library and turns it into Java images and
 * TIFF files. The constructor reads the handle's properties through loadInfo. The first call to
 * getImage, getScaled or saveAs runs prepareSource once, which applies the configured transform
 * steps and may swap in a new handle. Uncompressed pixels are copied out of the DIB into a
 * BufferedImage, while JPEG and Group 4 data is decoded or written as TIFF. Full, binary and
 * scaled images are cached in fields, each guarded by its own lock, and dispose frees the handle.
 */
package scanclient.gui.model;

import com.sun.jna.Pointer;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import scanclient.model.Page;
import scanclient.model.twain.TwainSettings;
import scanclient.util.EZTwainJNA;
import scanclient.util.FileUtils;
import scanclient.util.ImageUtils;
import scanclient.util.NativeUtils;
import scanclient.util.TiffWriterDirect;
import scanclient.util.TurboJpegUtil;
import scanclient.util.TwainUtils_EZTwain;

import daltetec.util.SafeMethods;

public class ScanImage {

	static Logger log;

	EZTwainJNA jna;
	/**
	 * Native DIB handle; 0 means there is no image, which isValid reports and loadInfo accepts.
	 */
	int handle = 0;
	
	/**
	 * Read from the handle by loadInfo; saveToFile and getScaled branch on pixel types 0, 1 and 2
	 * together with these sample counts.
	 */
	int pixelType, bitsPerSample, samplesPerPixel;
	int xResolution, yResolution;
	int width, height;
	int rowBytes;
	int compression;
	/**
	 * Transform step names joined by a separator; prepareSource applies them once.
	 */
	String settings;
	
	/**
	 * Set on the first prepareSource call, before any work, so the steps never run twice even if
	 * they fail.
	 */
	private boolean settingsApplied = false;
	/**
	 * These three flags are only passed on to Group 4 decoding and TIFF writing in decodeImage and
	 * saveToFile.
	 */
	boolean blackIsOne = true;
	boolean byteAligned = false;
	boolean invertedPolarity = true;
	
	boolean disposed = false;
	
	/**
	 * Lazily filled caches; scaledImage only ever holds the thumbnail of size maxThumbSize.
	 */
	BufferedImage image, binaryImage, scaledImage;
	
	/**
	 * Separate locks let the full, binary and scaled images load without blocking each other.
	 */
	final Object imageLock = new Object();
	final Object binaryLock = new Object();
	final Object scaledLock = new Object();
	
	/** 
	 * the file this image was saved to or loaded from; used to load the image 
	 * when it can't be created from the pixel data 
	 */
	File sourceFile;
	
	static int maxThumbSize;

	/**
	 * Byte size of one color table entry, used to skip the palette when locating the pixel data.
	 */
	public final static int rgbQuadSize;

	private static final String[] strings;

	static {
		strings = decodeStrings();
		log = Logger.getLogger(ScanImage.class);
		maxThumbSize = new Page().MAX_THUMB_SIZE;
		rgbQuadSize = new NativeUtils.Gdi32.RGBQUAD().size();
	}

	/**
	 * Fills the 35-entry table of log and exception texts that the rest of the class reads by
	 * fixed index; the static initializer calls it once, before any other member needs the table.
	 */
	private static String[] decodeStrings() {
		String[] result = new String[35];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = 'X';
		int pos = -1;
		int mask = 128;
		boolean lastBlock = false;
		
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int key;
				switch (n % 7) {
				case 0:
					key = 69;
					break;
				case 1:
					key = 157;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 23;
					break;
				case 4:
					key = 55;
					break;
				case 5:
					key = 98;
					break;
				default:
					key = 104;
					break;
				}
				chars[n] = (char) (chars[n] ^ (mask ^ key));
			}
			result[count++] = new String(chars).intern();
			
			pos += partLength;
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			
			if (lastBlock)
				return result;
			
			packed = "";
			packedLength = packed.length();
			partLength = 'e';
			pos = -1;
			mask = 13;
			lastBlock = true;
		}
	}
	
	public ScanImage(EZTwainJNA jna, int handle, String settings) {
		// Defaults: blackIsOne true, byteAligned false, invertedPolarity true.
		this(jna, handle, true, false, true, settings);
	}
	
	public ScanImage(EZTwainJNA jna, int handle, boolean blackIsOne, boolean byteAligned, boolean invertedPolarity, String settings) {
		
		this.jna = jna;
		this.blackIsOne = blackIsOne;
		this.byteAligned = byteAligned;
		this.invertedPolarity = invertedPolarity;
		this.settings = settings;
		
		// A handle of 0 is accepted here and leaves the properties at their defaults, which
		// PreviewImage relies on.
		loadInfo(handle);
	}
	
	public BufferedImage getImage() {
		loadImage();
		return image;
	}
	
	public BufferedImage getBinaryImage() {
		// The image is loaded first because loadBinary converts the cached image field for
		// compressed data.
		loadImage();
		loadBinary();
		return binaryImage;
	}
	
	public BufferedImage getPreview() {
		// Only compressed images or pixel type 2 yield a preview; every other case returns null.
		boolean usePreview = isCompressed() || pixelType == 2;
		return usePreview ? getImage() : null;
	}
	
	/**
	 * Returns an image whose longer side is max pixels; only a call with max equal to maxThumbSize
	 * reads or fills the cache. Compressed data is decoded (JPEG at reduced size, pixel type 0
	 * fully and then scaled), while uncompressed data is scaled natively and copied out through
	 * createImage.
	 */
	public BufferedImage getScaled(int max) {
		
		synchronized (scaledLock) {
			if (scaledImage != null && max == maxThumbSize)
				return scaledImage;
			
			long st = System.currentTimeMillis();
			
			// Must come before any use of handle, since applying the settings may replace it.
			prepareSource();
			if (isCompressed()) {
				if (pixelType == 0) {
					BufferedImage buffer = getImage();
					// The decoded image is only scaled down, never up.
					if (max < Math.max(buffer.getWidth(), buffer.getHeight()))
						buffer = ImageUtils.scaleWithAffineTransform(buffer, max, true, true);
					BufferedImage result = ImageUtils.toCompatibleImageEx(buffer);
					if (max == maxThumbSize)
						scaledImage = result;
					log.debug(String.format(strings[16], 
						System.currentTimeMillis() - st, max));
					return result;
				}
				
				// Compressed data of any pixel type other than 0 goes to the JPEG decoder, which
				// scales to max while decoding.
				byte[] data = readPixelData(jna, handle);
				BufferedImage result = TurboJpegUtil.decodeJpegData(data, max, true);
				log.debug(String.format(strings[26], 
					System.currentTimeMillis() - st, max));
				if (max == maxThumbSize)
					scaledImage = result;
				return result;
			}
			
			int scaledHandle = handle;
			
			if (pixelType == 0) {
				float dim = Math.max(width, height);
				// Pre-reduces large pixel type 0 images natively. For example, a 2480 x 3508 page
				// with max 200 gives 3508 / 200 = 17.54, truncated to 17, minus 1 = 16, so the
				// image is reduced 16-fold before the exact scale. A factor of 1 or less skips
				// this.
				int factor = (int)(dim / max) - 1;
				if (factor > 1)
					scaledHandle = jna.DIB_ScaleToGray(handle, factor);
			}
			
			int sourceWidth = jna.DIB_Width(scaledHandle);
			int sourceHeight = jna.DIB_Height(scaledHandle);
			int scaledWidth, scaledHeight;
			
			// Fits the longer side to max and keeps the ratio with integer division; for 2000 x
			// 1000 and max 200 the result is 200 x 100.
			if (sourceWidth > sourceHeight) {
				scaledWidth = max;
				scaledHeight = sourceHeight * max / sourceWidth;
			}
			else {
				scaledHeight = max;
				scaledWidth = sourceWidth * max / sourceHeight;
			}
			
			int newhandle = jna.DIB_ScaledCopy(scaledHandle, scaledWidth, scaledHeight);
			BufferedImage result = createImage(jna, newhandle, jna.DIB_Width(newhandle), jna.DIB_Height(newhandle), 
				jna.DIB_BitsPerPixel(newhandle), jna.DIB_RowBytes(newhandle));
			// createImage has copied the pixels into Java arrays, so the native scaled copy can be
			// freed at once.
			jna.DIB_Free(newhandle);
			
			// The intermediate gray image is freed only if one was made; the original handle stays
			// owned by this object.
			if (handle != scaledHandle)
				jna.DIB_Free(scaledHandle);
			
			if (max == maxThumbSize)
				scaledImage = result;
			
			log.debug(String.format(strings[29], System.currentTimeMillis() - st, max));
			return result;
		}
	}

	/**
	 * Synchronized on this object so concurrent loaders apply the steps only once. Compressed
	 * images are left as they are.
	 */
	private synchronized void prepareSource() {
		
		if (settingsApplied)
			return;
		
		settingsApplied = true;
		
		if (settings == null || settings.isEmpty())
			return;
		
		if (isCompressed()) {
			log.debug(strings[19]);
			return;
		}
		
		boolean singleBit = bitsPerSample == 1 && samplesPerPixel == 1;
		// The steps may return a new handle with other dimensions or depth, so the properties are
		// read again.
		this.loadInfo(applySettings(jna, handle, settings, singleBit));
	}
	
	/**
	 * Checks the cache once without the lock and again inside it, so only one thread builds the
	 * image.
	 */
	protected void loadImage() {

		if (image != null)
			return;
		
		BufferedImage buffer;
		synchronized (imageLock) {
			if (image != null)
				return;
			
			try {
				log.debug(strings[21]);
				prepareSource();
				if (isCompressed()) {
					buffer = decodeImage(jna, handle, width, height, xResolution, yResolution, 
						compression, blackIsOne, byteAligned);
				}
				else {
					int bpp = bitsPerSample * samplesPerPixel;
					buffer = createImage(jna, handle, width, height, bpp, rowBytes);
				}
				// createImage returns null for unsupported depths or on errors, so a previously
				// saved or loaded file is read instead.
				if (buffer == null && sourceFile != null) {
					log.warn(strings[33]);
					buffer = ImageIO.read(sourceFile);
				}
				if (buffer == null) {
					throw new RuntimeException(strings[23]);
				}
			} catch (IOException e) {
				// The IOException can only come from ImageIO.read of the source file.
				throw new RuntimeException(e);
			}

			image = buffer;
		}
	}

	/**
	 * Writes the image as a TIFF file and remembers it as sourceFile for the fallback in
	 * loadImage. Compressed data goes through saveToFile; other data is written natively, where a
	 * nonzero result counts as failure. Both paths throw RuntimeException on failure.
	 */
	public void saveAs(File file) {

		boolean saved = false;
		
		prepareSource();
		
		if (isCompressed()) {
			saved = saveToFile(jna, handle, file, blackIsOne, byteAligned);
			if (saved) {
				sourceFile = file;
				return; /* ends method here */
			}
			else
				throw new RuntimeException(strings[11] + file.getName());
		}
		
		if (saved == false) {
			long st = System.currentTimeMillis();
			
			String filename = file.getAbsolutePath();
			int result = jna.DIB_WriteToTiff(handle, filename);
			if (result != 0) {
				throw new RuntimeException(strings[8] + file.getName());
			}
			
			log.debug(strings[6] + file.getName() + strings[12] + (System.currentTimeMillis() - st) + strings[32]);
			sourceFile = file;
		}
	}

	/**
	 * For compressed data the cached full image is converted, so getBinaryImage loads it first;
	 * otherwise the native handle is converted to 1 bit.
	 */
	protected void loadBinary() {
		
		if (binaryImage != null)
			return;
		
		synchronized (binaryLock) {
			log.debug(strings[14]);
			if (binaryImage != null)
				return;
			
			BufferedImage buffer = null;
			if (isCompressed()) {
				buffer = ImageUtils.convertToBinary(image);
			}
			else 
				buffer = toBufferedImage(jna, handle, width, height);
			
			binaryImage = buffer;
		}
	}
	
	/**
	 * reads the image properties of the given DIB handle; 
	 * a handle of 0 only clears the handle
	 * 
	 * @param handle
	 */
	public void loadInfo(int handle) {
		
		this.handle = handle;
		
		if (handle == 0)
			return;
		
		pixelType = jna.DIB_PixelType(handle);
		bitsPerSample = jna.DIB_BitsPerSample(handle);
		samplesPerPixel = jna.DIB_SamplesPerPixel(handle);
		xResolution = jna.DIB_XResolutionInt(handle);
		yResolution = jna.DIB_YResolutionInt(handle);
		width = jna.DIB_Width(handle);
		height = jna.DIB_Height(handle);
		rowBytes = jna.DIB_RowBytes(handle);
		compression = jna.DIB_Compression(handle);

		// For a 1-bit image the actual DIB size is compared with the size of uncompressed rows
		// padded to 4 bytes. Example: width 2550 gives 2557 / 8 = 319, then (319 + 3) / 4 = 80,
		// times 4 = 320 bytes per row; with height 3300 that is 1,056,000 bytes. A size within 512
		// bytes of that is taken as uncompressed.
		if (bitsPerSample == 1 && samplesPerPixel == 1) {
			int actualSize = jna.DIB_Size(handle);
			int expectedSize = (((width + 7) / 8 + 3) / 4) * 4 * height;
			if (Math.abs(expectedSize - actualSize) > 512)
				return; /* ends method here */
			// size matches uncompressed data although a compression is set
			if (compression != TwainUtils_EZTwain.TWCP_NONE) {
				// Such data is flipped vertically in the native DIB and the compression is reset,
				// so later code treats it as raw pixels.
				log.info(strings[25]);
				jna.DIB_FlipVertical(handle);
				compression = TwainUtils_EZTwain.TWCP_NONE;
			}
		}
	}
	
	public boolean isCompressed() {
		return this.compression != TwainUtils_EZTwain.TWCP_NONE;
	}
	
	public int getCompression() {
		return this.compression;
	}
	
	public boolean isValid() {
		return this.handle != 0;
	}
	
	public boolean isDisposed() {
		return disposed;
	}
	
	/**
	 * Frees the native handle; an already disposed object or a handle of 0 makes it a no-op.
	 * Cached images are kept.
	 */
	public void dispose() {
		
		if (isDisposed())
			return;
		
		if ( ! isValid())
			return;
		
		disposed = true;
		
		jna.DIB_Free(handle);
		handle = 0;
	}
	
	/**
	 * Splits settings on a separator and runs the matching steps in order, threading the handle
	 * through applyStep so each step works on the previous step's output. Names are trimmed and
	 * matched case-insensitively; unknown names are only logged. Null or empty settings return the
	 * handle unchanged.
	 */
	private static int applySettings(EZTwainJNA jna, int handle, String settings, boolean singleBit) {
		
		long st = System.currentTimeMillis();
		
		if (settings == null || settings.isEmpty())
			return handle;
		
		String[] steps = 
				settings.split(strings[2]);
		
		for (String step : steps) {
			
			if (step.trim().equalsIgnoreCase(TwainSettings.PROP_AUTOCROP))
				handle = applyStep(jna, step, handle, new AutoCropStep(jna));
			
			else if (step.trim().equalsIgnoreCase(TwainSettings.PROP_DESKEW))
				handle = applyStep(jna, step, handle, new DeskewStep(jna));
			
			else if (step.trim().equalsIgnoreCase(TwainSettings.PROP_BINARIZE))
				handle = applyStep(jna, step, handle, new BinarizeStep(jna));

			else if (step.trim().equalsIgnoreCase(TwainSettings.PROP_AUTOCONTRAST))
				handle = applyStep(jna, step, handle, new AutoContrastStep(jna));
			
			else
				log.debug(strings[34] + step);
		}
		
		if (log.isDebugEnabled())
			log.debug(String.format(strings[22], 
				(System.currentTimeMillis() - st)));
		
		return handle;
	}

	/**
	 * Runs one step and enforces the ScanTransform contract: a new nonzero handle replaces the
	 * source, which is freed here; 0 or the same handle keeps the source, so a failed step is
	 * skipped.
	 */
	static int applyStep(EZTwainJNA jna, String settingName, int srcHandle, ScanTransform adjust) {
		
		long st = System.currentTimeMillis();
		
		int newhandle = adjust.transform(srcHandle);
		
		log.debug(String.format(strings[5], 
			settingName, System.currentTimeMillis() - st));
		
		if (newhandle != 0 && newhandle != srcHandle) {
			jna.DIB_Free(srcHandle);
			return newhandle;
		}
		
		return srcHandle;
	}

	/** converts the DIB to pixel type 0 and creates a 1 bpp BufferedImage from it */
	public static BufferedImage toBufferedImage(EZTwainJNA jna, int handle, int width, int height) {

		long st = System.currentTimeMillis();
		
		int colormod = 0;
		// Color mode 0 is passed to the conversion, which yields a new handle that is freed once
		// its pixels are copied.
		int rgbHandle = jna.DIB_ConvertToPixelType(handle, colormod);
		int bpp = 1;
		// bpp is fixed at 1 while width and height come from the caller, so they must match the
		// converted DIB.
		BufferedImage buffer = createImage(jna, rgbHandle, width, height, bpp, jna.DIB_RowBytes(rgbHandle));
		jna.DIB_Free(rgbHandle);
		
		if (log.isDebugEnabled())
			log.debug(String.format(strings[13],  
				System.currentTimeMillis() - st));
		
		return buffer;
	}
	
	/**
	 * Supports 24, 8 and 1 bits per pixel; any other depth leaves the result null. Exceptions are
	 * logged and also give null, which loadImage handles by falling back to sourceFile.
	 */
	public static BufferedImage createImage(EZTwainJNA jna, int handle, int width, int height, int bpp, int rowBytes) {

		BufferedImage buffer = null;
		try {
			long st = System.currentTimeMillis();
			
			if (bpp == 24) {
				PixelData data = readDib(jna, handle, bpp, width, height, rowBytes);
				
				DataBufferByte buffer2 = new DataBufferByte(data.pixels, data.pixels.length);
				// DIB rows are padded, so rowBytes is the scanline stride; band offsets 2, 1, 0
				// map the stored blue-green-red byte order to RGB.
				SampleModel sm = new PixelInterleavedSampleModel(
					DataBuffer.TYPE_BYTE, width, height, 3, rowBytes, new int[] { 2, 1, 0 });
				WritableRaster wr = Raster.createWritableRaster(sm, buffer2, null);
				buffer = new BufferedImage(data.colorModel, wr, false, null);
			}
			else if (bpp == 8) {
				PixelData data = readDib(jna, handle, bpp, width, height, rowBytes);
				
				DataBufferByte buffer2 = new DataBufferByte(data.pixels, data.pixels.length);
				SampleModel sm = new PixelInterleavedSampleModel(
					DataBuffer.TYPE_BYTE, width, height, 1, rowBytes, new int[] { 0 });
				WritableRaster wr = Raster.createWritableRaster(sm, buffer2, null);
				buffer = new BufferedImage(data.colorModel, wr, false, null);
			}
			else if (bpp == 1) {
				PixelData data = readDib(jna, handle, bpp, width, height, rowBytes);
				
				DataBufferByte buffer2 = new DataBufferByte(data.pixels, data.pixels.length);
				// One bit per pixel packed into bytes, again with rowBytes as the scanline stride.
				MultiPixelPackedSampleModel sampleModel = new MultiPixelPackedSampleModel(
					DataBuffer.TYPE_BYTE, width, height, 1, rowBytes, 0);
				WritableRaster wr = Raster.createWritableRaster(sampleModel, buffer2, null);
				buffer = new BufferedImage(data.colorModel, wr, false, null);
			}

			if (log.isDebugEnabled())
				log.debug(String.format(strings[28], 
					System.currentTimeMillis() - st));
			
			return buffer;
		} 
		catch (Exception e) {
			log.error(strings[7], e);
		}
		return null;
	}
	
	/**
	 * JPEG data is decoded directly; Group 4 data is first wrapped into an in-memory TIFF, using
	 * the resolutions and flags, and then read with ImageIO. Any other compression throws
	 * RuntimeException.
	 */
	public static BufferedImage decodeImage(EZTwainJNA jna, int handle, int width, int height, int xResolution, int yResolution, 
		int compression, boolean blackIsOne, boolean byteAligned) {
		
		BufferedImage image = null;
		
		if (compression == TwainUtils_EZTwain.TWCP_JPEG) {
			long st = System.currentTimeMillis();
			byte[] imageData = readPixelData(jna, handle);
			image = TurboJpegUtil.decodeJpegData(imageData);
			log.debug(String.format(strings[0], 
				width, height, System.currentTimeMillis() - st));
		}
		else if (compression == TwainUtils_EZTwain.TWCP_GROUP4) {
			
			byte[] imageData = readPixelData(jna, handle);
			long st = System.currentTimeMillis();
			byte[] imageData2 = TiffWriterDirect.decodeG4DataToTiff(imageData, width, height, xResolution, yResolution, blackIsOne, byteAligned);
			image = readImage(imageData2);
			log.debug(String.format(strings[27], 
					imageData2.length, width, height, System.currentTimeMillis() - st));
		}
		else
			throw new RuntimeException(String.format(strings[20], compression));
		
		return image;
	}

	/**
	 * Writes compressed data straight to a TIFF without decoding it to pixels and fills the caches
	 * from the same bytes. 8-bit color (pixel type 2, 3 samples) or gray (pixel type 1, 1 sample)
	 * data is written as JPEG in TIFF and yields the thumbnail; pixel type 0 data is wrapped as
	 * Group 4 TIFF and yields both the full image and the thumbnail. Other types and any exception
	 * return false, which saveAs turns into an exception.
	 */
	public boolean saveToFile(EZTwainJNA jna, int handle, File file, boolean blackIsOne, boolean byteAligned) {
		
		byte[] pixelData = readPixelData(jna, handle);
		long st = System.currentTimeMillis();
		
		try {
			if (bitsPerSample == 8 
					&& ((pixelType == 2 && samplesPerPixel == 3) || (pixelType == 1 && samplesPerPixel == 1))) {
				
				// The TIFF writer receives the opposite of invertedPolarity as its last argument.
				TiffWriterDirect.writeTiffFromJPEGColorData(
					file,
					samplesPerPixel,
					bitsPerSample,
					pixelData,
					width,
					height,
					xResolution,
					yResolution,
					!invertedPolarity);

				log.debug(String.format(strings[18], 
					pixelData.length, file.getName(), System.currentTimeMillis() - st));
				
				synchronized (scaledLock) {
					long st2 = System.currentTimeMillis();
					scaledImage = TurboJpegUtil.decodeJpegData(pixelData, maxThumbSize, true);
					log.debug(String.format(strings[1], 
						pixelData.length, width, height,
						maxThumbSize,
						System.currentTimeMillis() - st2));
				}
				
				return true;
			}
			else if (pixelType == 0) {
				byte[] imageData2 = TiffWriterDirect.decodeG4DataToTiff(pixelData, this.width, this.height, this.xResolution, yResolution, blackIsOne, byteAligned);
				FileUtils.writeToFile(file, imageData2);
				
				log.debug(String.format(strings[4], 
					pixelData.length, file.getName(), System.currentTimeMillis() - st));
				
				synchronized (imageLock) {
					long st2 = System.currentTimeMillis();
					image = readImage(imageData2);
					log.debug(String.format(strings[27], 
						pixelData.length, width, height, System.currentTimeMillis() - st2));
				}
				
				synchronized (scaledLock) {
					scaledImage = ImageUtils.scaleWithAffineTransform(image, maxThumbSize, true, true);
					scaledImage = ImageUtils.toCompatibleImageEx(scaledImage);
				}
				
				return true;
			}
			else 
				return false;
		} 
		catch (Exception e) {
			log.warn(strings[10] + e);
			return false;
		}
	}
	
	/**
	 * Decodes in-memory image file bytes with ImageIO; a read error becomes a RuntimeException.
	 */
	private static BufferedImage readImage(byte[] pixelData) {
		
		ByteArrayInputStream stream = null;
		try {
			stream = new ByteArrayInputStream(pixelData);
			return ImageIO.read(stream);
		}
		catch (IOException e) {
			throw new RuntimeException(strings[15], e);
		}
		finally {
			SafeMethods.close(stream);
		}
	}

	/**
	 * Copies the whole DIB into native memory, parses its BITMAPINFO header and returns the bytes
	 * after the header and color table, which hold the raw or compressed pixel data. Throws if the
	 * header's bit count differs from the handle's.
	 */
	public static byte[] readPixelData(EZTwainJNA jna, int handle) {
		long st = System.currentTimeMillis();
		
		int dibSize = jna.DIB_Size(handle);
		int bpp = jna.DIB_BitsPerPixel(handle);
		
		NativeUtils.FreeableMemory buffer = new NativeUtils.FreeableMemory(dibSize);
		jna.DIB_ReadData(handle, buffer, dibSize);

		NativeUtils.Gdi32.BITMAPINFO info = new NativeUtils.Gdi32.BITMAPINFO(buffer);
		info.read();
		
		if (bpp != info.bmiHeader.biBitCount) {
			throw new RuntimeException(String.format(strings[17], 
				bpp, info.bmiHeader.biBitCount));
		}
		
		int colorUsage = info.bmiHeader.biClrUsed;
		// Example: an 8 bpp DIB with biClrUsed 0 and a 40-byte header has 256 four-byte entries,
		// so the data starts at 40 + 1024 = 1064. At 16 bpp and above no table is counted.
		if (colorUsage == 0 && bpp < 16)
			colorUsage = (int)Math.pow(2, info.bmiHeader.biBitCount); // below 16 bpp a full color table is assumed
		
		int dataOffset = info.bmiHeader.biSize + colorUsage * rgbQuadSize;
		
		byte[] result = buffer.getByteArray(dataOffset, dibSize - dataOffset);
		
		log.debug(String.format(strings[3], 
			dibSize, System.currentTimeMillis() - st));
		
		// The result is a Java copy, so the native buffer can be released.
		buffer.dispose();
		return result;
	}
	
	/**
	 * Implemented by each transform step; applyStep relies on the return rules below to decide
	 * which handle to free.
	 */
	static interface ScanTransform {
		
		/**
		 * return "0" to indicate failure, or handle that is different from the source
		 * to indicate the successful use of a new resource that has replaced the old,
		 * OR return the same handle if you've made successful in-place changes.
		 */
		public int transform(int handle);
	}

	/**
	 * swaps the rows of the pixel data starting at offset, flipping the image vertically
	 */
	public static void flipVertical(Pointer buffer, int offset, int height, int rowBytes) {
		
		int highRow, lowRow;
		// Rows are swapped pairwise from both ends; with height 5, half is 2, so rows 0 and 4 then
		// 1 and 3 swap and row 2 stays. Only height * rowBytes bytes after offset are touched.
		int half = height / 2;
		int buffSize = height * rowBytes;
		int highOffset = 0;
		int lowOffset = buffSize - rowBytes;
		
		byte[] tempRow = new byte[rowBytes];
		byte[] temp2Row = new byte[rowBytes];
		
		// swap high and low rows
		for (int n = 1; n <= half; n++) {
			highRow = highOffset;
			lowRow = lowOffset;
			buffer.read(highRow + offset, tempRow, 0, rowBytes);
			buffer.read(lowRow + offset, temp2Row, 0, rowBytes);
			buffer.write(highRow + offset, temp2Row, 0, rowBytes);
			buffer.write(lowRow + offset, tempRow, 0, rowBytes);
			highOffset += rowBytes;
			lowOffset -= rowBytes;
		}
	}

	/**
	 * Pairs the copied pixel bytes with the color model that interprets them, as readDib returns
	 * them to createImage.
	 */
	static class PixelData {
		byte[] pixels;
		ColorModel colorModel;
		
		public PixelData(byte[] pixels, ColorModel model) {
			this.pixels = pixels;
			this.colorModel = model;
		}
	}

	/**
	 * Like readPixelData but for uncompressed data only: it accepts 24, 8 or 1 bits per pixel,
	 * flips the rows top-down in the read buffer and builds a matching color model (sRGB, gray, or
	 * a palette).
	 */
	public static PixelData readDib(EZTwainJNA jna, int handle, int bpp, int width, int height, int rowBytes) {
		
		int dibsize = jna.DIB_Size(handle);
		
		if (log.isTraceEnabled()) {
			log.trace(String.format(
				strings[30], 
				bpp, width, height, rowBytes, dibsize));
		}
		
		NativeUtils.FreeableMemory buffer = new NativeUtils.FreeableMemory(dibsize);
		jna.DIB_ReadData(handle, buffer, dibsize);
		
		NativeUtils.Gdi32.BITMAPINFO info = new NativeUtils.Gdi32.BITMAPINFO(buffer);
		info.read();

		if (bpp != info.bmiHeader.biBitCount) {
			throw new RuntimeException(String.format(
				strings[24], 
				info.bmiHeader.biBitCount, bpp));
		}

		// Rejects other depths before any pixel work; the switch only filters.
		switch (bpp) {
		case 24:
			break;
		case 8: 
			break;
		case 1: 
			break;
		default:
			throw new RuntimeException(String.format(
				strings[31], bpp));
		}
		
		int colorUsage = info.bmiHeader.biClrUsed;
		if (colorUsage == 0 && bpp < 16)
			colorUsage = (int)Math.pow(2, info.bmiHeader.biBitCount); // below 16 bpp a full color table is assumed
		
		int dataOffset = info.bmiHeader.biSize + colorUsage * rgbQuadSize;
		
		if (log.isTraceEnabled()) {
			log.trace(String.format(
				strings[9], 
				info.bmiHeader.biSize, info.bmiHeader.biClrUsed, colorUsage, dataOffset));
		}
		
		/* 
		 * The DIB is stored bottom-up, with the origin at the bottom left 
		 * instead of the top left, so the rows are flipped here. 
		 */
		flipVertical(buffer, dataOffset, height, rowBytes);
	
		byte[] pixels = buffer.getByteArray(dataOffset, dibsize - dataOffset);
		
    	ColorModel colorModel = null;
    	
		if (bpp == 24) {
			ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
			int nBits[] = {8, 8, 8};
			colorModel = new ComponentColorModel(cs, nBits, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		}
    	
    	else if (bpp == 8) {
    		
    		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
    		int nBits[] = {8};
			colorModel = new ComponentColorModel(cs, nBits, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		}
    	
    	else if (bpp == 1) {
    		
    		// Creates a 2-color Image from the palette information. 
			byte[] r = new byte[colorUsage], g = new byte[colorUsage], b = new byte[colorUsage];
			// bmiColors is the arrangement of RGBQUAD in memory
			int offset = info.bmiHeader.biSize;
			Pointer pointer = null;
			for (int n = 0; n < colorUsage; n++) {
				pointer = buffer.share(offset);
				NativeUtils.Gdi32.RGBQUAD rgb = new NativeUtils.Gdi32.RGBQUAD(pointer);
				rgb.read();
				r[n] = rgb.rgbRed;
				g[n] = rgb.rgbGreen;
				b[n] = rgb.rgbBlue;
				offset += rgbQuadSize;
			}
			// Index model with 1-bit pixels over the palette entries read above.
			colorModel = new IndexColorModel(1, colorUsage, r, g, b);
		}
		
		buffer.dispose();
		
		return new PixelData(pixels, colorModel);
	}
	
	public int getPixelType() {
		return pixelType;
	}
	
	public int getXResolution() {
		return xResolution;
	}
	
	public int getYResolution() {
		return yResolution;
	}

	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getBitsPerPixel() {
		return bitsPerSample * samplesPerPixel;
	}
	
	/**
	 * Image without a native handle, built from an already decoded image and preview; jna is null
	 * and handle is 0, so loadInfo returns early. Loading is disabled, so getImage returns the
	 * given image, getBinaryImage returns the never-set binaryImage, and getScaled returns null.
	 */
	public static class PreviewImage extends ScanImage {
		
		BufferedImage image2;

		public PreviewImage(File sourceFile, BufferedImage image, BufferedImage previewImage) {
			super(null, 0, null);
			this.sourceFile = sourceFile;
			this.image = image;
			this.image2 = previewImage;
		}
		
		@Override
		protected void loadImage() {}
		
		@Override
		protected void loadBinary() {}
		
		@Override
		public BufferedImage getPreview() {
			return image2;
		}
		
		@Override
		public BufferedImage getScaled(int max) {
			return null;
		}
	}
	
}
