package scanclient.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

import daltetec.util.SafeMethods;

public final class UuidUtil {
    private static Logger logger = Logger.getLogger(UuidUtil.class);
    
    private UuidUtil() {}
    
    private static final ScanclientUuidGenerator uuidgen = new ScanclientUuidGenerator();
    
    /**
     * @return Newly generated UUID
     */
    public static String generateUuid() {
        return uuidgen.generateUuid();
    }

    /**
     * @param obj Entity to compare
     * @param o Object to compare with
     * @return True if both objects are UuidEntities and their UUIDs are equal
     */
    public static boolean uuidEntitiesEqual(UuidEntity obj, Object o) {
        if (obj == null || o == null)
            return false;
        if (obj == o)
            return true;
        if (! (o instanceof UuidEntity))
            return false;
        
        String mine = obj.getUuid();
        String other = ((UuidEntity)o).getUuid();
        return (mine != null && other != null && mine.equals(other));
    }

    /**
     * Reads the UUID from <code>file</code> or creates and saves the newly generated
     * UUID if the file does not exist.
     * @param file File to read/save UUID
     * @param key Key to use when reading/writing the UUID
     * @return UUID (loaded from file or newly generated)
     * @throws IOException
     */
    public static String readOrCreateAndSaveUuid(File file, String key) throws IOException {
        String uuid;
        if (file.exists()) {
            // Load the UUID from the properties file
            FileInputStream fs = new FileInputStream(file);
            try {
                Properties props = new Properties();
                props.load(fs);
                uuid = props.getProperty(key);
                logger.info("Read instance UUID=" + uuid);
            }
            finally {
                SafeMethods.close(fs);
            }
        }
        else {
            // File doesn't exist, regenerate and save to file
            uuid = UuidUtil.generateUuid();
            FileOutputStream fs = new FileOutputStream(file);
            try {
                Properties props = new Properties();
                props.setProperty(key, uuid);
                props.store(fs, "DO NOT DELETE OR IN ANY WAY MODIFY THIS FILE!!");
                logger.info(String.format("Instance UUID file %s not found, generated new UUID=%s and saved to file.", file.getAbsolutePath(), uuid));
            }
            finally {
                SafeMethods.close(fs);
            }
        }
        return uuid;
    }
    
}
