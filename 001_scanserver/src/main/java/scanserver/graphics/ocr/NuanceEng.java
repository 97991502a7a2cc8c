package scanserver.graphics.ocr;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.miriria.tc.model.object.NuanceOcrConfig;

import scanclient.model.ExtractionData;

import daltetec.graphics.NImage;
import daltetec.nuance.Nuance;
import daltetec.nuancelib.NuanceException;

/**
 * The Nuance OCR engine: where its native libraries stand, how JNA finds them, its start and the
 * reading of zones of an image.
 */
public class NuanceEng {

    private static final Logger logger = LogManager.getLogger(NuanceEng.class);
    private static final String JNA_LIB_PATH = "jna.library.path";
    private static volatile boolean initialized;

    /** Starts the engine; it stays off, with a warning, when it can't start. */
    public static synchronized void initializeNuanceOcr() {
        try {
            Nuance.initialize();
            initialized = true;
        } catch (NuanceException | RuntimeException e) {
            initialized = false;
            logger.warn("Nuance OCR engine not started", e);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The text of the whole image. */
    public ExtractionData getExtractionData(NImage image, NuanceOcrConfig config) throws NuanceException {
        Rectangle2D.Double all = new Rectangle2D.Double(0, 0, 1, 1);
        return getExtractionDataList(image, Collections.singletonList(all), config).get(0);
    }

    /** The text of each zone (relative to the image's size), in the zones' order; each result carries its zone. */
    public List<ExtractionData> getExtractionDataList(NImage image, List<Rectangle2D.Double> zones, NuanceOcrConfig config)
            throws NuanceException {
        int[][] pixelZones = new int[zones.size()][];
        for (int i = 0; i < pixelZones.length; i++) {
            Rectangle2D.Double z = zones.get(i);
            pixelZones[i] = new int[] { (int) (z.x * image.width), (int) (z.y * image.height),
                    (int) (z.width * image.width), (int) (z.height * image.height) };
        }
        ByteBuffer buffer = image.getByteBuffer();
        byte[] pixels = new byte[buffer.remaining()];
        buffer.get(pixels);
        String[] texts = Nuance.recognizeZones(pixels, image.width, image.height, image.stride, image.bpp, pixelZones,
                config.getLanguageCsdkIds());
        List<ExtractionData> result = new ArrayList<>(zones.size());
        for (int i = 0; i < zones.size(); i++) {
            ExtractionData data = new ExtractionData();
            data.setRect(zones.get(i));
            data.setValue(texts[i]);
            result.add(data);
        }
        return result;
    }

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
