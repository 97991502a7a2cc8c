/*
 * Fetches a set of HTML UI bundle archives at startup and tracks when all of them are ready
 * locally. init asks StaticResourcesManager for every archive asynchronously and shares one
 * callback and one counter across the requests. Each completed request runs resourceReady, which
 * copies the archive into a bundles subdirectory of the lib directory, records its path in
 * zipFilesMap and decrements the counter. The callback that brings the counter to zero creates the
 * singleton and sets the availability flag. getInstance, makeAvailable, init and that last step
 * all lock on the class object.
 */
package scanclient.jcef;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.util.StaticResourcesManager;

public class HtmlUIBundlesHandler {

    private final static Logger logger = Logger.getLogger(HtmlUIBundlesHandler.class);

    // messages and paths, stored encoded
    private static final String[] MESSAGES;

    static {
        // The table is filled once. The second decodeChunk call starts at the index returned by
        // the first, so its strings follow the first chunk's strings.
        String[] decoded = new String[17];
        int count = decodeChunk("", 'K', 16, decoded, 0);
        decodeChunk("", 'C', 190, decoded, count);
        MESSAGES = decoded;
    }

    public static final String HTML_UI_BUNDLE_FORM_DESIGNER = MESSAGES[4];

    private final static String HTML_UI_BUNDLES_REMOTE_FILES = MESSAGES[4];

    private final static String HTML_UI_BUNDLES_DIR = MESSAGES[8];

    /**
     * instance stays null until every requested archive has been copied, so a non-null value means
     * initialization has finished.
     */
    private static HtmlUIBundlesHandler instance;
    private static boolean available = false;

    /**
     * Maps each archive's file name to the absolute path of its copy in the bundles directory.
     * Entries are added by resourceReady.
     */
    private static Map<String,String> zipFilesMap = new HashMap<String,String>();

    /**
     * Decodes a sequence of length-prefixed strings; the first length is given,
     * each following one is the char right after the previous string.
     */
    private static int decodeChunk(String data, int firstLength, int key, String[] target, int index) {
        // Each character is XORed with key ^ mask, where the mask depends on the character's
        // position modulo 7. For example, at position 9 the mask is 34 (9 % 7 = 2), so with key 16
        // the character is XORed with 50. Each string is interned, and the next free target index
        // is returned.
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 164;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 172;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 202;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return index;
            }
            // If data has not been used up, the character after each string gives the length of
            // the next string.
            length = data.charAt(pos);
            pos++;
        }
    }

    /**
     * @param  libStoreDir the application "lib" directory where will be stored the zip bundles
     */
    public static void init(final File libStoreDir){
        synchronized (HtmlUIBundlesHandler.class){
            // Because instance is only set at the end, this early return happens only after a
            // completed initialization.
            if (instance != null){return;} //already initialized

            // If the directory can neither be found nor created, nothing is requested and the
            // class never becomes available.
            if (!(libStoreDir.exists() || libStoreDir.mkdirs())){
                logger.warn(MESSAGES[10]+libStoreDir+MESSAGES[3]);
                return;
            }
            final String[] zipRemotes = HTML_UI_BUNDLES_REMOTE_FILES.split("");
            // The counter starts at the number of archives, so only the last successful copy
            // triggers the singleton creation.
            final AtomicInteger remainingResources = new AtomicInteger(zipRemotes.length);
            logger.debug(String.format(MESSAGES[5],HTML_UI_BUNDLES_REMOTE_FILES)) ;
            StaticResourcesManager.IDone done = new StaticResourcesManager.IDone() {
                @Override
                public void done(final File loadsResourceFile, final boolean wasAlreadyDownloaded) {
                    resourceReady(loadsResourceFile,wasAlreadyDownloaded,libStoreDir,remainingResources);
                }
            };
            for(String zipRemote : zipRemotes){
                // A null Future is only logged. The counter is not decremented for it, so the
                // instance is not created in this run.
                final Future loadResourceAsync = StaticResourcesManager.getInstance().loadResourceAsync(getArchivePath(zipRemote),done);
                if (loadResourceAsync==null){
                    logger.warn(MESSAGES[13]+zipRemotes+MESSAGES[16]);
                }
            }
        }
    }

    private static void resourceReady(File loadsResourceFile, boolean wasAlreadyDownloaded,final File libStoreDir,final AtomicInteger remainingResources) {

        // A null file returns before the counter is decremented.
        if (loadsResourceFile == null){logger.warn(MESSAGES[0]); return;}

        logger.debug(String.format(MESSAGES[2],loadsResourceFile.getAbsolutePath(),wasAlreadyDownloaded)) ;

        File modelFile = new File(libStoreDir+File.separator+HTML_UI_BUNDLES_DIR);
        // mkdir creates a single level, which relies on init having already ensured that
        // libStoreDir exists.
        if (!modelFile.exists() && !modelFile.mkdir()){
            logger.warn(String.format(MESSAGES[15],modelFile.getAbsolutePath()));
            return;
        }
        
        try {
            File zipFile = new File(modelFile, loadsResourceFile.getName());
            logger.debug(String.format(MESSAGES[9],loadsResourceFile.getAbsolutePath(),zipFile.getAbsolutePath())) ;
            // The destination is overwritten if it exists, and passing true keeps the source's
            // last-modified time.
            FileUtils.copyFile(loadsResourceFile,zipFile,true);
            // Archives with the same file name share one key, so the later copy's path replaces
            // the earlier one.
            zipFilesMap.put(loadsResourceFile.getName(),zipFile.getAbsolutePath());
        } catch (IOException e) {
            logger.error(MESSAGES[12],e);
            return;
        }
        synchronized (HtmlUIBundlesHandler.class){
            try {
                // A copy failure returns before this point, so the counter reaches zero only if
                // every archive was copied.
                if (remainingResources.decrementAndGet()==0){
                    instance = new HtmlUIBundlesHandler();
                    logger.info(MESSAGES[11]);
                    makeAvailable();
                }
            } catch (Throwable throwable) {
                logger.error(MESSAGES[1],throwable);
            }
        }
    }

    public static boolean isAvailable() {return available;}

    /**
     * Returns an empty string when no name contains bundleFile. If several names match, the last
     * match in HashMap iteration order wins.
     */
    public static String getHtmlUIBundle(String bundleFile) {
        String result =  "";
        for (Map.Entry<String, String> entry : zipFilesMap.entrySet()) {
            if (entry.getKey().contains(bundleFile)) {
                result =  entry.getValue();
            }
        }
        return result;
    }

    public static void makeAvailable() {
        synchronized (HtmlUIBundlesHandler.class){
            // Without an instance, this only logs and leaves available false.
            if (instance == null){
                logger.debug(MESSAGES[7]);
            } else{
                available = true;
                logger.info(MESSAGES[7]);
            }
        }
    }

    public static HtmlUIBundlesHandler getInstance() {
        synchronized(HtmlUIBundlesHandler.class){
            if (instance == null){
                // Throws until the last archive has been copied.
                throw new RuntimeException(MESSAGES[6]);
            }
            return instance;
        }
    }

    private static String getArchivePath(String zipPath){
        // When local resources are used, the archive path is resolved under the canonical path of
        // a base directory taken from the table. If that resolution fails, the original path is
        // returned.
        if (!AppConfig.USE_LOCAL_RESOURCES){return zipPath;}
        try {
            logger.debug(zipPath);
            String shortZipPath = zipPath;
            String modifiedFilePath = new File(MESSAGES[14]).getCanonicalPath() + File.separator+shortZipPath;

            return modifiedFilePath;
        } catch (IOException e) {
            return zipPath;
        }
    }

    /**
     * Only resourceReady constructs the instance, once the counter reaches zero.
     */
    private HtmlUIBundlesHandler(){
        //private constructor for singleton creation
    }

}
