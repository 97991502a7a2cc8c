/*
 * A tree of public fields whose defaults are set at construction: the format, input handling for
 * PDFs and rasters, and output options for PDF, TIFF, annotations and OCR. Every nested object is
 * created with its parent, so in a new instance only the annotations list is null.
 */
package scanserver.graphics.processing;

import com.miriria.itw.server.OCRConfiguration;
import com.miriria.tc.model.object.ColorReduceMode;

import java.util.List;

import annotations.rendering.AnnRndrMode;

import scanserver.graphics.GraphicsWorkerHandler;

/**
 * The processing parameters of an output document as the web client sends them; a new one holds the defaults,
 * which are those of {@link ProcessingOptions}.
 */
public class ProcessingParametersDTO {
    public enum Format { TIF, PDF }

    public Format format = Format.PDF;
    public Input input = new Input();
    public Output output = new Output();

    public static class Input {
        public Pdf pdf = new Pdf();
        public Raster raster = new Raster();

        public static class Pdf {
            public enum Rasterize { NEVER, ALWAYS }

            public Rasterize rasterize = Rasterize.NEVER;
            public RasterizeOptions rasterizeOptions = new RasterizeOptions();

            public static class RasterizeOptions {
                /**
                 * This dpi and the raster default dpi start at the same GraphicsWorkerHandler
                 * constant; the raster one is widened to double.
                 */
                public int dpi = GraphicsWorkerHandler.DEF_PDF_RENDER_DPI_FOR_OUTPUT;
                public ColorReduceMode colorMode = ColorReduceMode.NONE;
            }
        }

        public static class Raster {
            public ColorReduceMode colorReduce = ColorReduceMode.NONE;
            public double defDpi = GraphicsWorkerHandler.DEF_PDF_RENDER_DPI_FOR_OUTPUT;
        }
    }

    public static class Output {
        /** the page annotations (IPageAnnotation) to render */
        public List<?> annotations;
        public Pdf pdf = new Pdf();
        public Tif tif = new Tif();
        /**
         * Created here, so the output OCR settings of a new instance are not null, unlike
         * annotations.
         */
        public OCRConfiguration ocrConfiguration = new OCRConfiguration();

        public static class Pdf {
            public Raster raster = new Raster();
            public Vector vector = new Vector();

            public static class Raster {
                public AnnRndrMode annotationsMode = AnnRndrMode.NONE;
                /**
                 * Both text-layer flags start false in a new instance.
                 */
                public boolean addTextLayer = false;
                public TextLayerOptions textLayerOptions = new TextLayerOptions();

                public static class TextLayerOptions {
                    public boolean useExistingForSearchablePdf = false;
                }
            }

            public static class Vector {
                public AnnRndrMode annotationsMode = AnnRndrMode.NONE;
            }
        }

        public static class Tif {
            /** named as {@link Compression} */
            public enum ColorCompression { G4, JPEG }

            /**
             * The TIFF default is JPEG, while the format default at the top is PDF.
             */
            public ColorCompression colorCompression = ColorCompression.JPEG;
        }
    }
}
