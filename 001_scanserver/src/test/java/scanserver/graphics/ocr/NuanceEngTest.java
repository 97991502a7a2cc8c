/*
 * Tests two static steps of NuanceEng. The first resolves a library folder given relative to the
 * web application folder. The second puts that folder at the front of the jna.library.path system
 * property. Because the property is global to the JVM, the test saves it first and afterwards
 * restores or clears it.
 */
package scanserver.graphics.ocr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Where the server looks for the Nuance libraries and how it hands them to JNA. */
class NuanceEngTest {

  @TempDir
  Path webapp;

  @Test
  void relativeLibraryFolderIsFoundInTheWebAppAndPutFirstOnJnaPathOnce() throws Exception {
    Path libs = Files.createDirectories(webapp.resolve("nuance"));
    // A folder that does not exist gives an empty Optional rather than an exception.
    assertFalse(NuanceEng.locateNuanceLibPath(webapp.toFile(), Paths.get("missing")).isPresent());
    Optional<Path> found = NuanceEng.locateNuanceLibPath(webapp.toFile(), Paths.get("nuance"));
    // The found path is absolute and normalized, so it is compared with the same form of the
    // created folder.
    assertEquals(libs.toAbsolutePath().normalize(), found.get());

    String before = System.getProperty("jna.library.path");
    System.setProperty("jna.library.path", "/opt/other");
    try {
      NuanceEng.setupJnaLibraryPathForNuance(found.get());
      // The second call leaves the property unchanged, so the folder appears once, ahead of the
      // existing /opt/other entry.
      NuanceEng.setupJnaLibraryPathForNuance(found.get());
      assertEquals(found.get() + File.pathSeparator + "/opt/other", System.getProperty("jna.library.path"));
    } finally {
      if (before == null) System.clearProperty("jna.library.path"); else System.setProperty("jna.library.path", before);
    }
  }
}
