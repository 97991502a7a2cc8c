package daltetec.nuance;

import daltetec.nuancelib.NuanceException;
import daltetec.nuancelib.ReturnStatus;

/**
 * Stand-in for the Java binding of the Nuance OCR engine (a commercial native engine, not present
 * here). The engine is never loaded: it fails to start as it does without its libraries, so there
 * is nothing to recognize with and nothing to release.
 */
public final class Nuance {

    private Nuance() {
    }

    private static NuanceException unavailable() {
        return new NuanceException("Nuance OCR engine not available (stand-in)",
                new ReturnStatus(ReturnStatus.ReturnCode.RC_ENGINE_NOT_AVAILABLE, null));
    }

    /** Loads the engine. */
    public static void initialize() throws NuanceException {
        throw unavailable();
    }

    /**
     * Reads the text of each zone (x, y, width, height in pixels) of an image of that size, depth
     * and line stride, in the languages given by their engine ids.
     */
    public static String[] recognizeZones(byte[] pixels, int width, int height, int stride, int bpp, int[][] zones,
            int[] languageIds) throws NuanceException {
        throw unavailable();
    }

    /** Releases the engine's native resources. */
    public static void shutdown() {
    }
}
