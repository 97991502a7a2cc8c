package daltetec.nuance;

/**
 * Stand-in for the Java binding of the Nuance OCR engine (a commercial native engine, not present
 * here). The engine is never loaded, so there is nothing to release.
 */
public final class Nuance {

    private Nuance() {
    }

    /** Releases the engine's native resources. */
    public static void shutdown() {
    }
}
