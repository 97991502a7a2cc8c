/*
 * Translates an external ProcessingParametersDTO into ProcessingOptions and converts between
 * external and internal OCR and file format types. map reads annotations, render modes, text layer
 * and OCR settings, TIF compression, and PDF and raster input settings from the DTO and applies
 * them through the setter chain of a new or caller-supplied ProcessingOptions. Enum values cross
 * between DTO and internal types by constant name, so both sides must declare matching names. The
 * format converters throw a RuntimeException built from a prefix in the messages table and the
 * offending constant's name.
 */
package scanserver.graphics.processing;

import annotations.rendering.AnnRndrMode;

import com.miriria.itw.server.OCRConfiguration;
import com.miriria.tc.model.object.NuanceOcrConfig;
import com.miriria.tc.model.object.OcrConfig;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.annotations.Annotation;
import scanclient.tc.model.JaxbUtil;
import scanclient.util.FileType;

import daltetec.model.release.TesseractOcrConfig;

public class ProcessingParamsDTOMapper {


  /**
   * Starts from a new ProcessingOptions, so every value the two-argument map does not set keeps
   * what a new instance holds.
   */
  public static ProcessingOptions map(ProcessingParametersDTO dtoOptions) {

    ProcessingOptions options = new ProcessingOptions();
    return map(dtoOptions, options);
  }

  /**
   * Reads output.pdf.raster, output.pdf.vector, output.tif, output.ocrConfiguration, input.pdf and
   * input.raster unconditionally, even for TIF output, so each of those sections must be non-null
   * or a NullPointerException is thrown. Returns the result of the setter chain begun on
   * existingOptions.
   */
  public static ProcessingOptions map(ProcessingParametersDTO dtoOptions, ProcessingOptions existingOptions) {

    List<Annotation> annotations = dtoOptions.output.annotations != null
            ? JaxbUtil.iPageAnnotationsToAnnotations(dtoOptions.output.annotations)
            : new ArrayList<>();

    // Only PDF output takes the DTO raster annotations mode, converted by name; any other format
    // burns annotations in. valueOf throws IllegalArgumentException if the name has no AnnRndrMode
    // counterpart.
    AnnRndrMode outputAnnotationRenderMode = (dtoOptions.format == ProcessingParametersDTO.Format.PDF)
            ? AnnRndrMode.valueOf(dtoOptions.output.pdf.raster.annotationsMode.name())
            : AnnRndrMode.BURN;

    boolean addTextLayer = dtoOptions.output.pdf.raster.addTextLayer;
    OcrConfig ocrConfig = null;
    // Always converted, so output.ocrConfiguration must be non-null even when addTextLayer is
    // false.
    ocrConfig = convertFromExternal(dtoOptions.output.ocrConfiguration);
    String existingOcrMetadataUuid = null;
    boolean keepOriginalTextLayer = dtoOptions.output.pdf.raster.textLayerOptions.useExistingForSearchablePdf;

    ProcessingOptionsProxy.CompressionOptions compressionOptions = new ProcessingOptionsProxy.CompressionOptions();

    // Only the ALWAYS setting rasterizes; every other value leaves PDF input unprocessed.
    PdfInputProcessing inputProcessing = (dtoOptions.input.pdf.rasterize == ProcessingParametersDTO.Input.Pdf.Rasterize.ALWAYS) ? PdfInputProcessing.RASTERIZE : PdfInputProcessing.NONE;
    int rasterizeDpi = dtoOptions.input.pdf.rasterizeOptions.dpi;
    ProcessingOptionsProxy.PdfInputOptions pdfOptions = new ProcessingOptionsProxy.PdfInputOptions();
    pdfOptions.setInputProcessing(inputProcessing);
    pdfOptions.setRasterizeColorMode(dtoOptions.input.pdf.rasterizeOptions.colorMode);
    pdfOptions.setRasterizeDpi(rasterizeDpi);

    ProcessingOptionsProxy.RasterInputOptions rasterInputOptions = new ProcessingOptionsProxy.RasterInputOptions();
    rasterInputOptions.setColorReduceMode(dtoOptions.input.raster.colorReduce);
    // Clamps the DTO default DPI to the range 10 to 2400: 5000 becomes 2400, 3 becomes 10, and 300
    // stays 300.
    rasterInputOptions.setDefaultDpi(Math.max(Math.min(dtoOptions.input.raster.defDpi, 2400), 10));

    return existingOptions
            .setAnnotations(annotations)
            .setAnnotationsRenderMode(outputAnnotationRenderMode)
            .setVectorOutputRenderMode(AnnRndrMode.valueOf(dtoOptions.output.pdf.vector.annotationsMode.name()))
            .setAddTextLayer(addTextLayer)
            .setOcrConfig(ocrConfig)
            .setOcrMetadataUuid(existingOcrMetadataUuid)
            .setKeepOriginalSearchableTextLayer(keepOriginalTextLayer)

            .setTifColorCompression(Compression.valueOf(dtoOptions.output.tif.colorCompression.name()))
            .setPdfInputOptions(pdfOptions)
            .setRasterInputOptions(rasterInputOptions);
  }

  /**
   * When the engine is NUANCE, builds a NuanceOcrConfig with engine, languages and mode from
   * nuanceConfiguration; any other engine yields a TesseractOcrConfig carrying only the timeouts,
   * which both kinds receive. A null cfg, or a null nuanceConfiguration with NUANCE, throws
   * NullPointerException.
   */
  public static OcrConfig convertFromExternal(OCRConfiguration cfg) {
    OcrConfig ocrConfig = (cfg.engine == OCRConfiguration.Engine.NUANCE) ? new NuanceOcrConfig() : new TesseractOcrConfig();

    if (cfg.engine == OCRConfiguration.Engine.NUANCE) {
      NuanceOcrConfig nuanceConfig = (NuanceOcrConfig) ocrConfig;
      nuanceConfig.setEngine(cfg.nuanceConfiguration.nuanceEngine);
      nuanceConfig.setLanguages(cfg.nuanceConfiguration.languages);
      nuanceConfig.setMode(cfg.nuanceConfiguration.mode);
    }
    ocrConfig.setSoftTimeout(cfg.softTimeout);
    ocrConfig.setHardTimeout(cfg.hardTimeout);

    return ocrConfig;
  }

  /**
   * Exception message prefixes for the two format converters, filled once by the static
   * initializer: index 0 serves FileType values, index 1 serves DTO formats.
   */
  private static final String[] messages;

  // Decodes the message table from the packed string at class initialization.
  static {
    String[] decoded = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '-';
    int offset = -1;
    outer:
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int charCount = chars.length;
      int pos = 0;
      while (true) {
        if (charCount <= pos) {
          decoded[count++] = new String(chars).intern();
          if ((offset += chunkLength) < packedLength) {
            chunkLength = packed.charAt(offset);
            break;
          }
          break outer;
        }
        int key;
        switch (pos % 7) {
          case 0:
            key = 66;
            break;
          case 1:
            key = 124;
            break;
          case 2:
            key = 101;
            break;
          case 3:
            key = 17;
            break;
          case 4:
            key = 62;
            break;
          case 5:
            key = 69;
            break;
          default:
            key = 103;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (84 ^ key));
        pos++;
      }
    }

    messages = decoded;
  }

  /**
   * Maps PDF and TIF to the matching DTO format; any other FileType throws RuntimeException with
   * messages[0] followed by the constant name, and a null format throws NullPointerException from
   * the switch.
   */
  public static ProcessingParametersDTO.Format convertFromExternal(FileType format) {
    switch (format) {
      case PDF:
        return ProcessingParametersDTO.Format.PDF;
      case TIF:
        return ProcessingParametersDTO.Format.TIF;
      default:
        throw new RuntimeException(messages[0] + format.name());
    }
  }

  /**
   * Reverse of the FileType converter for PDF and TIF; a DTO format outside those two throws
   * RuntimeException with messages[1] followed by the constant name.
   */
  public static FileType convertToInternalFormat(ProcessingParametersDTO.Format format) {
    switch (format) {
      case PDF:
        return FileType.PDF;
      case TIF:
        return FileType.TIF;
      default:
        throw new RuntimeException(messages[1] + format.name());
    }
  }
}
