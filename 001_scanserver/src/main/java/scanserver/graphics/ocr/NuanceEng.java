package scanserver.graphics.ocr;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;

/**
 * The Nuance OCR engine's native libraries: where they stand and how JNA finds them.
 */
public class NuanceEng {

    private static final String JNA_LIB_PATH = "jna.library.path";

    /**
     * The folder of the Nuance libraries: the given path, taken relative to the web app's folder
     * unless absolute, if it is a folder.
     */
    public static Optional<Path> locateNuanceLibPath(File webappDir, Path nuancePath) {
        if (nuancePath == null) {
            return Optional.empty();
        }
        Path path = nuancePath.isAbsolute() || webappDir == null ? nuancePath : webappDir.toPath().resolve(nuancePath);
        return Files.isDirectory(path) ? Optional.of(path.toAbsolutePath().normalize()) : Optional.empty();
    }

    /**
     * Puts the folder first on JNA's library path (after it, the path set before or else
     * java.library.path), once.
     */
    public static synchronized void setupJnaLibraryPathForNuance(Path libPath) {
        String dir = libPath.toAbsolutePath().toString();
        String current = System.getProperty(JNA_LIB_PATH);
        if (current == null) {
            current = System.getProperty("java.library.path", "");
        }
        if (Arrays.asList(current.split(File.pathSeparator)).contains(dir)) {
            return;
        }
        System.setProperty(JNA_LIB_PATH, current.isEmpty() ? dir : dir + File.pathSeparator + current);
    }
}
