package daltetec.freeimage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.ImageColorMode;
import com.sun.jna.Pointer;

import daltetec.graphics.Freeable;
import daltetec.graphics.NImage;
import scanclient.util.NativeUtils;

/**
 * Image operations on FreeImage bitmaps (through JNA, the library "freeimage"): loading types,
 * conversions to the types the processing takes (1-bit, 8-bit gray, 24-bit color), resolution,
 * scaling, saving, and the exchange with NImage and BufferedImage.
 */
public class FreeImageHelper {
    private static final Logger logger = Logger.getLogger(FreeImageHelper.class);

    private static final double INCHES_PER_METER = 1 / 0.0254;
    private static final int PNG_BUFFER_SIZE = 64 * 1024;

    public static final FreeImageLibrary fiLib;
    private static final FreeImageLibrary.Logger messages;
    private static volatile String lastError;

    static {
        fiLib = NativeUtils.loadLibrary("freeimage", FreeImageLibrary.class);
        messages = (format, message) -> {
            lastError = message;
            logger.debug("FreeImage: " + message);
        };
        fiLib.FreeImage_SetOutputMessage(messages);
    }

    /** The last message FreeImage gave (the format is not used). */
    public static String getLastError(int format) {
        return lastError;
    }

    /** The FreeImage format of the file, by its content, else by its name. */
    public static int GetFileType(File file) {
        int fif = fiLib.FreeImage_GetFileType(file.getAbsolutePath(), 0);
        return fif != FreeImageLibrary.FIF_UNKNOWN ? fif : fiLib.FreeImage_GetFIFFromFilename(file.getName());
    }

    public static void free(Pointer dib) {
        if (dib != null) {
            fiLib.FreeImage_Unload(dib);
        }
    }

    /** Unloads each bitmap of the list once. */
    public static void free(java.util.Collection<Pointer> dibs) {
        for (Pointer dib : new java.util.LinkedHashSet<Pointer>(dibs)) {
            free(dib);
        }
    }

    /** The bitmap, unloaded when the result is freed. */
    public static Freeable<Pointer> toFreeable(final Pointer dib) {
        return new Freeable<Pointer>(dib, () -> free(dib));
    }

    public static int getWidth(Pointer dib) {
        return fiLib.FreeImage_GetWidth(dib);
    }

    public static int getHeight(Pointer dib) {
        return fiLib.FreeImage_GetHeight(dib);
    }

    public static boolean isBinary(Pointer dib) {
        return fiLib.FreeImage_GetBPP(dib) == 1;
    }

    public static void setDpi(Pointer dib, double dpiX, double dpiY) {
        fiLib.FreeImage_SetDotsPerMeterX(dib, (int) Math.round(dpiX * INCHES_PER_METER));
        fiLib.FreeImage_SetDotsPerMeterY(dib, (int) Math.round(dpiY * INCHES_PER_METER));
    }

    private static double getDpi(Pointer dib) {
        return fiLib.FreeImage_GetDotsPerMeterX(dib) / INCHES_PER_METER;
    }

    private static Pointer replace(Pointer src, Pointer result, boolean freeSource) {
        if (freeSource && result != src) {
            free(src);
        }
        return result;
    }

    /** A copy in 1, 8 or 24 bits: the processing works on those. */
    public static Pointer convertToProcessableType(Pointer dib) {
        return convertToProcessableType(dib, false, false, false);
    }

    /**
     * A bitmap the processing takes: 1-bit stays, others become 24-bit color, or 8-bit gray with
     * toGray; with threshold a gray result is made black and white. With freeSource the source is
     * unloaded when a new bitmap was made.
     */
    public static Pointer convertToProcessableType(Pointer dib, boolean toGray, boolean threshold, boolean freeSource) {
        int bpp = fiLib.FreeImage_GetBPP(dib);
        Pointer result;
        if (bpp == 1) {
            result = fiLib.FreeImage_Clone(dib);
        } else if (toGray || bpp == 8) {
            result = fiLib.FreeImage_ConvertToGreyscale(dib);
            if (threshold) {
                Pointer bin = fiLib.FreeImage_Threshold(result, 128);
                free(result);
                result = bin;
            }
        } else {
            result = fiLib.FreeImage_ConvertTo24Bits(dib);
        }
        return replace(dib, result, freeSource);
    }

    /**
     * A black and white copy: dithered with the algorithm (an FID_* value) when it is 0 or more,
     * else cut at the middle gray.
     */
    public static Pointer binarize(Pointer dib, int ditherAlgorithm, boolean freeSource) {
        Pointer result = ditherAlgorithm >= 0 ? fiLib.FreeImage_Dither(dib, ditherAlgorithm) : fiLib.FreeImage_Threshold(dib, 128);
        setDpi(result, getDpi(dib), getDpi(dib));
        return replace(dib, result, freeSource);
    }

    public static Pointer binarize(Pointer dib, boolean freeSource) {
        return binarize(dib, -1, freeSource);
    }

    /**
     * Makes a 1-bit bitmap's first palette entry black (inverting the bits when it was white).
     */
    public static void normalizeBinaryImage(Pointer dib) {
        if (!isBinary(dib)) {
            return;
        }
        Pointer palette = fiLib.FreeImage_GetPalette(dib);
        if (palette != null && (palette.getByte(0) & 0xff) > 128) {
            fiLib.FreeImage_Invert(dib);
            for (int i = 0; i < 3; i++) {
                palette.setByte(i, (byte) 0);
                palette.setByte(4 + i, (byte) 255);
            }
        }
    }

    /** A copy in the color mode (null: as it is). */
    public static Pointer convertToColorMode(Pointer dib, ImageColorMode mode, boolean freeSource) {
        if (mode == null) {
            return replace(dib, fiLib.FreeImage_Clone(dib), freeSource);
        }
        switch (mode) {
            case BINARY:
                return binarize(dib, isBinary(dib) ? -1 : FreeImageLibrary.FID_FS, freeSource);
            case GRAY:
                return replace(dib, fiLib.FreeImage_ConvertToGreyscale(dib), freeSource);
            default:
                return replace(dib, fiLib.FreeImage_ConvertTo24Bits(dib), freeSource);
        }
    }

    /**
     * The bitmap reduced as the mode says: gray, or black and white (dithered or cut at the middle
     * gray). The bitmap itself when that changes nothing (null, NONE, COLOR, a binary bitmap, gray
     * on gray).
     */
    public static Pointer convertToColorMode(Pointer dib, ColorReduceMode mode, boolean freeSource) {
        if (mode == null || mode == ColorReduceMode.NONE || mode == ColorReduceMode.COLOR || isBinary(dib)) {
            return dib;
        }
        if (mode == ColorReduceMode.GRAY) {
            if (fiLib.FreeImage_GetBPP(dib) == 8 && fiLib.FreeImage_GetColorType(dib) == FreeImageLibrary.FIC_MINISBLACK) {
                return dib;
            }
            return replace(dib, fiLib.FreeImage_ConvertToGreyscale(dib), freeSource);
        }
        return binarize(dib, mode.isBinaryDithering() ? FreeImageLibrary.FID_FS : -1, freeSource);
    }

    public static Pointer rescaleBiLinear(Pointer dib, int width, int height) {
        return fiLib.FreeImage_Rescale(dib, width, height, FreeImageLibrary.FILTER_BILINEAR);
    }

    /** Changes brightness and contrast (percentages from -100 to 100) in place. */
    public static boolean brightnessContrast(Pointer dib, double brightness, double contrast) {
        return fiLib.FreeImage_AdjustBrightness(dib, brightness) && fiLib.FreeImage_AdjustContrast(dib, contrast);
    }

    public static boolean saveAsJpeg(Pointer dib, File file, int flags) {
        return fiLib.FreeImage_Save(FreeImageLibrary.FIF_JPEG, dib, file.getAbsolutePath(), flags);
    }

    public static boolean saveAsTiff(Pointer dib, File file, int flags) {
        return fiLib.FreeImage_Save(FreeImageLibrary.FIF_TIFF, dib, file.getAbsolutePath(), flags);
    }

    public static boolean saveAsTiff(Pointer dib, File file) {
        return saveAsTiff(dib, file, FreeImageLibrary.TIFF_DEFAULT);
    }

    /** The bitmap as PNG (with the resolution, when above 0) in a buffer. */
    public static Freeable<ByteBuffer> saveToByteBufferAsPng(Pointer dib, double dpiX, double dpiY) {
        if (dpiX > 0 && dpiY > 0) {
            setDpi(dib, dpiX, dpiY);
        }
        FreeImageMemoryBuffer mb = new FreeImageMemoryBuffer(PNG_BUFFER_SIZE);
        // FreeImage's writers refuse a null handle; the buffer's callbacks don't read it
        if (!fiLib.FreeImage_SaveToHandle(FreeImageLibrary.FIF_PNG, dib, mb.getIO(), 1, FreeImageLibrary.PNG_DEFAULT)) {
            mb.free();
            throw new RuntimeException("Cannot write PNG: " + lastError);
        }
        mb.prepareToWrite();
        return new Freeable<ByteBuffer>(mb.getByteBuffer(), mb);
    }

    /** A thumbnail (JPEG) of the image file that fits in width x height. */
    public static void createImageThumb(File image, File thumb, int width, int height, boolean keepResolution) {
        Pointer dib = fiLib.FreeImage_Load(GetFileType(image), image.getAbsolutePath(), 0);
        if (dib == null) {
            throw new UnsupportedImageException("Cannot load " + image + ": " + lastError);
        }
        try {
            int w = getWidth(dib), h = getHeight(dib);
            double scale = Math.min((double) width / w, (double) height / h);
            Pointer t = fiLib.FreeImage_MakeThumbnail(dib, (int) Math.floor(Math.max(w, h) * scale), true);
            try {
                Pointer rgb = fiLib.FreeImage_ConvertTo24Bits(t);
                try {
                    if (!saveAsJpeg(rgb, thumb, FreeImageLibrary.JPEG_DEFAULT)) {
                        throw new RuntimeException("Cannot write " + thumb + ": " + lastError);
                    }
                } finally {
                    free(rgb);
                }
            } finally {
                free(t);
            }
        } finally {
            free(dib);
        }
    }

    /** A bitmap with the pixels of the image (in its bits, with its resolution). */
    public static Pointer fromNImage(NImage img) {
        return fromNImage(img, false);
    }

    /** A bitmap with the pixels of the image; with freeSource the image is freed. */
    public static Pointer fromNImage(NImage img, boolean freeSource) {
        Pointer dib = fiLib.FreeImage_ConvertFromRawBits(img.getBuffer(true), img.width, img.height, img.stride, img.bpp,
                0xFF0000, 0x00FF00, 0x0000FF, true);
        if (img.bpp == 1) {
            Pointer palette = fiLib.FreeImage_GetPalette(dib);
            for (int i = 0; i < 3; i++) {
                palette.setByte(i, (byte) 0);
                palette.setByte(4 + i, (byte) 255);
            }
        }
        setDpi(dib, img.dpi, img.dpi);
        if (freeSource) {
            img.free();
        }
        return dib;
    }

    /** An image with a copy of the bitmap's pixels (rows top-down). */
    public static NImage toNImage(Pointer dib) {
        int w = getWidth(dib), h = getHeight(dib), bpp = fiLib.FreeImage_GetBPP(dib);
        int stride = (w * bpp + 7) / 8;
        NativeUtils.FreeableMemory mem = new NativeUtils.FreeableMemory((long) stride * h);
        byte[] row = new byte[stride];
        for (int y = 0; y < h; y++) {
            // FreeImage keeps its rows bottom-up
            fiLib.FreeImage_GetScanLine(dib, h - 1 - y).read(0, row, 0, stride);
            mem.write((long) y * stride, row, 0, stride);
        }
        return NImage.createFromByteBuffer(mem, w, h, stride, bpp, getDpi(dib));
    }

    /** An image with a copy of the bitmap's pixels; with freeSource the bitmap is unloaded. */
    public static NImage toNImage(Pointer dib, boolean freeSource) {
        try {
            return toNImage(dib);
        } finally {
            if (freeSource) {
                free(dib);
            }
        }
    }

    /** An image with a copy of the bitmap's pixels; the bitmap is freed. */
    public static NImage toNImage(Freeable<Pointer> dib) {
        try {
            return toNImage(dib.value);
        } finally {
            dib.free();
        }
    }

    /** A 24-bit bitmap of the image. */
    public static Pointer imageToFIBmp(BufferedImage image) {
        BufferedImage bgr = image;
        if (image.getType() != BufferedImage.TYPE_3BYTE_BGR) {
            bgr = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
            bgr.getGraphics().drawImage(image, 0, 0, null);
        }
        byte[] data = ((java.awt.image.DataBufferByte) bgr.getRaster().getDataBuffer()).getData();
        NativeUtils.FreeableMemory mem = new NativeUtils.FreeableMemory(data.length);
        try {
            mem.write(0, data, 0, data.length);
            return fiLib.FreeImage_ConvertFromRawBits(mem, bgr.getWidth(), bgr.getHeight(), bgr.getWidth() * 3, 24,
                    0xFF0000, 0x00FF00, 0x0000FF, true);
        } finally {
            mem.dispose();
        }
    }
}
