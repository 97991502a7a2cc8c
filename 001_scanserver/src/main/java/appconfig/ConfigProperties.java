/*
 * Gathers properties from configuration files into one shared Properties that callers read back.
 */
package appconfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ConfigProperties {
    private Properties allProperties = new Properties();

    /**
     * A missing file is silently skipped; across calls, later files override earlier keys.
     */
    public void loadConfigFileProperties(File file) throws IOException {
        if (!file.exists()) {
            return;
        }

        Properties properties = new Properties();

        try (FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            properties.load(bis);
            // Values are merged only after the whole file loads.
            properties.stringPropertyNames().forEach(s -> allProperties.setProperty(s, properties.getProperty(s)));
        }
    }

    public Properties getAllProperties() {
        return allProperties;
    }
}
