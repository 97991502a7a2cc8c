/*
 * Runs the installer twice on one installation and checks that the CSV destination, supplied by a
 * plug-in class on the class path, is saved exactly once.
 */
package scanserver.released;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daltetec.model.release.CsvReleaseCommon;
import daltetec.model.release.DestinationHelper;
import daltetec.model.release.ReleaseDestination;

/** The installer saves the destinations of the plug-ins on its class path, once each. */
class ReleaseDestinationInstallerTest {

    /** A plug-in destination, found through META-INF/services. */
    public static class CsvDestination implements DestinationHelper {
        public String getName() {
            return "CSV";
        }

        public ReleaseDestination getDefinition() {
            // The plug-in's definition is the CSV destination, whose handler class the test
            // counts.
            return CsvReleaseCommon.createCsvReleaseDestination();
        }
    }

    @Test
    void aPluginsDestinationIsInstalledOnce(@TempDir File dir) throws Exception {
        ReleaseHome home = new ReleaseHome(dir);
        String[] args = { "-root", dir.getAbsolutePath() };
        // The second run finds the destination already saved; the count checks that it added no
        // second row.
        ReleaseDestinationInstaller.main(args);
        ReleaseDestinationInstaller.main(args);
        assertEquals("1", home.query("select count(*) from ReleaseDestination where releaseHandlerClass = ?",
                "scanserver.released.dests.CsvRelease").toString());
    }
}
