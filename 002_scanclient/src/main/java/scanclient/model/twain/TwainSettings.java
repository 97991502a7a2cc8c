package scanclient.model.twain;

/**
 * The names of the image steps that a scan profile's TWAIN settings list, applied in turn to
 * each scanned image.
 */
public class TwainSettings
{
    public static final String PROP_AUTOCROP = "autocrop";
    public static final String PROP_DESKEW = "deskew";
    public static final String PROP_BINARIZE = "binarize";
    public static final String PROP_AUTOCONTRAST = "autocontrast";
}
