package scanserver.graphics.processing;

/** The compression of a TIFF page: Group 4 (bitonal) or JPEG (grayscale and colour). */
public enum Compression {
    G4,
    JPEG
}
