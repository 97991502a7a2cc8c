package appconfig;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import com.miriria.tc.model.object.NuanceOcrConfig;

/** The Nuance OCR settings of the web-client server. */
public class NuanceProperties {
    private final Properties properties;
    private boolean nuanceAvailable;

    public NuanceProperties(Properties properties) {
        this.properties = properties;
    }

    /** The folder of the Nuance engine's binaries ("nuance.binaries.path", relative to the web app by default). */
    public Path getNuanceBinariesPath() {
        return Paths.get(properties.getProperty("nuance.binaries.path", "nuance"));
    }

    public boolean isNuanceAvailable() {
        return nuanceAvailable;
    }

    public void setNuanceAvailable(boolean nuanceAvailable) {
        this.nuanceAvailable = nuanceAvailable;
    }

    /** The OCR settings used where a request names none. */
    public NuanceOcrConfig getDefaultConfiguration() {
        return new NuanceOcrConfig();
    }
}
