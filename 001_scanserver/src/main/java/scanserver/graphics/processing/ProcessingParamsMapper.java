/*
 * Builds a ProcessingOptions from a loosely typed parameter map, taking each setting from the map
 * when its key is present and otherwise from a freshly built ProcessingParametersDTO or a fixed
 * constant. The map keys, match values and error prefixes all come from lookupStrings, which the
 * static initializer fills through decodeStrings before any method runs. The short map overload
 * passes a new ProcessingOptions to the long one, which fills the given options through chained
 * setters and returns them. convertToInternalFormat separately maps a Format to a FileType.
 */
package scanserver.graphics.processing;

import annotations.rendering.AnnRndrMode;

import com.miriria.itw.server.Format;
import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.NuanceOcrConfig;
import com.miriria.tc.model.object.OcrConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import scanclient.tc.model.JaxbUtil;
import scanclient.util.FileType;

import scanserver.AppScope;
import scanserver.graphics.GraphicsWorkerHandler;

public class ProcessingParamsMapper {

    /**
     * Each call starts from a new ProcessingOptions, so no settings carry over between calls.
     */
    public static ProcessingOptions map(final Map<String, Object> params, final FileType inputFileType) {
        return map(params, inputFileType, new ProcessingOptions());
    }

    /**
     * Values are cast directly, so a value of the wrong type raises ClassCastException, a null
     * unboxed to boolean or int raises NullPointerException, and an unknown enum name raises
     * IllegalArgumentException from valueOf.
     */
    public static ProcessingOptions map(final Map<String, Object> params, final FileType inputFileType, final ProcessingOptions defaultSettings) {
        // Used only as a source of defaults and never passed into the result.
        final ProcessingParametersDTO defaultOptions = new ProcessingParametersDTO();
        // Without the annotations parameter an empty list is used, so setAnnotations receives a
        // list on both paths.
        final List annotations = params.containsKey(lookupStrings[18]) ? JaxbUtil.iPageAnnotationsToAnnotations((List) params.get(lookupStrings[34])) : new ArrayList<>();

        // An explicit parameter wins, PDF input takes the DTO raster default, and any other file
        // type burns annotations, so TIF input with no parameter gives BURN.
        AnnRndrMode annotRenderMode;
        if (params.containsKey(lookupStrings[20])) {
            annotRenderMode = AnnRndrMode.valueOf(params.get(lookupStrings[38]).toString());
        } else if (inputFileType == FileType.PDF) {
            // The conversion goes by constant name, so both enums must share names or valueOf
            // throws.
            annotRenderMode = AnnRndrMode.valueOf(defaultOptions.output.pdf.raster.annotationsMode.name());
        } else {
            annotRenderMode = AnnRndrMode.BURN;
        }

        AnnRndrMode vectorRenderMode;
        if (params.containsKey(lookupStrings[5])) {
            vectorRenderMode = AnnRndrMode.valueOf(params.get(lookupStrings[6]).toString());
        } else {
            vectorRenderMode = AnnRndrMode.valueOf(defaultOptions.output.pdf.vector.annotationsMode.name());
        }

        final boolean addTextLayer = params.containsKey(lookupStrings[28]) ? (Boolean) params.get(lookupStrings[21]) : defaultOptions.output.pdf.raster.addTextLayer;
        final ProcessingParametersDTO.Output.Tif.ColorCompression colorCompression = params.containsKey(lookupStrings[14]) ? (ProcessingParametersDTO.Output.Tif.ColorCompression) params.get(lookupStrings[8]) : defaultOptions.output.tif.colorCompression;

        // OCR is set up only when the looked-up parameter matches lookupStrings[7] ignoring case;
        // otherwise ocrConfig stays null and is passed on as null.
        OcrConfig ocrConfig = null;
        // Fixed at null, so setOcrMetadataUuid always receives null from this method.
        final String ocrUuid = null;
        boolean keepExistingTextLayer;
        if (params.containsKey(lookupStrings[3]) && lookupStrings[7].equalsIgnoreCase(params.get(lookupStrings[4]).toString())) {
            ocrConfig = AppScope.getNuanceProperties().getDefaultConfiguration();
            if (params.containsKey(lookupStrings[22])) {
                ocrConfig.setSoftTimeout((Integer) params.get(lookupStrings[9]));
            }
            if (params.containsKey(lookupStrings[40])) {
                ocrConfig.setHardTimeout((Integer) params.get(lookupStrings[26]));
            }
            // The cast requires the default configuration to be a NuanceOcrConfig, otherwise
            // ClassCastException.
            if (params.containsKey(lookupStrings[30])) {
                ((NuanceOcrConfig) ocrConfig).setEngine(NuanceOcrConfig.NuanceOcrEngine.valueOf(params.get(lookupStrings[11]).toString()));
            }
            if (params.containsKey(lookupStrings[16])) {
                // Each name must match a NuanceOcrLanguage constant exactly, since valueOf is
                // case-sensitive.
                final List<String> ocrLanguages = (List<String>) params.get(lookupStrings[1]);
                ((NuanceOcrConfig) ocrConfig).setLanguages(ocrLanguages.stream().map(NuanceOcrConfig.NuanceOcrLanguage::valueOf).collect(Collectors.toList()));
            }
            if (params.containsKey(lookupStrings[12])) {
                ((NuanceOcrConfig) ocrConfig).setMode(NuanceOcrConfig.NuanceOcrLangMode.valueOf(params.get(lookupStrings[42]).toString()));
            }
        }
        // Computed whether or not OCR was configured.
        keepExistingTextLayer = params.containsKey(lookupStrings[15]) ? (Boolean) params.get(lookupStrings[24]) : defaultOptions.output.pdf.raster.textLayerOptions.useExistingForSearchablePdf;


        final PdfInputProcessing pdfInputProcessing;
        if (params.containsKey(lookupStrings[29])) {
            // Any present value other than lookupStrings[19], null included, gives NONE, because
            // equals on a null argument is false.
            if (lookupStrings[19].equals(params.get(lookupStrings[27]))) {
                pdfInputProcessing = PdfInputProcessing.RASTERIZE;
            } else {
                pdfInputProcessing = PdfInputProcessing.NONE;
            }
        } else {
            // With no parameter, only Rasterize.ALWAYS rasterizes and every other default gives
            // NONE.
            if(defaultOptions.input.pdf.rasterize == ProcessingParametersDTO.Input.Pdf.Rasterize.ALWAYS) {
                pdfInputProcessing = PdfInputProcessing.RASTERIZE;
            } else {
                pdfInputProcessing = PdfInputProcessing.NONE;
            }
        }
        final int rasterizeDpi = params.containsKey(lookupStrings[17]) ? (Integer) params.get(lookupStrings[37]) : defaultOptions.input.pdf.rasterizeOptions.dpi;
        final ColorReduceMode rasterizeColorMode = params.containsKey(lookupStrings[25]) ? convertColorReduceMode(params.get(lookupStrings[31]).toString()) : defaultOptions.input.pdf.rasterizeOptions.colorMode;
        ProcessingOptionsProxy.PdfInputOptions proxyPdfInputOptions = new ProcessingOptionsProxy.PdfInputOptions();
        proxyPdfInputOptions.inputProcessing = pdfInputProcessing;
        proxyPdfInputOptions.rasterizeColorMode = rasterizeColorMode;
        proxyPdfInputOptions.rasterizeDpi = rasterizeDpi;

        ProcessingOptionsProxy.RasterInputOptions proxyRasterInputOptions = new ProcessingOptionsProxy.RasterInputOptions();
        proxyRasterInputOptions.colorReduceMode = params.containsKey(lookupStrings[2]) ? convertColorReduceMode(params.get(lookupStrings[39]).toString()) : defaultOptions.input.raster.colorReduce;
        // Reading through Number accepts Integer and Double alike; the default comes from
        // GraphicsWorkerHandler rather than the DTO.
        proxyRasterInputOptions.defaultDpi = params.containsKey(lookupStrings[41]) ? ((Number)params.get(lookupStrings[23])).doubleValue() : GraphicsWorkerHandler.DEF_PDF_RENDER_DPI_FOR_OUTPUT;

        // The chain needs each setter to return the options object; the TIF compression is carried
        // across by constant name, so a name missing from Compression throws.
        return defaultSettings
                .setAnnotations(annotations)
                .setAnnotationsRenderMode(annotRenderMode)
                .setVectorOutputRenderMode(vectorRenderMode)
                .setAddTextLayer(addTextLayer)
                .setOcrConfig(ocrConfig)
                .setOcrMetadataUuid(ocrUuid)
                .setKeepOriginalSearchableTextLayer(keepExistingTextLayer)
                .setPdfInputOptions(proxyPdfInputOptions)
                .setRasterInputOptions(proxyRasterInputOptions)
                .setTifColorCompression(Compression.valueOf(colorCompression.name()));
    }

    /**
     * Upper-casing with Locale.ENGLISH keeps the result independent of the default locale, where a
     * Turkish locale would map a lower-case i to a dotted capital and break valueOf.
     */
    private static ColorReduceMode convertColorReduceMode(final String value) {
        return ColorReduceMode.valueOf(value.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Comparison ignores case; two entries give COLOR, one gives GRAY, two separate entries give
     * BINARY, and anything else, null included, throws with the lookupStrings[33] prefix followed
     * by the value.
     */
    private static ImageColorMode convertColorMode(final String value) {
        if (lookupStrings[35].equalsIgnoreCase(value) || lookupStrings[0].equalsIgnoreCase(value)) {
            return ImageColorMode.COLOR;
        } else if (lookupStrings[36].equalsIgnoreCase(value)) {
            return ImageColorMode.GRAY;
        } else if (lookupStrings[13].equalsIgnoreCase(value)) {
            return ImageColorMode.BINARY;
        } else if (lookupStrings[32].equalsIgnoreCase(value)) {
            return ImageColorMode.BINARY;
        } else {
            throw new RuntimeException(lookupStrings[33] + value);
        }
    }


    /**
     * Only PDF and TIF are mapped; any other Format throws with a message built from
     * lookupStrings[10] and the format name.
     */
    public static FileType convertToInternalFormat(final Format format) {
        switch (format) {
            case PDF: return FileType.PDF;
            case TIF: return FileType.TIF;
            default:
                throw new RuntimeException(lookupStrings[10] + format.name());
        }
    }

    /**
     * Filled once by the static initializer; every index used above must stay below its 43 slots.
     */
    private static final String[] lookupStrings;

    /**
     * Character k of a chunk is XORed with key ^ XOR_TABLE[k % 7], so the mask repeats every seven
     * characters.
     */
    private static final int[] XOR_TABLE = {108, 49, 106, 62, 36, 34, 15};

    /**
     * Decodes the length-prefixed chunks of {@code encoded} into {@code target}, starting at {@code index}.
     * The first chunk has {@code firstLength} characters; every following chunk is preceded by its length.
     *
     * @return the index after the last decoded string
     */
    private static int decodeStrings(final String encoded, final int firstLength, final int key, final String[] target, int index) {
        // Each pass decodes one chunk, stores it and advances; if the chunk ends the input it
        // returns, otherwise the next character gives the following chunk's length, e.g.
        // firstLength 4 reads characters 0 to 3, then a length char at 4 with value 3 selects
        // characters 5 to 7.
        int pos = 0;
        int chunkLength = firstLength;
        while (true) {
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (key ^ XOR_TABLE[k % 7]));
            }
            // Interning lets equal decoded strings share one instance.
            target[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= encoded.length()) {
                return index;
            }
            // The character's numeric value is the length, not a digit.
            chunkLength = encoded.charAt(pos);
            pos++;
        }
    }

    static {
        // Forty-three slots cover the highest index used, 42.
        String[] decoded = new String[43];
        int count = decodeStrings("", 4, 112, decoded, 0);
        // Starting at the count returned by the first call puts the two sources in consecutive
        // slots.
        decodeStrings("", 19, 39, decoded, count);
        lookupStrings = decoded;
    }
}
