package daltetec.model.release;

import java.util.List;

import scanclient.model.annotations.Annotation;

/**
 * The choices for writing page images: the file format, the compression and whether annotations
 * are burnt in.
 */
public class ImageOutputUtils {

    public enum TifCompression {
        NONE, LZW, FLATE_LOSSLESS, JPEG, JPEG2000, JPEG2000_LOSSLESS, CCITT_T_4, CCITT_T_6
    }

    public enum ImageFormat {
        TIFF, JPEG, JPEG2000, PDF, PDFA1b, PDFplusTEXT_TESSERACT, PDFplusTEXT_NUANCE, PDFplusTEXTPDFA_NUANCE, PNG, GIF, BMP
    }

    public enum AnnotationsOutput {
        BURN, NOBURN
    }

    /**
     * What is written about a page besides its image.
     */
    public interface PageInfoEx {
        double getDpiX();

        double getDpiY();

        String getTitle();

        boolean isEDoc();

        List<Annotation> getAnnotations();
    }
}
