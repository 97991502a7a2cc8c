/*
 * Detects TIFF files by their content, tests whether a TIFF is an uncompressed one-bit image, and
 * re-encodes uncompressed TIFFs into compressed ones, reading and writing through FileEncryptor
 * streams when asked. Each thread lazily obtains a TIFF reader from ImageIO and keeps it in a
 * ThreadLocal. Every use gives that reader a fresh stream, inspects only the first image's
 * directory, and in a finally block hands the reader and writer to SafeMethods.invoke with entries
 * of the string table. compressSync is the error-tolerant entry point: it writes to a temporary
 * sibling file and renames it over the destination only when compression actually happened.
 */
package scanclient.gui.utils;

import com.sun.media.imageio.plugins.tiff.BaselineTIFFTagSet;
import com.sun.media.imageio.plugins.tiff.TIFFDirectory;
import com.sun.media.imageio.plugins.tiff.TIFFField;
import com.sun.media.imageio.plugins.tiff.TIFFTag;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageReader;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.imageio.ImageIO;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.util.FileType;
import scanclient.util.ImageUtils;
import scanclient.util.crypt.FileEncryptor;

import daltetec.util.SafeMethods;

public class CompressTifColorImagesUtil {

    private static Logger logger;
    private static ThreadLocal<TIFFImageReader> tiffImageReader;
    private static ThreadLocal<TIFFImageWriter> tiffImageWriter;

    /**
     * Filled once by the static initializer; methods pick entries by index for the reader suffix,
     * the cleanup arguments, the temp-file suffix and log messages.
     */
    private final static String[] tifStrings;

    /**
     * Returns true only when the content is a TIFF whose first image has no Compression tag or a
     * value of 1 (none, in the TIFF standard), and whose BitsPerSample is absent or starts with 1.
     * Every failure, from a missing file to unreadable metadata, ends in false rather than an
     * exception.
     */
    public static boolean isBlackAndWhiteUncompressedTif(File file) {
        try {
            if (!isTif(file)) return false;


            if (tiffImageReader.get() == null) {
                try {
                    // The first reader ImageIO offers for the table's suffix is cast to
                    // TIFFImageReader; next() throws when none is registered, and the outer catch
                    // turns that into false.
                    tiffImageReader.set((TIFFImageReader) ImageIO.getImageReadersBySuffix(tifStrings[5]).next());
                } catch (Exception e) { throw wrapException(e); }
            }

            ImageInputStream iis = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                iis = ImageIO.createImageInputStream(fis);
                // The arguments are seekForwardOnly false and ignoreMetadata true; only image
                // index 0 is examined, so later pages of a multi-page TIFF do not affect the
                // answer.
                tiffImageReader.get().setInput(iis, false, true);
                TIFFDirectory dir = TIFFDirectory.createFromMetadata(tiffImageReader.get().getImageMetadata(0));
                TIFFField field;
                if ((field = dir.getTIFFField(BaselineTIFFTagSet.TAG_COMPRESSION)) != null) { //in case of no compression
                    try { if (field.getAsInt(0) != 1) return false; } catch (Exception e) { throw wrapException(e); }
                }
                field = dir.getTIFFField(BaselineTIFFTagSet.TAG_BITS_PER_SAMPLE);
                // getAsInt(0) reads only the first sample's depth: an RGB file with 8,8,8 yields 8
                // and returns false, while a bilevel file with 1 returns true.
                try { return field == null || field.getAsInt(0) == 1; } catch (Exception e) { throw wrapException(e); }
            } finally {
                // Runs on every exit, including the early returns above, so the per-thread reader
                // is handed to cleanup before the next file uses it.
                SafeMethods.close(iis);
                SafeMethods.invoke(tiffImageReader.get(), tifStrings[2]);
                SafeMethods.invoke(tiffImageReader.get(), tifStrings[3]);
                SafeMethods.invoke(tiffImageWriter.get(), tifStrings[2]);
                SafeMethods.invoke(tiffImageWriter.get(), tifStrings[3]);
                SafeMethods.close(fis);
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Passes true, so only uncompressed images whose BitsPerSample is 8 or absent are re-encoded.
     */
    public static File compressColorTifImageIfNeeded(File src, File dst, float quality, boolean encrypted) throws Exception {
        return compressTifImageIfNeeded(src, dst, quality, encrypted, true);
    }

    /**
     * Returns src unchanged when the first image is already compressed, or when
     * compressOnlyOuncompressed is set and BitsPerSample is present but not 8. Otherwise it
     * decodes the image, writes a compressed TIFF to dst and returns dst. Example: Compression 1
     * with BitsPerSample 8 is rewritten, while Compression 5 returns src before dst is ever
     * opened.
     */
    public static File compressTifImageIfNeeded(File src, File dst, float quality,
                                                boolean encrypted, boolean compressOnlyOuncompressed) throws Exception {
        if (tiffImageReader.get() == null) {
            try {
                tiffImageReader.set((TIFFImageReader) ImageIO.getImageReadersBySuffix(tifStrings[5]).next());
            } catch (Exception e) { throw wrapException(e); }
        }

        ImageInputStream iis = null;
        ImageOutputStream ios = null;
        InputStream fis = null;
        OutputStream fos = null;
        try {
            try {
                // When encrypted, both the source here and dst below go through FileEncryptor
                // streams; otherwise plain file streams are used.
                fis = encrypted ? FileEncryptor.openInputStream(src) : new FileInputStream(src);
            } catch (Exception e) { throw wrapException(e); }
            iis = ImageIO.createImageInputStream(fis);
            tiffImageReader.get().setInput(iis, false, true);
            IIOMetadata metadata = tiffImageReader.get().getImageMetadata(0);
            TIFFDirectory  dir = TIFFDirectory.createFromMetadata(metadata);
            TIFFField field;

            if ((field = dir.getTIFFField(BaselineTIFFTagSet.TAG_COMPRESSION)) != null) {
                boolean uncompressed = false;
                try { uncompressed = field.getAsInt(0) == 1; } catch (Exception e) { throw wrapException(e); }
                if (!uncompressed) return src;
            }

            if (compressOnlyOuncompressed) {
                if ((field = dir.getTIFFField(BaselineTIFFTagSet.TAG_BITS_PER_SAMPLE)) != null) {
                    boolean eightBit = false;
                    try { eightBit = field.getAsInt(0) == 8; } catch (Exception e) { throw wrapException(e); }
                    if (!eightBit) return src;
                }
            }

            // Adds the baseline Software tag, holding the application's name as a single ASCII
            // value, to the directory built from the metadata.
            TIFFTag tag = BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_SOFTWARE);
            dir.addTIFFField(new TIFFField(tag, TIFFTag.TIFF_ASCII, 1, new String[]{AppConfig.getSoftwareName()}));

            long start = System.currentTimeMillis();
            // Timing starts before the full decode, so the logged duration covers both reading and
            // writing.
            BufferedImage image = tiffImageReader.get().read(0);

            try {
                fos = encrypted ? FileEncryptor.createOutputStream(dst) : new FileOutputStream(dst);
            } catch (Exception e) { throw wrapException(e); }

            // ImageUtils chooses the compression scheme from the decoded image; the quality and
            // the first image's metadata are passed along with it.
            ImageUtils.saveTiff(fos, image, ImageUtils.getDefaultImageCompression(image), quality, metadata);

            logger.debug(String.format(tifStrings[0], src, System.currentTimeMillis() - start));
        } finally {
            SafeMethods.close(iis);
            SafeMethods.invoke(ios, tifStrings[1]);
            SafeMethods.close(ios);
            SafeMethods.invoke(tiffImageReader.get(), tifStrings[2]);
            SafeMethods.invoke(tiffImageReader.get(), tifStrings[3]);
            SafeMethods.invoke(tiffImageWriter.get(), tifStrings[2]);
            SafeMethods.invoke(tiffImageWriter.get(), tifStrings[3]);
            SafeMethods.close(fos);
            SafeMethods.close(fis);
        }
        return dst;
    }

    /**
     * Never throws: a non-TIFF source, a skipped compression and any exception all yield src, and
     * an exception is also logged as an error. Output goes first to a sibling of dst named with
     * the table suffix, and dst is replaced by the rename only after a full write.
     */
    public static File compressSync(File src, File dst, float quality, boolean encrypted) {
        try {
            if (!isTif(src, encrypted)) return src;
            File tmp = new File(dst.getParent(), dst.getName() + tifStrings[4]);
            // A returned src means no compression happened and no temp file was opened, so there
            // is nothing to rename.
            if (src.equals(compressColorTifImageIfNeeded(src, tmp, quality, encrypted))) return src;
            tmp.renameTo(dst);
            return dst;
        } catch (Exception e) {
            logger.error(tifStrings[6], e); return src;
        }
    }

    /**
     * Lets callers that expect a Future receive an already-known result: isDone is true, cancel
     * always refuses, and both get variants return the file at once without waiting.
     */
    public static Future<File> finished(final File file) {
        return new Future<File>() {

            public boolean cancel(boolean mayInterruptIfRunning) { return false; }
            public boolean isCancelled() { return false; }
            public boolean isDone() { return true; }

            public File get() throws InterruptedException, ExecutionException { return file; }
            public File get(long timeout, TimeUnit unit)
                    throws InterruptedException, ExecutionException, TimeoutException {
                return file;
            }
        };
    }

    /**
     * Opens encrypted files through FileEncryptor, so the type check sees the decrypted content.
     */
    private static boolean isTif(File file, boolean encrypted) throws IOException {
        if (encrypted) {
            InputStream is = null;
            try {
                is = FileEncryptor.openInputStream(file);
                return isTif(is);
            } finally { SafeMethods.close(is);}
        } else return isTif(file);
    }

    public static boolean isTif(File file) throws IOException {
        FileInputStream fins = new FileInputStream(file);
        try {
            return isTif(fins);
        } finally {
            SafeMethods.close(fins);
        }
    }

    /**
     * Detection reads from the given stream; the caller keeps ownership of it and closes it.
     */
    public static boolean isTif(InputStream fins) throws IOException {
        try {
            return FileType.detect(fins) == FileType.TIF;
        } catch (IOException e) { throw sneakyThrow(wrapException(e)); }
    }

    private static Exception wrapException(Exception e) {
        return e;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so a checked exception propagates
        // unchanged; the RuntimeException return type lets callers put throw in front of the call.
        throw (T) thrown;
    }

    static {
        // decodes the string table from length-prefixed segments of two encoded strings
        String[] strings = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first segment's length is fixed here; each later length is read from the character
        // just after the previous segment.
        int segmentLength = 36;
        int position = -1;
        int key = 158;
        boolean lastPart = false;
        while (true) {
            // position starts at -1, so this step points the first segment at index 0. After a
            // 36-character segment, position reaches 36, where the length character sits, and the
            // next step moves past it to 37.
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 238;
                        break;
                    case 1:
                        mask = 211;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 145;
                        break;
                }
                // Each character is XORed with key combined with a mask chosen by its index mod 7.
                // For example, index 0 under key 158 uses 158 ^ 238 = 112.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            // When the first string runs out, the loop restarts once on the second string with its
            // own key and first length; lastPart ends the loop after that pass.
            if (lastPart) break;
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = 3;
            position = -1;
            key = 162;
            lastPart = true;
        }
        tifStrings = strings;
        // The logger and ThreadLocals are created in the class initializer, so they exist before
        // any static method can run.
        logger = Logger.getLogger(CompressTifColorImagesUtil.class.getSimpleName());
        tiffImageReader = new ThreadLocal<TIFFImageReader>();
        tiffImageWriter = new ThreadLocal<TIFFImageWriter>();
    }
}
