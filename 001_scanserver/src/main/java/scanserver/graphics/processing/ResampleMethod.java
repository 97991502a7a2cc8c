package scanserver.graphics.processing;

/** How raster input is resampled; NONE keeps its resolution. */
public enum ResampleMethod {
    NONE
}
