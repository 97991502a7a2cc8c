package scanserver.managers;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanserver.AppScope;

/**
 * The web-client server's managers and the folders they keep their data in: the image cache with its session
 * folders, and the data folder of the server's own H2 databases, beside the images folder.
 */
public class ManagerRegistry {
    /** the data folder, in the images folder of the application properties */
    public static final String DATA_DIR_NAME = "data";
    /** the web-client server's database, in the data folder */
    public static final String H2_DATABASE_FILE_NAME = "service-html.mv.db";

    static final Logger logger = LogManager.getLogger(ManagerRegistry.class);

    private static volatile ManagerRegistry instance;

    private final File dataDir;

    protected ManagerRegistry() {
        dataDir = new File(AppScope.getAppProperties().getImagesDirPath(), DATA_DIR_NAME);
        if (!dataDir.isDirectory() && !dataDir.mkdirs()) {
            throw new RuntimeException("Cannot create the data folder " + dataDir.getAbsolutePath());
        }
    }

    public static ManagerRegistry getInstance() {
        ManagerRegistry result = instance;
        if (result == null) {
            synchronized (ManagerRegistry.class) {
                result = instance;
                if (result == null) {
                    instance = result = new ManagerRegistry();
                }
            }
        }
        return result;
    }

    public static ManagerRegistry get() {
        return getInstance();
    }

    /** Starts the managers' scheduled work: the image cache's cleanup. */
    public void start() {
        ImageCacheManager.getInstance().scheduleCleanup();
    }

    /** The upload state of the client-server environment; null in the others. */
    public static NodeStateManager getNodeStateManager() {
        return NodeStateManager.getInstance();
    }

    /** One poll of the managers' state: the upload state follows the database ({@link PollTask}). */
    void poll() {
        NodeStateManager nodeStateManager = getNodeStateManager();
        if (nodeStateManager != null) {
            nodeStateManager.refresh();
        }
    }

    public File getDataDir() {
        return dataDir;
    }

    public File getH2DatabaseFile() {
        return new File(dataDir, H2_DATABASE_FILE_NAME);
    }

    public File getSessionsDir() {
        return ImageCacheManager.getInstance().getSessionsDir();
    }
}
