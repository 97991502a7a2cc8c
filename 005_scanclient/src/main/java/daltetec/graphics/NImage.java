/*
 * Wraps a raster held in native memory (through JNA pointers) together with its width, height, row
 * stride, bits per pixel, dpi and row order, and offers copy, flip, re-align, gray conversion,
 * histogram, Otsu threshold and Floyd-Steinberg binarization. The static factories build an image
 * around a pointer and attach an IFreeable that free() calls once to release that memory. Most
 * transforms allocate a fresh FreeableMemory, copy or compute row by row, and return a new NImage;
 * with disposeThis they free the source only after the copy is done. Callers that need a given row
 * order go through getBuffer or getData, which check or convert the top-down flag.
 */
package daltetec.graphics;

import com.sun.jna.Pointer;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

import scanclient.util.ImageUtils_NativeBuffers;
import scanclient.util.NativeUtils;

import daltetec.pdf.PdfImageInfo;

public class NImage implements IFreeable {
    public static Logger logger = Logger.getLogger(NImage.class);

    /**
     * Hook that, when installed, replaces the Java dithering loop entirely; it is a static field,
     * so setting it affects every NImage in the process.
     */
    public static interface NativeDelegate {
        NImage toBinaryWithDitheringFloydSteinberg(NImage img);
    }
    public static NativeDelegate nativeDelegate = null;
    public static void setNativeDelegate(NativeDelegate delegate) {
        nativeDelegate = delegate;
    }

    /**
     * Pixel dimensions; stride is the byte length of one stored row and can be larger than the
     * pixel data, so all row offsets are y * stride.
     */
    public int width, height;
    public int stride;
    /**
     * Native pixel memory, stride * height bytes; null for metadata-only images, which
     * isBufferValid reports.
     */
    private Pointer buffer;
    /**
     * True when row 0 in memory is the top image row; getBuffer and getData rely on it to check or
     * reverse the row order.
     */
    public boolean topDown = false;
    public double dpi;

    /**
     * Release hook run by free(); nulled afterwards so the memory is released at most once through
     * this image.
     */
    public IFreeable freeable;

    public int bpp;

    private static final int WHITE = 0xFF;
    private static final int BLACK = 0x00;

    public NImage() {
    }
    public NImage(IFreeable freeable) {
        this.freeable = freeable;
    }

    /**
     * Core factory: the Freeable wrapper becomes the image's release hook and its pointer the
     * pixel buffer. The buffer is always marked top-down here, so callers with bottom-up data must
     * reset topDown afterwards, as copy does.
     */
    public static NImage createFromByteBuffer(Freeable<Pointer> buffer,
                                              int width, int height, int rowWidth, int bpp, double dpi, boolean autoFreeMemory) {
        NImage img = new NImage((IFreeable)buffer);
        img.setBuffer(buffer.value, true);
        img.width = width;
        img.height = height;
        img.dpi = dpi;
        img.bpp = bpp;
        img.stride = rowWidth;

        return img;
    }

    public static NImage createFromByteBuffer(final Pointer buffer,
                                              int width, int height, int rowWidth, int bpp, double dpi, final boolean autoFreeMemory) {

        // The anonymous hook disposes the pointer only when autoFreeMemory is set and the pointer
        // is a FreeableMemory; any other pointer stays owned by the caller.
        return createFromByteBuffer(
                new Freeable<Pointer>(buffer, new IFreeable() {
                    @Override
                    public void free() {
                        if (!autoFreeMemory ||
                                !(buffer instanceof NativeUtils.FreeableMemory)){
                            return;
                        }

                        ((NativeUtils.FreeableMemory) buffer).dispose();
                    }
                }),
                width, height, rowWidth, bpp, dpi, autoFreeMemory
        );
    }

    public static NImage createFromByteBuffer(Pointer buffer,
                                              int width, int height, int rowWidth, int bpp, double dpi) {

        return createFromByteBuffer(buffer, width, height, rowWidth, bpp, dpi, true);
    }

    /**
     * Copies the Java array into newly allocated native memory with auto-free on, so the image
     * owns that copy and the array can be reused.
     */
    public static NImage createFromByteBuffer(byte[] buffer,
                                              int width, int height, int rowWidth, int bpp, double dpi) {

        NativeUtils.FreeableMemory mem = new NativeUtils.FreeableMemory(buffer.length);
        mem.write(0, buffer, 0, buffer.length);

        return createFromByteBuffer(mem, width, height, rowWidth, bpp, dpi);
    }

    public static NImage createFromPdfImageInfoNoData(PdfImageInfo pdfImageInfo) {
        return createFromMetadataNoData(
                pdfImageInfo.getWidth(), pdfImageInfo.getHeight(), 0,
                pdfImageInfo.getDpiX(), pdfImageInfo.getColorMode().bpp());
    }
    /**
     * Builds an image with no buffer. A stride of 0 or less is derived: bpp 1 and width 10 gives
     * (10+7)/8 = 2 bytes; bpp 24 and width 10 gives 10 * 3 = 30 bytes.
     */
    public static NImage createFromMetadataNoData(int width, int height, int stride, double dpi, int bpp) {
        NImage img = new NImage();
        img.width = width;
        img.height = height;
        img.dpi = dpi;
        img.bpp = bpp;
        img.stride = stride > 0 ? stride : bpp == 1 ? (width + 7) / 8 : width * (bpp / 8);

        return img;
    }

    public static NImage copy(NImage toCopy) {
        // getData with the source's own order returns rows unchanged, then topDown is copied so
        // the new image reports the same order as the source.
        NImage img = createFromByteBuffer(toCopy.getData(toCopy.topDown),
                toCopy.width, toCopy.height, toCopy.stride, toCopy.bpp, toCopy.dpi);

        // set topDown to same value
        img.topDown = toCopy.topDown;

        return img;
    }

    public void setBuffer(Pointer buffer, boolean topDown) {
        this.buffer = buffer;
        this.topDown = topDown;
    }

    /**
     * The caller states the row order it expects, and a mismatch throws instead of silently
     * handing out rows in the wrong order.
     */
    public Pointer getBuffer(boolean topDown) {
        if (topDown) {
            assertIsTopDown();
        } else {
            assertIsBottomUp();
        }
        return buffer;
    }

    public ByteBuffer getByteBuffer() {
        return buffer.getByteBuffer(0, getSizeInBytes());
    }

    public boolean isTopDown() {
        return topDown;
    }

    public void assertIsTopDown() {
        if (!topDown) {
            throw new RuntimeException("in memory image data not in top-down order");
        }
    }
    public void assertIsBottomUp() {
        if (topDown) {
            throw new RuntimeException("in memory image data not in bottom-up order");
        }
    }

    /**
     * Includes any row padding, since stride rather than the pixel width is multiplied by height.
     */
    public int getSizeInBytes() {
        return stride * height;
    }

    public boolean isBufferValid() {
        return buffer != null;
    }

    public NImage getVerticallyFlippedBuffer() {
        return getVerticallyFlippedBuffer(false);
    }

    /**
     * Row i is written to row height - i - 1 of a new buffer; with height 3, row 0 lands at row 2
     * and row 1 stays in place. The source is freed only after every row is copied, because the
     * loop still reads from it.
     */
    public NImage getVerticallyFlippedBuffer(boolean disposeThis) {
        long start = System.currentTimeMillis();

        NativeUtils.FreeableMemory mem = new NativeUtils.FreeableMemory(stride * height);

        byte[] line = new byte[stride];
        for (int i=0;i<height;i++) {
            buffer.read(i * stride, line, 0, stride);
            mem.write(stride * (height - i - 1), line, 0, stride);
        }

        if (logger.isDebugEnabled())
            logger.debug(String.format("getVerticallyFlippedBuffer: (size=%d bytes, height=%d lines) in %d ms",
                getSizeInBytes(), height, System.currentTimeMillis() - start));

        if (disposeThis)
            free();

        return NImage.createFromByteBuffer(mem, width, height, stride, bpp, dpi);
    }

    public boolean isAlignedInByteBoundary(int byteAlignment) {
        return stride % byteAlignment == 0;
    }

    /**
     * Pads each row to a multiple of byteAlignment. With stride 30 and alignment 4, 30 % 4 = 2, so
     * the new stride is 30 + 4 - 2 = 32. Only the original stride bytes per row are copied. When
     * the image is already aligned it is returned as is and disposeThis is ignored.
     */
    public NImage getAlignedInByteBoundary(int byteAlignment, boolean disposeThis) {
        if (isAlignedInByteBoundary(byteAlignment)) {
            // if we are already correctly aligned, then just return this
            return this;
        }

        long start = System.currentTimeMillis();

        int alignedStride = stride + byteAlignment - (stride % byteAlignment);
        NativeUtils.FreeableMemory mem = new NativeUtils.FreeableMemory(alignedStride * height);

        byte[] line = new byte[stride];
        for (int i=0;i<height;i++) {
            buffer.read(i * stride, line, 0, stride);
            mem.write(i * alignedStride, line, 0, stride);
        }

        NImage alignedImage = NImage.createFromByteBuffer(mem, width, height, alignedStride, bpp, dpi);

        if (logger.isDebugEnabled())
            logger.debug(String.format("getAlignedInByteBoundary: (size=%d bytes, stride=%d, alignedTo=%d, " +
                            "height=%d lines) in %d ms",
                    alignedImage.getSizeInBytes(), alignedStride, byteAlignment, height, System.currentTimeMillis() - start));

        if (disposeThis)
            free();

        return alignedImage;
    }

    /**
     * Counts 256 gray levels over width pixels per row, skipping stride padding. 8 bpp uses the
     * byte directly and 24 bpp converts each 3-byte pixel; any other depth except 1 returns an
     * all-zero histogram.
     */
    public int[] getGrayHistogram() {
        if (bpp == 1) {
            throw new RuntimeException("this method cannot be called on binary images");
        }

        long start = System.currentTimeMillis();

        int[] histogram = new int[256];
        byte[] line = new byte[stride];
        for (int y=0;y<height;y++) {
            buffer.read(y * stride, line, 0, stride);

            if (bpp == 8) {
                for (int x=0;x<width;x++)
                    histogram[(line[x] & 0xFF)]++;
            } else if (bpp == 24) {
                for (int x=0;x<width*3;x+=3) {
                    int gray = bgrPixelsToGray(line, x);
                    histogram[gray & 0xFF]++;
                }
            }
        }

        if (logger.isDebugEnabled())
            logger.debug(String.format("getGrayHistogram %dx%d needed %d ms", width, height, System.currentTimeMillis() - start));

        return histogram;
    }

    /**
     * Treats byte i as blue and i + 2 as red. The weights sum to 0.9999 and the result is
     * truncated, so white (255, 255, 255) gives 254.9745 and maps to 254.
     */
    private static int bgrPixelsToGray(byte[] bytes, int i) {
        return (int)(((bytes[i+2] & 0xFF) * 0.2989f) +((bytes[i+1] & 0xFF)*0.5870f) + ((bytes[i] & 0xFF)*0.1140f));
    }

    /**
     * Otsu's method: picks the split level that maximizes the between-class variance of the gray
     * histogram. It throws for binary images because getGrayHistogram does.
     */
    public int getOtsuTreshold() {
        long start = System.currentTimeMillis();

        int[] histogram = getGrayHistogram();
        // Equals the histogram total only for 8 and 24 bpp; for other depths the histogram is
        // empty and no split is found.
        int total = width * height;

        double sum = 0;
        for (int t=0 ; t<256 ; t++) sum += (long)t * histogram[t];

        double sumB = 0;
        int wB = 0;
        int wF = 0;

        double varMax = 0;
        int threshold = 0;

        for (int t=0 ; t<256 ; t++) {
            wB += histogram[t];               // Weight Background
            // Levels before the first occupied one cannot split anything.
            if (wB == 0) continue;

            wF = total - wB;                 // Weight Foreground
            // Once every pixel is in the background no further split exists; for an image of a
            // single gray level this happens at that level, threshold stays 0 and is clamped to
            // 30.
            if (wF == 0) break;

            sumB +=  t * histogram[t];

            double mB = sumB / wB;            // Mean Background
            double mF = (sum - sumB) / wF;    // Mean Foreground

            // Calculate Between Class Variance
            double varBetween = (double) wB * wF * (mB - mF) * (mB - mF);

            // Check if new maximum found
            if (varBetween > varMax) {
                varMax = varBetween;
                threshold = t;
            }
        }

        if (logger.isDebugEnabled())
            logger.debug(String.format("getOtsuTreshold %dx%d needed %d ms", width, height, System.currentTimeMillis() - start));

        // Clamps the result to the range 30 to 225, so 12 becomes 30 and 240 becomes 225.
        return  threshold < 30 ? 30 : threshold > 225 ? 225 : threshold;
    }

    @Override
    public void free() {
        // Only the hook is dropped; the buffer field keeps its pointer, so reading pixels after
        // free() is not guarded here.
        if (freeable != null) {
            freeable.free();
            freeable = null;
        }
    }

    // might be slow
    public byte[] getData(boolean topDown) {
        // Returns stride * height bytes in the requested order. A matching order is a single bulk
        // read; otherwise each stored row i is placed at row height - i - 1.
        byte[] data = new byte[stride * height];
        if (topDown == isTopDown()) {
            buffer.read(0, data, 0, data.length);
        } else {
            for (int i=0;i<height;i++) {
                buffer.read(i * stride, data, (stride*(height-i-1)), stride);
            }
        }

        return data;
    }

    @Override
    public String toString() {
        return "NImage{" +
                "width=" + width +
                ", height=" + height +
                ", stride=" + stride +
                ", bpp=" + bpp +
                ", topDown=" + topDown +
                '}';
    }

    /**
     * Scans every pixel until one has adjacent channels differing by more than the tolerance,
     * which returns false at once.
     */
    public boolean isRgbAndUsesOnlyGrayShades() {
        if (bpp != 24) {
            throw new RuntimeException("this is not an rgb image");
        }

        long start = System.currentTimeMillis();

        try {
            byte[] line = new byte[stride];
            for (int y = 0; y < height; y++) {
                buffer.read(y * stride, line, 0, line.length);
                for (int x = 0; x < width * 3; x += 3) {
                    byte r = line[x];
                    byte g = line[x + 1];
                    byte b = line[x + 2];

                    // tolerance depends on lightness of color
                    int distTolerance = (r & 0xFF) < 50 ? 10 : (r & 0xFF) < 150 ? 7 : 5;

                    // Only first versus second and second versus third are compared, so the first
                    // and third channels may differ by up to twice the tolerance.
                    if (Math.abs(r - g) > distTolerance ||
                            Math.abs(g - b) > distTolerance) {
                        return false;
                    }
                }
            }

            return true;
        } finally {
            if (logger.isDebugEnabled())
                logger.debug(String.format("isRgbAndUsesOnlyGrayShades %dx%d needed %d ms", width, height, System.currentTimeMillis() - start));
        }
    }

    /**
     * Returns this for 8 bpp images, in which case disposeThis has no effect. 1 bpp and 24 bpp
     * produce new images whose stride equals width, with no row padding. For any other depth res
     * stays null, and the source is still freed when disposeThis is set.
     */
    public NImage convertToGray(boolean disposeThis) {
        if (bpp == 8) {
            return this;
        }

        long start = System.currentTimeMillis();

        NImage res = null;
        if (bpp == 1) {
            res = createFromByteBuffer(
                    ImageUtils_NativeBuffers.convertBinaryBitBufferToByteBuffer(buffer, width, height, 1),
                    width, height, width, 8, dpi);
        } else if (bpp == 24) {
            NativeUtils.FreeableMemory grayMem = new NativeUtils.FreeableMemory(width * height);
            // Passing the image's own flag means the orientation check always passes; rows are
            // converted in stored order.
            Pointer srcBuf = getBuffer(topDown);
            byte[] processedLine = new byte[width];
            byte[] srcLine = new byte[stride];
            for (int y=0;y<height;y++) {
                srcBuf.read(y * stride, srcLine, 0, srcLine.length);

                int i=0, srcIdx=0;
                for (;srcIdx<width*3;srcIdx+=3) {
                    int gray = bgrPixelsToGray(srcLine, srcIdx);
                    processedLine[i++] = (byte)gray;
                }

                grayMem.write(y * width, processedLine, 0, processedLine.length);
            }

            res = createFromByteBuffer(grayMem, width, height, width, 8, dpi);
        }

        if (logger.isDebugEnabled())
            logger.debug(String.format("convertToGray %dx%d needed %d ms", width, height, System.currentTimeMillis() - start));

        if (disposeThis)
            free();

        return res;
    }

    public BufferedImage toBufferedImage() {
        // getData(true) yields top-down rows whatever the stored order, which the conversions
        // below receive along with the original stride.
        byte[] img = getData(true);

        if (bpp == 24) {
            return ImageUtils_NativeBuffers.bufferToBGRImage(img, width, height, stride);
        }

        if (bpp == 8) {
            return ImageUtils_NativeBuffers.bufferToGrayImage(img, width, height, stride);
        }

        if (bpp == 1) {
            return ImageUtils_NativeBuffers.bufferToBinaryImage(img, width, height, stride);
        }

        throw new RuntimeException("unsupported bpp: " + bpp);
    }

    /**
     * Initial error for a border pixel: the quantization error plus half the distance from
     * mid-gray, with Java division truncating toward zero. Gray 200 turned white gives 200 - 255 +
     * (-73)/2 = -55 - 36 = -91.
     */
    private int INITERR(int val, int newVal) {
        return val - (newVal != 0 ? WHITE : BLACK) + (127 - val)/2;
    }

    /**
     * Converts an 8 bpp image to a 1 bpp one. An installed native delegate is used first, before
     * any bpp check. Otherwise the left column, the right column and the top row are thresholded
     * against a pseudo-random level, and the inner pixels get error diffusion with a fixed
     * threshold of 127.
     */
    public NImage toBinaryWithDitheringFloydSteinberg()
    {
        if (nativeDelegate != null) {
            return nativeDelegate.toBinaryWithDitheringFloydSteinberg(this);
        }

        if (bpp > 8) {
            throw new RuntimeException("cannot binarize color image, convert to gray first");
        }

        if (bpp == 1) {
            throw new RuntimeException("image is already binary");
        }

        long start = System.currentTimeMillis();

        int iRand = 0;
        int x, y, k, val, pixel;
        int iError, iErrLeft;

        byte[] scanline1 = new byte[width];
        byte[] scanline2 = new byte[width];
        Pointer srcbuf = this.buffer;
        // Error rows for the previous line (iErrorPtr0) and the current line (iErrorPtr1); only
        // indices below width are used.
        int[] iErrorPtr0 = new int[stride];
        int[] iErrorPtr1 = new int[stride];
        NativeUtils.FreeableMemory dstimg = new NativeUtils.FreeableMemory(stride * height);

        try {
            iErrLeft = 0;
            for (y = 0; y < height; y++) {    // initialize leftmost column of error terms
                // Linear congruential step; the int product can overflow to a negative value, so
                // iRand % 129 can be negative and the threshold ranges beyond 127 plus or minus
                // 64.
                iRand = (iRand * 1103515245 + 12345) >> 12;
                iError = 127 + iRand % 129 - 64;
                k = (y * stride);    // left edge pixel
                // In the two column passes the error is carried down the column from row to row,
                // not across a row.
                val = ((iErrLeft + srcbuf.getByte(k)) & 0xff);
                pixel = (val > iError) ? WHITE : BLACK;
                dstimg.setByte(k, (byte)pixel);
                iErrLeft = val - pixel;
            }
            iErrLeft = 0;
            for (y = 0; y < height; y++) {  // initialize image borders
                iRand = (iRand * 1103515245 + 12345) >> 12;
                iError = 127 + iRand % 129 - 64;    // random threshold around 127
                k = (y * stride) + width - 1; // right edge pixel
                val = ((iErrLeft + srcbuf.getByte(k)) & 0xff);
                pixel = (val > iError) ? WHITE : BLACK;
                dstimg.setByte(k, (byte)pixel);
                iErrLeft = val - pixel;
            }
            iErrLeft = 0;
            for (x = 0; x < width; x++) {    // top row
                iRand = (iRand * 1103515245 + 12345) >> 12;
                iError = 127 + iRand % 129 - 64;
                val = ((iErrLeft + srcbuf.getByte(x)) & 0xff);  // top line
                pixel = (val > iError) ? WHITE : BLACK;
                dstimg.setByte(x, (byte)pixel);
                iErrLeft = val - pixel;
                // The top row also seeds the previous-line error row that the first inner row
                // reads.
                iErrorPtr0[x] = INITERR(srcbuf.getByte(x)&0xff, pixel);  // error on top line
            }

            for (y = 1; y < height; y++) {
                k = y * stride;
                srcbuf.read(k, scanline1, 0, scanline1.length);
                // Reading back the destination row keeps the border pixels already set by the
                // column passes, because the whole row is written back below.
                dstimg.read(k, scanline2, 0, scanline2.length);

                iErrorPtr1[0] = INITERR(scanline1[0]&0xff, scanline2[0]&0xff);  // left edge error for this line
                for (x = 1; x < width-1; x++)
                {
                    // Error weights: 1, 5 and 3 from the previous line at x-1, x and x+1, and 7
                    // from the left neighbour on this line, divided by 16 and added to the source
                    // gray.
                    iError = ((iErrorPtr0[x - 1] + (5 * iErrorPtr0[x]) + (3 * iErrorPtr0[x + 1]) +
                            (7 * iErrorPtr1[x - 1])) / 16) + (scanline1[x]&0xff); // adjust gray level with error
                    if (iError > 127)
                    {
                        scanline2[x] = (byte)WHITE; // output white pixel
                        iErrorPtr1[x] =  (iError - WHITE);  // save partial error for next line
                    }
                    else
                    {
                        scanline2[x] = (byte)BLACK; // output black pixel
                        iErrorPtr1[x] = (iError - BLACK);  // " "
                    }
                }
                // copy pixel changes to main bitmap array
                dstimg.write(k, scanline2, 0, scanline2.length);
                // Edge errors are recomputed from the final output so the next line diffuses from
                // the border pixels too.
                iErrorPtr1[0] = INITERR(scanline1[0]&0xff, scanline2[0]&0xff);  // left edge error for this line
                iErrorPtr1[width-1] = INITERR(scanline1[width-1]&0xff, scanline2[width-1]&0xff);
                // swap error pointers for next line
                int[] t1 = iErrorPtr0;
                iErrorPtr0 = iErrorPtr1;
                iErrorPtr1 = t1;
            }

            // Packs the 0x00/0xFF bytes into bits with a stride of (width + 7) / 8, so width 10
            // gives 2 bytes per row; the result keeps the source's row order.
            NImage res = createFromByteBuffer(
                    ImageUtils_NativeBuffers.convertBinaryByteBufferToBitBuffer(dstimg, width, height, stride),
                    width, height, ((width+7)/8), 1, dpi, true);
            res.topDown = topDown;

            if (logger.isDebugEnabled())
                logger.debug(String.format("toBinaryWithDitheringFloydSteinberg %dx%d needed %d ms", width, height, System.currentTimeMillis() - start));

            return res;
        } finally {
            // dstimg is disposed on every exit, including success, so the returned image depends
            // only on the buffer returned by the conversion helper.
            if (dstimg != null)
                dstimg.dispose();
        }
    };

    /**
     * The image is both the wrapped value and the release hook, so freeing the wrapper calls this
     * image's free().
     */
    public Freeable<NImage> asFreeable() {
        return new Freeable<NImage>(this, this);
    }
}
