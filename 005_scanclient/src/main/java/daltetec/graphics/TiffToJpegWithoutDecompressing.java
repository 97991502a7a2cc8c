/*
 * Pulls the JPEG bytes of one TIFF page straight out of the file, so the page can be stored as a
 * JPEG without decoding and re-encoding its pixels. convert reads the page's TIFF directory
 * through a per-thread TIFFImageReader and lets checkSupport reject unsuitable pages. It then
 * finds the compressed data through the strip tags (compression 7) or the JPEGInterchangeFormat
 * tags (compression 6) and copies that byte range to the target file with
 * copyFromImageInputStream. dumpTags prints a page's tags to standard output.
 */
package daltetec.graphics;

import com.sun.media.imageio.plugins.tiff.TIFFDirectory;
import com.sun.media.imageio.plugins.tiff.TIFFField;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import daltetec.util.SafeMethods;

/**
 * Extracts the embedded JPEG stream of a JPEG-compressed TIFF page without decoding it.
 */
public class TiffToJpegWithoutDecompressing {

    /**
     * Signals a page whose layout cannot be copied as one JPEG stream. As a subclass of
     * IOException, it is also caught by plain IOException handlers, and only code in this package
     * can construct it.
     */
    public static class ConversionNotSupportedException extends IOException {

        ConversionNotSupportedException(String message) {
            super(message);
        }
    }


    /**
     * Each thread gets its own reader, because setInput binds a reader to one stream, and
     * concurrent conversions on different threads would otherwise replace each other's input.
     */
    private static ThreadLocal<TIFFImageReader> tiffImageReader = new ThreadLocal<>();

    /**
     * Lazily takes the first ImageIO reader registered for the "tif" suffix, once per thread.
     */
    private synchronized static TIFFImageReader getReader() {
        if (tiffImageReader.get()== null) {
            tiffImageReader.set( (TIFFImageReader) ImageIO.getImageReadersBySuffix("tif").next() );
        }
        return tiffImageReader.get();
    }

    /**
     * Returns the first value of the tag as an int, or defaultV when the tag is absent.
     */
    private static int getTagSafe(TIFFDirectory tiffDirectory, int tag, int defaultV) {
        TIFFField tagAsField = tiffDirectory.getTIFFField(tag);
        if (tagAsField == null) {
            return defaultV;
        }
        return tagAsField.getAsInt(0);
    }

    private static boolean hasTag(TIFFDirectory tiffDirectory, int tag) {
        TIFFField tagAsField = tiffDirectory.getTIFFField(tag);
        return tagAsField == null ? false : true;
    }

    public static void dumpTags(File fileOrig, int page) throws IOException {
        final TIFFImageReader reader = getReader();
        FileImageInputStream fileImageInputStream = null;
        try {
            fileImageInputStream = new FileImageInputStream(fileOrig);
            reader.setInput(fileImageInputStream, false, true);

            // The page index is zero-based, as in ImageIO.
            TIFFImageMetadata tid = (TIFFImageMetadata) reader.getImageMetadata(page);
            TIFFDirectory tiffDirectory = TIFFDirectory.createFromMetadata(tid);

            for (final TIFFField tiffField : tiffDirectory.getTIFFFields()) {
                // Only the first value of each tag is printed.
                System.out.println(tiffField.getTag().getName() + " :: " + tiffField.getValueAsString(0));
            }
        } finally {
            SafeMethods.close(fileImageInputStream);
        }
    }

    /**
     * Writes the JPEG data of the given TIFF page to targetTmp.
     */
    public static void convert(File fileOrig, int page, File targetTmp) throws ConversionNotSupportedException, IOException {

        final TIFFImageReader reader = getReader();
        // The stream is opened before the try block, so if opening fails there is nothing to
        // close.
        FileImageInputStream fileImageInputStream = new FileImageInputStream(fileOrig);
        try {
            // seekForwardOnly is false because the copy later seeks to the data offsets in this
            // same stream.
            reader.setInput(fileImageInputStream, false, true);

            TIFFImageMetadata tid = (TIFFImageMetadata) reader.getImageMetadata(page);
            TIFFDirectory tiffDirectory = TIFFDirectory.createFromMetadata(tid);

            // compression
            final int compressionTag = getTagSafe(tiffDirectory, 259, -1);

            // check
            checkSupport(tiffDirectory);

            int rowsPerStrip;
            // image length
            final int imageHeight = getTagSafe(tiffDirectory, 257, -1);
            // rows per strip
            rowsPerStrip = getTagSafe(tiffDirectory, 278, imageHeight);

            // some fallback safe checks
            if (rowsPerStrip <= 0 || rowsPerStrip > imageHeight) {
                // A missing ImageLength gives -1 here as well, and that value flows into the
                // single-strip test below.
                rowsPerStrip = imageHeight; // assume if not set, 1 strip
            }

            // strip offsets and strip byte counts
            long[] stripOffsetsTag = hasTag(tiffDirectory, 273) ? tiffDirectory.getTIFFField(273).getAsLongs() : null;
            long[] stripByteCountsTag = hasTag(tiffDirectory, 279) ? tiffDirectory.getTIFFField(279).getAsLongs() : null;

            // missing or invalid byte count: for a single strip take the rest of the file
            if (stripOffsetsTag != null && (stripByteCountsTag == null || stripByteCountsTag.length == 1 && (stripByteCountsTag[0] == 0 || stripByteCountsTag[0] + stripOffsetsTag[0] > fileOrig.length()))) {
                // The byte count is rebuilt only when one strip covers the whole image. For
                // example, a file of 100000 bytes with the strip at offset 8000 gets a count of
                // 92000. With more strips the count stays as read, and a missing count leads to
                // the exception below.
                if (imageHeight == rowsPerStrip) {
                    stripByteCountsTag = new long[1];
                    stripByteCountsTag[0] = fileOrig.length() - (int) stripOffsetsTag[0];
                }
            }


            // JPEG compression
            if (compressionTag == 7) {
                // Modern JPEG needs both strip tags, whether read from the file or rebuilt above.
                if (stripOffsetsTag == null || stripByteCountsTag == null) {
                    throw new ConversionNotSupportedException("missing strip offsets or strip byte counts");
                }
                // JPEGTables
                if (hasTag(tiffDirectory, 347)) {
                    // A page that keeps its JPEG tables in a separate tag has data that is not a
                    // complete JPEG stream on its own.
                    throw new ConversionNotSupportedException("separate JPEG tables not supported");
                }
                // Only one strip can be copied, because several strips would have to be joined.
                if (stripByteCountsTag.length>1) {
                    throw new ConversionNotSupportedException("multiple stripes not supported");
                }

                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(targetTmp);
                    copyFromImageInputStream(fileImageInputStream, (int) stripOffsetsTag[0], (int) stripByteCountsTag[0], outputStream);
                } finally {
                    SafeMethods.close(outputStream);
                }
            // old-style JPEG compression
            } else if (compressionTag == 6) {

                // JPEGInterchangeFormat
                int spec_offset_tag = getTagSafe(tiffDirectory, 513, -1);
                // The -1 default means the JPEGInterchangeFormat offset tag is absent.
                if (spec_offset_tag == -1) {
                    throw new ConversionNotSupportedException("missing tag for old jpeg compression");
                }
                long max_offset;
                // JPEGInterchangeFormatLength
                if (hasTag(tiffDirectory, 514)) {
                    max_offset = getTagSafe(tiffDirectory, 514, 0);
                }
                else
                    max_offset = Integer.MAX_VALUE; // no limit
                // The length is capped at the bytes left after the offset. For example, a
                // 50000-byte file with offset 2000 and no length tag copies 48000 bytes.
                max_offset = Math.min(max_offset, (int)fileOrig.length() - spec_offset_tag);

                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(targetTmp);
                    copyFromImageInputStream(fileImageInputStream, spec_offset_tag, (int)max_offset, outputStream);
                } finally {
                    SafeMethods.close(outputStream);
                }
            }
        } finally {
            SafeMethods.close(fileImageInputStream);
        }
    }

    /**
     * Throws if the page cannot be extracted as plain JPEG data.
     */
    public static void checkSupport(TIFFDirectory tiffDirectory) throws ConversionNotSupportedException {
        // compression

        final int compressionTag = getTagSafe(tiffDirectory, 259, -1);

        // only JPEG (7) and old-style JPEG (6)
        if (compressionTag != 7
                && compressionTag != 6) {
            // A missing compression tag yields -1 and is rejected here.
            throw new ConversionNotSupportedException("unsupported compression: " + compressionTag);
        }

        // check photometric interp
        final int photoMetricTag = getTagSafe(tiffDirectory, 262, -1);

        // min-is-black, min-is-white, RGB, palette, separated, YCbCr
        boolean photoMetricTagSupport =
                photoMetricTag == 1
                        || photoMetricTag == 0
                        || photoMetricTag == 2
                        || photoMetricTag == 3
                        || photoMetricTag == 5
                        || photoMetricTag == 6;

        if (!photoMetricTagSupport) {
            throw new ConversionNotSupportedException("unsupported photometric interpretation: " + photoMetricTag);
        }

        // check orientations
        final int orientationTag = getTagSafe(tiffDirectory, 274, 1);
        // Copying bytes cannot rotate the image, so only the default orientation 1 passes; an
        // absent tag counts as 1.
        if (orientationTag != 1) {
            throw new ConversionNotSupportedException("unsupported orientation: " + orientationTag);
        }

        // extra samples
        if (hasTag(tiffDirectory, 338)) {
            // The mere presence of ExtraSamples rejects the page, whatever its value.
            throw new ConversionNotSupportedException("extra samples are not supported");
        }

        // Absent planar configuration and fill order tags default to 1 and therefore pass.
        final int planarConfiguration = getTagSafe(tiffDirectory, 284, 1);

        // only chunky (contiguous) planar configuration
        if (planarConfiguration != 1) {
            throw new ConversionNotSupportedException("unsupported planar configuration: " + planarConfiguration);
        }

        final int fillOrder = getTagSafe(tiffDirectory, 266, 1);
        if (fillOrder != 1) {
            throw new ConversionNotSupportedException("unsupported fill order: " + fillOrder);
        }

        // getAsInt(0) reads only the first sample's bit depth, so an RGB page tagged 8,8,8 passes.
        // A missing tag gives -1 and fails.
        final int bitsPerSample = getTagSafe(tiffDirectory, 258, -1);
        if (bitsPerSample != 8) {
            throw new ConversionNotSupportedException("unsupported bitsPerSample value: " + bitsPerSample);
        }
    }

    /**
     * Seeks to offset and copies up to bytes in 16 KiB chunks. For 40000 bytes it reads 16384,
     * 16384 and 7232, then asks for 0 and stops. It also stops early when read returns -1 at end
     * of file.
     */
    private static void copyFromImageInputStream(ImageInputStream imageInputStream, int offset, int bytes, OutputStream out) throws IOException {
        imageInputStream.seek(offset);

        byte[] buffer = new byte[16384];
        int read;
        do {
            read = imageInputStream.read(buffer, 0, Math.min(buffer.length, bytes));
            if (read>0) {
                out.write(buffer, 0, read);
            }
            bytes -= read;
        } while (read>0);
    }
}
