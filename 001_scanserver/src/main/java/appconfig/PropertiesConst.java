package appconfig;

import java.io.File;
import java.io.IOException;

import scanserver.AppScope;

/**
 * Names of the web-client server's settings files, and their loading into the application scope.
 */
public final class PropertiesConst {
    /** the settings file of the web-client server, in its custom configuration folder */
    public static final String CONFIG_FILE_NAME = "config.properties";
    /** the developer's own settings, read after the others in a development environment */
    public static final String DEV_CONFIG_FILE_NAME = "config-dev.properties";

    private PropertiesConst() {
    }

    /**
     * Loads the settings files of the custom configuration folder into {@link AppScope#getConfigProperties()},
     * which the application, Nuance and database properties read; settings left empty take the application's defaults.
     */
    public static void initializeConfigProperties(boolean isDevEnv) throws IOException {
        File confDir = AppScope.getCustomConfigDirPath().toFile();
        ConfigProperties configProperties = AppScope.getConfigProperties();
        configProperties.loadConfigFileProperties(new File(confDir, CONFIG_FILE_NAME));
        if (isDevEnv) {
            configProperties.loadConfigFileProperties(new File(confDir, DEV_CONFIG_FILE_NAME));
        }
        AppProperties.addDefaultsTo(configProperties.getAllProperties());
    }
}
