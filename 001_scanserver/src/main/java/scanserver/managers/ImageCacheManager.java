package scanserver.managers;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import persistence.HbUtil;
import persistence.PersistenceFacade;

import scanclient.util.FileUtils;

import daltetec.util.Errors;
import daltetec.util.SafeMethods;
import daltetec.util.Throwing;

import scanserver.AppScope;
import scanserver.delegates.SessionDelegate;
import scanserver.functions.MarkerFileCreator;
import scanserver.itw.model.WSession;

/**
 * <code>ImageCacheManager</code> handles management of cached image data.
 */
public class ImageCacheManager {

    private static Logger logger = LogManager.getLogger(ImageCacheManager.class);
    private static volatile ImageCacheManager instance = null;

    private File imagesDir = null;
    private File sessionsDir = null;
    private File previewsDir = null;
    private File thumbnailsDir = null;
    private File exportDir = null;
    private File uploadsDir = null;

    public static ImageCacheManager getInstance() {
        ImageCacheManager result = instance;
        if (result == null) {
            synchronized (ImageCacheManager.class) {
                result = instance;
                if (result == null) {
                    sessionTimeoutMins = AppScope.getAppProperties().getSessionTimeoutMins();
                    logger.debug(String.format(strings[13], sessionTimeoutMins));
                    instance = result = new ImageCacheManager();
                }
            }
        }
        return result;
    }

    protected ImageCacheManager() {
        Function<File, File> dirEnsurer = (File dir) -> {
            if (!dir.exists()) {
                logger.debug(String.format(strings[19], dir.getAbsolutePath()));
                dir.mkdirs();
            }
            if (!dir.exists()) throw new RuntimeException(String.format(strings[36], dir.getAbsolutePath()));
            return dir;
        };

        Errors.rethrow().wrap((Throwing.Runnable) () -> {
            String imagesDirPath = AppScope.getAppProperties().getImagesDirPath();
            logger.debug(String.format(strings[32], imagesDirPath));
            imagesDir = dirEnsurer.apply(new File(imagesDirPath));
            sessionsDir = dirEnsurer.apply(new File(imagesDir, strings[1]));
            previewsDir = dirEnsurer.apply(new File(imagesDir, strings[10]));
            thumbnailsDir = dirEnsurer.apply(new File(sessionsDir, strings[7]));
            // Remove any leftover temp directory
            File tmpDir = new File(imagesDir, strings[22]);
            if (tmpDir.exists()) tmpDir.delete();
            exportDir = new File(imagesDir, strings[27]);
            uploadsDir = new File(imagesDir, strings[23]);
        }).run();
    }

    //========= Accessors =========//

    public File getImagesDir() { return imagesDir; }

    public File getSessionsDir() { return sessionsDir; }

    public File getPreviewsDir() { return previewsDir; }

    public File getThumbnailsDir() { return thumbnailsDir; }

    public File getExportDir() { return exportDir; }

    public File getUploadsDir() { return uploadsDir; }

    //========= Business Methods =========//
    
    /**
     * Starts the cache scheduled scan/cleanup service.
     */
    public void scheduleCleanup() {
        scheduleDirCleanup();
        if (sessionTimeoutMins > 0) scheduleSessionCleanup();
    }

    private void scheduleDirCleanup() {
        logger.info(strings[11]);
        AppScope.getJanitor().scheduleAtFixedRate(() -> {
            logger.trace(strings[15]);
            cleanSessionDirs();
            logger.trace(strings[17]);
        }, 1, cleanupIntervalMins, TimeUnit.MINUTES);
    }

    private void scheduleSessionCleanup() {
        logger.info(strings[2]);
        AppScope.getJanitor().scheduleAtFixedRate(() -> {
            logger.trace(strings[25]);
            cleanExpiredSessions();
            logger.trace(strings[33]);
        }, 1, sessionTimeoutMins, TimeUnit.MINUTES);
    }

    private void cleanExpiredSessions() {
        try {
            HbUtil.doWork(session -> {
                // Return a list of sessions which are expired
                GregorianCalendar cutoffTime = (GregorianCalendar) Calendar.getInstance();
                cutoffTime.add(Calendar.MINUTE, -sessionTimeoutMins);
                for (WSession wSession : (List<WSession>) session.createQuery(strings[16])
                        .setTimestamp(strings[14], cutoffTime.getTime()).list())
                    try {
                        if (Thread.interrupted()) {
                            logger.warn(strings[8]);
                            break;
                        }
                        SessionDelegate.get().getSessionDir(wSession.getSessionId());
                        SessionDelegate.get().eraseWSession(wSession);
                    } catch (Exception e) {
                        logger.error(String.format(strings[24], wSession.getSessionId()));
                    }
            });
        } catch (Throwable e) {
            logger.error(strings[30], e);
        } finally {
            SafeMethods.invoke(PersistenceFacade::closeThreadSession);
        }
    }

    /**
     * Scans the session directories and removes those holding a cleanup marker file. Session directories without
     * a marker have their child thumbnail directories checked the same way. A directory that can't be deleted is
     * handed to the marker file creator.
     */
    private void cleanSessionDirs() {
        int nRemovedParents = 0;
        int nRemovedThumbDirs = 0;
        File[] sessionDirs = getSessionsDir().listFiles(file -> {
            if (EXCLUDED_DIR_NAME.equalsIgnoreCase(file.getName())) return false;
            if (!file.isDirectory()) return false;
            return true;
        });
        if (sessionDirs == null) return;

        for (File sessionDir : sessionDirs) {
            if (Thread.interrupted()) return;
            // First see if they had a marker file
            if (hasMarkerFile(sessionDir)) {
                // Make cheesy attempt to remove and log details if cleanup fails.
                logger.debug(strings[29], sessionDir.getAbsolutePath());
                if (FileUtils.deleteDir(sessionDir)) {
                    logger.debug(strings[37], sessionDir.getAbsolutePath());
                    nRemovedParents++;
                } else {
                    logger.debug(strings[3], sessionDir.getAbsolutePath());
                    new MarkerFileCreator().apply(sessionDir);
                }
                continue;
            }
            // Parent OK go clean up thumbs
            for (File thumbnailDir : sessionDir.listFiles(File::isDirectory)) {
                // First see if they had a marker file
                if (hasMarkerFile(thumbnailDir)) {
                    // Make cheesy attempt to remove and log details if cleanup fails.
                    logger.debug(strings[9], thumbnailDir.getAbsolutePath());
                    if (FileUtils.deleteDir(thumbnailDir)) {
                        logger.debug(strings[31], thumbnailDir.getAbsolutePath());
                        nRemovedThumbDirs++;
                    } else {
                        logger.debug(strings[26], thumbnailDir.getAbsolutePath());
                        new MarkerFileCreator().apply(thumbnailDir);
                    }
                }
            }
        }
        if (nRemovedParents + nRemovedThumbDirs > 0)
            logger.debug(strings[4], nRemovedParents, nRemovedThumbDirs);
    }

    private boolean hasMarkerFile(File dir) {
        return dir.listFiles(
                f -> f.isFile() && strings[18].equalsIgnoreCase(f.getName())
            ).length > 0;
    }

    //========= Mutable Members =========//

    /** The number of minutes to wait before applying cleanup functions */
    protected static int sessionTimeoutMins = 1;
    private static int cleanupIntervalMins = 1;

    private static final String[] strings;

    // Decodes the class's string table
    static {
        String[] decoded = new String[38];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0003';
        int pos = -1;
        decoding:
        while (true) {
            int seed = 87;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 104;
                            break;
                        case 1:
                            mask = 68;
                            break;
                        case 2:
                            mask = 24;
                            break;
                        case 3:
                            mask = 109;
                            break;
                        case 4:
                            mask = 3;
                            break;
                        case 5:
                            mask = 91;
                            break;
                        default:
                            mask = 57;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                String value = new String(chars).intern();
                decoded[count++] = value;
                pos += chunkLength;
                if (phase == 0) {
                    if (pos >= dataLength) {
                        break decoding;
                    }
                    chunkLength = data.charAt(pos);
                } else {
                    if (pos < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue decoding;
                    }
                    data = "";
                    dataLength = ""
                            .length();
                    chunkLength = 'S';
                    pos = -1;
                }
                seed = 14;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                phase = 0;
            }
        }
        strings = decoded;
    }

    public static final String EXCLUDED_DIR_NAME = strings[21];

    public static final String ROOT_DIR_NAME = strings[0];

    public static final String PREVIEWS_DIR_NAME = strings[20];

    public static final String UPLOADS_DIR_NAME = strings[5];

    public static final String SESSION_TIMEOUT_NOTICE = strings[12];

    public static final String CACHE_TEMP_PATH = strings[34];

    public static final String IMAGES_DIR = strings[6];

    public static final String UPLOADS_DIR_DIR_KEY = strings[28];

    public static final String LOG_DIR_NAME = strings[35];
}
