package scanserver.graphics.processing;

/** The unit of the resample amount. */
public enum ResampleMetric {
    DPI
}
