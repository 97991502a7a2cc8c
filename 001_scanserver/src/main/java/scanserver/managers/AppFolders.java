package scanserver.managers;

import java.io.File;

/**
 * The web-client server's working folders beside its data folder: the batches that wait for their upload to the core service.
 */
public class AppFolders {
    /** the folder of the batches to upload, in the data folder */
    public static final String UPLOAD_DIR_NAME = "upload";

    private static final AppFolders instance = new AppFolders();

    public static AppFolders getInstance() {
        return instance;
    }

    public File getUploadFolder() {
        File dir = new File(ManagerRegistry.get().getDataDir(), UPLOAD_DIR_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new RuntimeException("Cannot create the upload folder " + dir.getAbsolutePath());
        }
        return dir;
    }
}
