/*
 * Sets up the native browser framework on Windows by loading a packed archive and unpacking it
 * into a per-architecture directory. init chooses the archive and directory, then asks
 * StaticResourcesManager to load the archive asynchronously. The jcefResourceReady callback has
 * ArchiveManager extract the archive with unzip, saves the archive cache, and creates the
 * singleton, whose constructor points JCEFNativeLoader at the extracted directory. The static
 * instance and available flags are set under the class lock, and callers poll isAvailable. Log
 * texts and file names come from string tables built when the class initializes.
 */
package scanclient.jcef;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.formdesigner.JCEFNativeLoader;
import scanclient.util.ArchiveManager;
import scanclient.util.FileUtils;
import scanclient.util.OsUtils;
import scanclient.util.StaticResourcesManager;

import daltetec.util.SafeMethods;

/**
 * Singleton whose only effect is handing the extract directory to JCEFNativeLoader; it is created
 * by jcefResourceReady, not by callers.
 */
public class JcefFrameworkHandler {
    /** Per-position XOR masks of the packed string tables. */
    private static final int[] STRING_MASK = {222, 8, 189, 214, 188, 182, 238};
    /**
     * Kept apart from STRING_MASK because the extractor table is decoded with its own key.
     */
    private static final int[] EXTRACTOR_STRING_MASK = {137, 243, 194, 166, 208, 192, 169};

    /**
     * Static fields initialize in textual order, so this must stay above the constants that index
     * into it, or they would read a null array and class initialization would fail.
     */
    private static final String[] STRINGS = decodeStringTable();

    private static final Logger logger = Logger.getLogger(JcefFrameworkHandler.class);
    private static final String JCEF_REMOTE_FILE_32 = STRINGS[8];
    private static final String JCEF_REMOTE_FILE_64 = STRINGS[14];
    private static final String JCEF_DIR_32 = STRINGS[7];
    private static final String JCEF_DIR_64 = STRINGS[10];
    private static final String JCEF_ARCHIVE_CACHE_FILE = STRINGS[4];
    /**
     * Set only at the end of a successful jcefResourceReady; once non-null, init returns early.
     */
    private static JcefFrameworkHandler instance;
    /**
     * Stays false after any failed step and becomes true only after instance is created.
     */
    private static boolean available = false;

    /** Strings used by the archive extractor, decoded on first use. */
    private static final class ExtractorStrings {
        /**
         * Holder class, so these strings are decoded the first time extractArchive touches VALUES.
         */
        static final String[] VALUES = decodeExtractorStrings();
    }

    /**
     * Returns before the archive is ready; callers must check isAvailable later. baseJcefDir must
     * be non-null.
     */
    public static void init(final File baseJcefDir) {
        synchronized (JcefFrameworkHandler.class) {
            logger.debug(STRINGS[11]);
            final String remoteFile;
            final String jcefDirName;
            // Get resource path and name based on current platform
            if (System.getProperty(STRINGS[6]).endsWith(STRINGS[1])) {
                remoteFile = JCEF_REMOTE_FILE_64;
                jcefDirName = JCEF_DIR_64;
            } else {
                remoteFile = JCEF_REMOTE_FILE_32;
                jcefDirName = JCEF_DIR_32;
            }

            // Method call guard
            if (JcefFrameworkHandler.instance != null) {
                return;
            }

            // JCEF supported on windows only for now
            if (!OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
                logger.warn(STRINGS[2] + OsUtils.getPlatformStr());
                return;
            }

            // Check if dir exists
            if (!baseJcefDir.exists() && !baseJcefDir.mkdirs()) {
                logger.warn(STRINGS[16] + baseJcefDir + STRINGS[18]);
                return;
            }

            // The cache file inside the base directory is captured by the callback and saved only
            // after extraction succeeds.
            final ArchiveManager archiveManager = new ArchiveManager(new File(baseJcefDir, JCEF_ARCHIVE_CACHE_FILE));

            logger.debug(String.format(STRINGS[0], remoteFile));
            // Passes the captured manager and directories on, so the callback needs no shared
            // state.
            final StaticResourcesManager.IDone iDone = new StaticResourcesManager.IDone() {
                @Override
                public void done(File file, boolean isCached) {
                    jcefResourceReady(file, isCached, archiveManager, baseJcefDir, jcefDirName);
                }
            };
            final Future<?> jcefArchiveFuture = StaticResourcesManager.getInstance().loadResourceAsync(
                    getJcefArchivePath(remoteFile), iDone
            );
            // A null future is only logged; no further setup step follows in this method.
            if (jcefArchiveFuture == null) {
                logger.warn(STRINGS[15] + remoteFile + STRINGS[18]);
            }
        }
    }

    /**
     * Runs on the loader's callback, outside init's lock; a null file means the archive could not
     * be obtained.
     */
    static void jcefResourceReady(
            File file,
            boolean isCached,
            ArchiveManager archiveManager,
            File baseJcefDir,
            String jcefDirName) {
        if (file == null) {
            logger.warn(STRINGS[19]);
            return;
        }
        logger.debug(String.format(STRINGS[17], file.getAbsolutePath(), isCached));

        // The subdirectory name depends on the branch taken in init, so each architecture unpacks
        // into its own directory.
        final File jcefDir = new File(baseJcefDir + File.separator + jcefDirName);
        if (!jcefDir.exists() && !jcefDir.mkdirs()) {
            logger.warn(String.format(STRINGS[12], jcefDir.getAbsolutePath()));
            return;
        }

        // Extract archive with module
        try {
            // ArchiveManager receives an extractor that it can call with the archive; the
            // extractor returns the list of files it wrote.
            archiveManager.checkArchiveCacheAndExtract(file, new ArchiveManager.ArchiveExtractor() {
                @Override
                public List<File> extractArchive(File archive) {
                    logger.debug(String.format(ExtractorStrings.VALUES[1], jcefDir));
                    long startTime = System.currentTimeMillis();
                    ZipInputStream zs = null;
                    List<File> createdFiles = new ArrayList<>();
                    try {
                        zs = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)));
                        // If unzip throws, createdFiles is never reassigned, so the empty list
                        // from above is returned after the error is logged.
                        createdFiles = unzip(zs, jcefDir);
                    } catch (Exception e) {
                        logger.error(String.format(ExtractorStrings.VALUES[0],
                                archive.getAbsolutePath(), jcefDir.getAbsolutePath(), e));
                    } finally {
                        // Closes the zip stream whether or not unzip succeeded.
                        SafeMethods.close(zs);
                    }
                    logger.debug(String.format(ExtractorStrings.VALUES[2], System.currentTimeMillis() - startTime));
                    return createdFiles;
                }
            });
        } catch (Exception e) {
            // Failure here returns before the cache is saved, so no instance is created and
            // available stays false.
            logger.error(STRINGS[3], e);
            return;
        }

        // Takes the same lock as init, so instance and available are set together under it.
        synchronized (JcefFrameworkHandler.class) {
            try {
                // Save archive cache
                archiveManager.saveArchiveCache();
                instance = new JcefFrameworkHandler(jcefDir.getAbsolutePath());
                logger.info(STRINGS[20]);
                available = true;
            } catch (Throwable e) {
                // Catches Throwable, so errors raised while saving or constructing also leave
                // available false.
                logger.error(STRINGS[9], e);
            }
        }
    }

    /**
     * @return True if framework is available for usage
     */
    public static boolean isAvailable() {
        return available;
    }

    /**
     * Returns the regular files written, in archive order; directory entries are created but not
     * listed.
     */
    private static List<File> unzip(ZipInputStream in, File outDir) throws IOException {
        List<File> files = new ArrayList<>();
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            logger.debug(String.format(STRINGS[5], entry.getName(), outDir.getAbsolutePath()));
            final File toFile = new File(outDir, entry.getName());
            // Skip entries that would land outside of the target directory
            if (!toFile.getCanonicalPath().startsWith(outDir.getCanonicalPath() + File.separator)) {
                continue;
            }
            if (entry.isDirectory()) {
                //noinspection ResultOfMethodCallIgnored
                toFile.mkdirs();
                continue;
            }
            //noinspection ResultOfMethodCallIgnored
            toFile.getParentFile().mkdirs();
            // ZipInputStream reads stop at the end of the current entry, so only this entry's
            // bytes are written.
            FileUtils.toFile(in, toFile);
            files.add(toFile);
        }
        return files;
    }

    /**
     * With local resources enabled, builds a path under a local directory taken from the table;
     * otherwise the remote path is used as is.
     */
    private static String getJcefArchivePath(String remotePath) {
        if (AppConfig.USE_LOCAL_RESOURCES) {
            try {
                int lastIndexOfSeparator = remotePath.lastIndexOf("");
                String archiveFileName = remotePath.substring(lastIndexOfSeparator + 1);
                logger.debug(archiveFileName);
                String localFile = new File(STRINGS[13]).getCanonicalPath()
                        + File.separator
                        + archiveFileName;
                return localFile;
            } catch (IOException e) {
                // If the local path cannot be made canonical, it falls back to the remote path.
                return remotePath;
            }
        } else {
            return remotePath;
        }
    }

    private JcefFrameworkHandler(final String baseDir) {
        JCEFNativeLoader.baseDir = baseDir;
    }

    private static String[] decodeStringTable() {
        // Both segments together must yield exactly 21 entries, or the copy loops overflow or
        // leave nulls; the first segment fills the low indices.
        String[] strings = new String[21];
        int index = 0;
        for (String value : decodeStrings("", 26, 155, STRING_MASK)) {
            strings[index++] = value;
        }
        for (String value : decodeStrings("", 65, 197, STRING_MASK)) {
            strings[index++] = value;
        }
        return strings;
    }

    private static String[] decodeExtractorStrings() {
        // The packed segment must yield exactly three entries.
        String[] strings = new String[3];
        int index = 0;
        for (String value : decodeStrings("", 35, 10, EXTRACTOR_STRING_MASK)) {
            strings[index++] = value;
        }
        return strings;
    }

    /**
     * Decodes a packed table: the first entry has the given length, every further entry
     * is preceded by a char holding its length.
     */
    private static List<String> decodeStrings(String packed, int firstLength, int key, int[] mask) {
        // Each entry is XORed char by char with key ^ mask[i % 7]; i restarts at zero for every
        // entry, so an entry's ninth char uses mask[8 % 7] = mask[1].
        List<String> result = new ArrayList<>();
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            // Interning makes equal decoded strings share one instance.
            result.add(new String(chars).intern());
            pos += length;
            // Stops once pos reaches the end of the packed text, so that text must end exactly
            // after an entry.
            if (pos >= packed.length()) {
                return result;
            }
            // The next length is the raw char value, and pos++ skips that prefix char before the
            // entry is read.
            length = packed.charAt(pos);
            pos++;
        }
    }
}
