/*
 * Saves a valid configuration, then tries a save with a null user and checks that the second save
 * reports failure and leaves the stored server URL unchanged.
 */
package scanserver.importd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The daemon's importd.properties as the login settings save it.
 */
class MainConfigurationTest {
    @TempDir
    Path tmp;

    @Test
    void aFailedSaveKeepsTheFileBefore() throws Exception {
        File home = tmp.toFile();
        assertTrue(Main.saveConfiguration(home, "http://server/", "scan", "secret"));
        assertEquals("http://server/", Main.loadConfiguration(home).getProperty(Main.PROPERTY_SERVER_URL));

        // The null user makes the save fail, and the other URL must not reach the file.
        assertFalse(Main.saveConfiguration(home, "http://other/", null, "secret"));
        assertEquals("http://server/", Main.loadConfiguration(home).getProperty(Main.PROPERTY_SERVER_URL));
    }
}
