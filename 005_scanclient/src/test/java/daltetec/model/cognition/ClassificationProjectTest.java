/*
 * Checks that deleting one training image removes its file and its thumbnail in the t subfolder.
 * Files whose names only share a prefix with it must be kept.
 */
package daltetec.model.cognition;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassificationProjectTest {
    @TempDir
    Path root;

    @Test
    void deletingATrainImageKeepsTheImagesWhoseNamesStartAlike() throws Exception {
        ClassificationProject project = new ClassificationProject(root.toFile());
        File base = project.getBaseDir();
        new File(base, "t").mkdir();
        // The scan10 names start with scan1, so these files survive only if deletion matches whole
        // names rather than prefixes.
        for (String name : new String[] { "scan1.png", "scan10.png", "t/scan1_thumb.png", "t/scan10_thumb.png" }) {
            Files.createFile(new File(base, name).toPath());
        }

        project.deleteTrainImageFiles(new VisualTrainImage(ImageRef.of("scan1.png")));

        assertFalse(new File(base, "scan1.png").exists());
        assertFalse(new File(base, "t/scan1_thumb.png").exists());
        assertTrue(new File(base, "scan10.png").exists());
        assertTrue(new File(base, "t/scan10_thumb.png").exists());
    }
}
