package scanserver.graphics.processing;

/** What is done with PDF input: kept as it is, or rasterized. */
public enum PdfInputProcessing {
    NONE,
    RASTERIZE
}
