package scanserver.licensing;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.licensing.License;
import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.LicensingException;

/**
 * The licence of the server: the folder given at start holds {@value #CONFIG_FILE_NAME}, whose
 * {@value #CONFIG_PROP_LICENSE} names the licence file (a serialized, signed {@link License}). The
 * licence is checked against the root certificate each time it is read, and must not have expired.
 */
public final class Licensing {

    public static final String CONFIG_FILE_NAME = "licensing.properties";
    public static final String CONFIG_PROP_LICENSE = "license.file";

    private static final Logger logger = LogManager.getLogger("Licensing");
    private static volatile License license;

    private Licensing() {
    }

    /** Loads and checks the licence of the folder; the caller checks that its type is the one it needs. */
    public static synchronized void initialize(LicenseAttribute.LicenseType type, File licDir) throws LicensingException {
        Properties config = new Properties();
        File configFile = new File(licDir, CONFIG_FILE_NAME);
        try (InputStream in = new BufferedInputStream(new FileInputStream(configFile))) {
            config.load(in);
        } catch (IOException e) {
            throw new LicensingException("Licensing settings not readable: " + configFile, e);
        }
        String fileName = config.getProperty(CONFIG_PROP_LICENSE);
        if (fileName == null || fileName.trim().isEmpty())
            throw new LicensingException("No licence file named in " + configFile);
        File licFile = new File(licDir, fileName.trim());
        License loaded;
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(licFile)))) {
            loaded = (License) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new LicensingException("Licence not readable: " + licFile, e);
        }
        loaded.setFileName(licFile.getName());
        try {
            loaded.checkExpiration();
        } catch (RuntimeException e) {
            throw new LicensingException("Licence not valid: " + licFile, e);
        }
        license = loaded;
        logger.info("Licence {} loaded for {}", licFile.getName(), type);
    }

    /**
     * Sets up the token service of the loaded licence when it holds volume licences; the licence
     * must have been loaded from licDir by {@link #initialize}.
     */
    public static synchronized void initializeTokenServices(File licDir) throws LicensingException {
        if (license == null)
            throw new LicensingException("No licence loaded from " + licDir);
        if (TokenService.initialize(license) != null)
            logger.info("Token service started for the volume licences of {}", license.getFileName());
    }

    /** The loaded licence; fails when none was loaded. */
    public static License getLicense() {
        License loaded = license;
        if (loaded == null)
            throw new IllegalStateException("No licence loaded");
        return loaded;
    }
}
