/*
 * Holds the settings a file-processing run uses for image, PDF and raster input: the annotations
 * and how they are rendered, TIFF color compression, raster and PDF input options, text-layer
 * flags and OCR configuration. The public with* methods return a modified clone and leave the
 * receiver unchanged, while the package-private setters change the instance in place and return it
 * for chaining. Derived queries combine these fields: the annotation filters separate redactions
 * from the rest, requiresTransform decides whether the input can pass through untouched, and
 * getPdfRasterizeDpi replaces an out-of-range DPI with a configured fallback. clone copies the
 * annotation list and the nested option and OCR objects, and equals and hashCode both cover all
 * twelve instance fields.
 */
package scanserver.graphics.processing;

import annotations.rendering.AnnRndrMode;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.IPageAnnotation;
import com.miriria.tc.model.object.OcrConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.comm.ConfigConst;
import scanclient.model.annotations.Annotation;
import scanclient.tc.model.JaxbUtil;
import scanclient.tc.model.objectimpl.TCContext;

import daltetec.model.RuntimeEnv;
import daltetec.util.Errors;
import daltetec.util.Throwing;

import scanserver.graphics.GraphicsWorkerHandler;

/**
 * Opciones de Imagen, Pdf y Raster para el procesador de archivos.
 */
public class ProcessingOptions implements ProcessingOptionsProxy, Cloneable {

   private static final String[] strings;

   // Cadenas codificadas: cada tramo va precedido de su longitud (la del primero es 'I') y se descifra con XOR.
   static {
      String encoded = "";
      String[] decoded = new String[2];
      int count = 0;
      int length = encoded.length();
      int chunkLength = 'I';
      int pos = 0;
      while (true) {
         char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
         for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
               case 0:
                  key = 64;
                  break;
               case 1:
                  key = 88;
                  break;
               case 2:
                  key = 60;
                  break;
               case 3:
                  key = 74;
                  break;
               case 4:
                  key = 32;
                  break;
               case 5:
                  key = 22;
                  break;
               default:
                  key = 26;
                  break;
            }
            chars[i] = (char) (chars[i] ^ (88 ^ key));
         }
         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos >= length) {
            break;
         }
         chunkLength = encoded.charAt(pos);
         pos++;
      }
      strings = decoded;
   }

   private static final Logger logger = LogManager.getLogger(ProcessingOptions.class);

   /**
    * Valor por defecto para mantener las anotaciones existentes en Pdf.
    */
   private static final boolean PDF_KEEP_EXISTING_ANNOTS = true;
   /**
    * Valor por defecto para mantener la capa de texto original en Pdf.
    */
   public static final boolean PDF_KEEP_ORIG_TEXTLAYER = true;
   private static final boolean PDF_ADD_TEXTLAYER = false;
   
   /**
    * Fallback DPI read once at class load, with
    * GraphicsWorkerHandler.DEF_PDF_RENDER_DPI_FOR_OUTPUT passed as the default. It uses strings,
    * so it must stay textually after the static block that fills that array, because static
    * initializers run in source order.
    */
   private static int DEFAULT_DPI = ConfigConst.getIntegerProperty(strings[1], GraphicsWorkerHandler.DEF_PDF_RENDER_DPI_FOR_OUTPUT);
   
   /**
    * Starts as the shared immutable empty list, so code must not add to it in place; clone
    * replaces it with a fresh ArrayList in every copy.
    */
   private List<Annotation> annotations = Collections.EMPTY_LIST;
   private AnnRndrMode annotationsRenderMode = AnnRndrMode.NONE;
   private AnnRndrMode vectorOutputRenderMode = AnnRndrMode.NONE;
   /**
    * Zero until a caller sets a scale; nothing in this class checks or applies the value.
    */
   private float annotationsScale = 0.f;
   private Compression tifColorCompression = Compression.JPEG;
   
   /** Options for the raster input. */
   private RasterInputOptions rasterInputOptions = new RasterInputOptions();
   /** Options for the Pdf input. */
   private PdfInputOptions pdfInputOptions = new PdfInputOptions();

   /** Cuando la entrada es un pdf, indica si se mantienen las anotaciones existentes. */
   private boolean keepExistingNativeAnnotations = PDF_KEEP_EXISTING_ANNOTS;

   /**
    * Indica si se añade una capa de texto.
    */
   private boolean addTextLayer = PDF_ADD_TEXTLAYER;

   /**
    * Indica si se mantiene la capa de texto buscable original.
    */
   private boolean keepOriginalSearchableTextLayer = PDF_KEEP_ORIG_TEXTLAYER;
   
   /**
    * La configuración del OCR; nula por defecto.
    */
   private OcrConfig ocrConfig = null;
   /** Uuid de metadata de OCR, si lo hay. */
   private String ocrMetadataUuid = null;

   /**
    * Every field keeps its declared default: no annotations, render modes NONE, JPEG TIFF
    * compression, fresh input options, existing annotations and original text layer kept, no added
    * text layer and no OCR configuration.
    */
   public ProcessingOptions() {
      super();
   }

   //***************************************************************************
   /* PROCESSING OPTION PROXY */
   
   public ProcessingOptions withAnnotationsRenderMode(AnnRndrMode annotationsRenderMode) {
      // Copy-on-write: the clone carries the change and this instance is left as it was, so
      // options shared between callers stay stable.
      ProcessingOptions options = clone();
      options.annotationsRenderMode = annotationsRenderMode;
      return options;
   }
   public ProcessingOptions withAnnotations(List<Annotation> annotations) {
      // The clone keeps the caller's list reference rather than the copy made by clone, so later
      // changes to that list show through the returned options.
      ProcessingOptions options = clone();
      options.setAnnotations(annotations);
      return options;
   }
   public ProcessingOptions withAnnotationsScale(float annotationsScale) {
      ProcessingOptions options = clone();
      options.setAnnotationsScale(annotationsScale);
      return options;
   }
   public ProcessingOptions withTifColorCompression(Compression compression) {
      ProcessingOptions options = clone();
      options.setTifColorCompression(compression);
      return options;
   }
   public ProcessingOptions withOcrConfig(OcrConfig ocrConfig) {
      ProcessingOptions options = clone();
      options.setOcrConfig(ocrConfig);
      return options;
   }
   
   // SETTERS
   
   ProcessingOptions setAnnotations(List<Annotation> annotations) {
      // Stores the reference as given, including null; hasAnnotations treats null as no
      // annotations.
      this.annotations = annotations;
      return this;
   }
   ProcessingOptions setAnnotationsRenderMode(AnnRndrMode annotationsRenderMode) {
      this.annotationsRenderMode = annotationsRenderMode;
      return this;
   }
   /**
    * Unlike the other setters this one is public, so code outside the package can change the
    * vector render mode on a shared instance in place.
    */
   public ProcessingOptions setVectorOutputRenderMode(AnnRndrMode vectorOutputRenderMode) {
      this.vectorOutputRenderMode = vectorOutputRenderMode;
      return this;
   }
   ProcessingOptions setAnnotationsScale(float annotationsScale) {
      this.annotationsScale = annotationsScale;
      return this;
   }
   ProcessingOptions setTifColorCompression(Compression tifColorCompression) {
      this.tifColorCompression = tifColorCompression;
      return this;
   }
   ProcessingOptions setRasterInputOptions(RasterInputOptions rasterInputOptions) {
      this.rasterInputOptions = rasterInputOptions;
      return this;
   }
   ProcessingOptions setPdfInputOptions(PdfInputOptions pdfInputOptions) {
      this.pdfInputOptions = pdfInputOptions;
      return this;
   }
   ProcessingOptions setKeepExistingNativeAnnotations(boolean keepExistingNativeAnnotations) {
      this.keepExistingNativeAnnotations = keepExistingNativeAnnotations;
      return this;
   }
   ProcessingOptions setAddTextLayer(boolean addTextLayer) {
      this.addTextLayer = addTextLayer;
      return this;
   }
   ProcessingOptions setKeepOriginalSearchableTextLayer(boolean keepOriginalSearchableTextLayer) {
      this.keepOriginalSearchableTextLayer = keepOriginalSearchableTextLayer;
      return this;
   }
   ProcessingOptions setOcrConfig(OcrConfig ocrConfig) {
      this.ocrConfig = ocrConfig;
      return this;
   }
   ProcessingOptions setOcrMetadataUuid(String ocrMetadataUuid) {
      this.ocrMetadataUuid = ocrMetadataUuid;
      return this;
   }
   
   // GETTERS
   
   @Override
   public List<Annotation> getAnnotations() {
      return annotations;
   }
   @Override
   public AnnRndrMode getAnnotationsRenderMode() {
      return annotationsRenderMode;
   }
   @Override
   public float getAnnotationsScale() {
      return annotationsScale;
   }
   @Override
   public Compression getTifColorCompression() {
      return tifColorCompression;
   }
   @Override
   public PdfInputOptions getPdfInputOptions() {
      return pdfInputOptions;
   }
   @Override
   public RasterInputOptions getRasterInputOptions() {
      return rasterInputOptions;
   }
   @Override
   public boolean keepExistingNativeAnnotations() {
      return keepExistingNativeAnnotations;
   }
   @Override
   public boolean isAddTextLayer() {
      return addTextLayer;
   }
   @Override
   public OcrConfig getOcrConfig() {
      return ocrConfig;
   }
   @Override
   public String getOcrMetadataUuid() {
      return ocrMetadataUuid;
   }
   @Override
   public boolean keepOriginalSearchableTextLayer() {
      return keepOriginalSearchableTextLayer;
   }
   //***************************************************************************

   public List<IPageAnnotation> getIPageAnnotations() {
      // Builds a new converted list on every call with a fresh read-only context, so each
      // redaction query below repeats the whole conversion.
      List<IPageAnnotation> list = JaxbUtil.annotationsToIPageAnnotations(new TCContext.TCROContext(RuntimeEnv.htmlservice), getAnnotations(), null);
      return list;
   }
   @Override
   public AnnRndrMode getVectorOutputRenderMode() {
      return vectorOutputRenderMode;
   }
   
   public List<Annotation> getRedactionAnnotationsIntern() {
      // The two Intern filters work on the raw Annotation objects through isRedaction and each
      // returns a new list. Unlike hasAnnotations they stream over getAnnotations() directly, so
      // they need a non-null list.
      return getAnnotations().stream().filter(annotation -> annotation.isRedaction()).collect(Collectors.toList());
   }
   public List<Annotation> getNonRedactionAnnotationsIntern() {
      return getAnnotations().stream().filter(annotation -> !annotation.isRedaction()).collect(Collectors.toList());
   }
   
   public boolean hasAnnotations() {
      // Null and empty lists both count as having no annotations.
      if(getAnnotations() == null)
         return false;
      if(getAnnotations().isEmpty())
         return false;
      return true;
   }
   public boolean hasRedactionAnnotations() {
      // Redaction is decided by the PROPERTY_REDACTION property of the converted annotations, not
      // by Annotation.isRedaction as in the Intern filters.
      return getIPageAnnotations().stream().anyMatch(annotation -> annotation.getProperty(IPageAnnotation.PROPERTY_REDACTION));
   }
   public List<IPageAnnotation> getRedactionIPageAnnotations() {
      return getIPageAnnotations().stream().filter(annotation -> annotation.getProperty(IPageAnnotation.PROPERTY_REDACTION)).collect(Collectors.toList());
   }
   public List<IPageAnnotation> getNonRedactionIPageAnnotations() {
      return getIPageAnnotations().stream().filter(annotation -> !annotation.getProperty(IPageAnnotation.PROPERTY_REDACTION)).collect(Collectors.toList());
   }
   
   public boolean isAnnotNone() {
      return getAnnotationsRenderMode() == AnnRndrMode.NONE;
   }
   public boolean isAnnotBurn() {
      return getAnnotationsRenderMode() == AnnRndrMode.BURN;
   }
   public boolean isAnnotDefault() {
      return getAnnotationsRenderMode() == AnnRndrMode.DEFAULT;
   }
   /**
    * Burning needs at least one annotation and a render mode of BURN or DEFAULT. For example, two
    * annotations with DEFAULT give true, the same two with NONE give false, and an empty list
    * gives false whatever the mode.
    */
   public boolean isBurnAnnotationsOnRaster() {
      if( !hasAnnotations() ) {
         return false;
      }
      if( isAnnotBurn() ) {
         return true;
      }
      else if( isAnnotDefault() ) {
         return true;
      }
      return false;
   }
   
   /**
    * For raster input a transform is needed when any resample method other than NONE is set, or
    * when a color reduction other than NONE is set, with null counting as NONE. For PDF input only
    * RASTERIZE counts; any other processing mode falls through to false.
    */
   private boolean requireResampleColorChangeOrRasterize( boolean isRasterInput ) {
      if(isRasterInput) {
         ProcessingOptionsProxy.RasterInputOptions rasterOpts = getRasterInputOptions();
         // hay que resamplear?
         if(rasterOpts.resampleMethod != ResampleMethod.NONE) {
            return true;
         }
         // Hay que cambiar el color?
         if(rasterOpts.colorReduceMode == null
            || rasterOpts.colorReduceMode == ColorReduceMode.NONE) {
            return false;
         }
         else {
            return true;
         }
      }
      else {
         ProcessingOptionsProxy.PdfInputOptions pdfOpts = getPdfInputOptions();
         // Hay que rasterizar?
         if(pdfOpts.inputProcessing == PdfInputProcessing.RASTERIZE) {
            return true;
         }
      }
      return false;
   }
   
   /**
    * Indica si alguna opción requiere transformar el documento: anotaciones, resample, conversión de color,
    * rasterizado, capas de texto...
    */
   public boolean requiresTransform(boolean isRasterInput, boolean isOcrOnly) {
      // Both branches below are reached only when there are no annotations and no resample, color
      // change or rasterizing.
      if( ! this.hasAnnotations() 
       && ! requireResampleColorChangeOrRasterize(isRasterInput)
       ) {
         // OCR-only runs then skip the transform even if the text-layer flags would otherwise ask
         // for one.
         if(isOcrOnly) {
            // El caso de solo OCR no requiere transformación
            return false;
         }
         // Otherwise the document passes through only if every PDF flag is at its default. With
         // the defaults (keep native annotations true, add text layer false, keep original text
         // layer true) the result is false; turning on addTextLayer alone makes it true.
         if( keepExistingNativeAnnotations()
          && ! isAddTextLayer()
          && keepOriginalSearchableTextLayer() ) {
            return false;
         }
      }
      return true;
   }
      
   //***************************************************************************
   // PDF
   
   public boolean isRasterizePdfPages() {
      return getPdfInputOptions().inputProcessing == PdfInputProcessing.RASTERIZE;
   }
   
   public int getPdfRasterizeDpi() {
      // Accepts 1 to 2400 inclusive. For example, 300 is returned as is, while 0 or 3000 log a
      // warning with the rejected value and the fallback and return DEFAULT_DPI.
      int dpi = getPdfInputOptions().rasterizeDpi;
      if (dpi < 1 || dpi > 2400) {
         logger.warn(String.format(strings[0], dpi, DEFAULT_DPI));
         dpi = DEFAULT_DPI;
      }
      return dpi;
   }

   public ColorReduceMode getPdfRasterizeColorMode() {
      // Passed through unchecked and may be null; no fallback is applied here.
      return getPdfInputOptions().rasterizeColorMode;
   }
      
   //***************************************************************************
   
   @Override
   protected ProcessingOptions clone() {
      // super.clone() runs inside a Throwing.Supplier handed to Errors.rethrow(), so this override
      // declares no checked exception.
      return Errors.rethrow().wrap((Throwing.Supplier<ProcessingOptions>) () -> {
         ProcessingOptions that = (ProcessingOptions) super.clone();
         // A null list becomes an empty ArrayList, so a clone always holds a non-null, mutable
         // list of its own; the Annotation elements themselves are shared.
         that.annotations = (annotations == null)?new ArrayList<>():new ArrayList<>(annotations);
         if (rasterInputOptions != null) {
            // Nested options and the OCR configuration are cloned so that changes to a copy do not
            // reach the original; enum fields and the metadata uuid string are shared.
            that.rasterInputOptions = (RasterInputOptions) rasterInputOptions.clone();
         }
         if (pdfInputOptions != null) {
            that.pdfInputOptions = (PdfInputOptions) pdfInputOptions.clone();
         }
         if (ocrConfig != null) {
            that.ocrConfig = ocrConfig.clone();
         }
         return that;
      }).get();
   }
   
   @Override
   public int hashCode() {
      // Hashes the same twelve fields equals compares, so equal instances get equal hashes. The
      // float goes through floatToIntBits, matching equals, which means 0.0f and -0.0f differ and
      // NaN matches NaN.
      int hash = 5;
      hash = 67 * hash + Objects.hashCode(this.annotations);
      hash = 67 * hash + Objects.hashCode(this.annotationsRenderMode);
      hash = 67 * hash + Objects.hashCode(this.vectorOutputRenderMode);
      hash = 67 * hash + Float.floatToIntBits(this.annotationsScale);
      hash = 67 * hash + Objects.hashCode(this.tifColorCompression);
      hash = 67 * hash + Objects.hashCode(this.rasterInputOptions);
      hash = 67 * hash + Objects.hashCode(this.pdfInputOptions);
      hash = 67 * hash + (this.keepExistingNativeAnnotations?1:0);
      hash = 67 * hash + (this.addTextLayer?1:0);
      hash = 67 * hash + (this.keepOriginalSearchableTextLayer?1:0);
      hash = 67 * hash + Objects.hashCode(this.ocrConfig);
      hash = 67 * hash + Objects.hashCode(this.ocrMetadataUuid);
      
      return hash;
   }

   /**
    * Only instances of exactly the same class can be equal. Cheap primitive and enum fields are
    * checked before the list and nested objects. An EMPTY_LIST and an empty ArrayList compare
    * equal, so an original and its clone with no annotations are still equal.
    */
   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      final ProcessingOptions other = (ProcessingOptions) obj;
      if (Float.floatToIntBits(this.annotationsScale) != Float.floatToIntBits(other.annotationsScale)) {
         return false;
      }
      if (this.keepExistingNativeAnnotations != other.keepExistingNativeAnnotations) {
         return false;
      }
      if (this.addTextLayer != other.addTextLayer) {
         return false;
      }
      if (this.keepOriginalSearchableTextLayer != other.keepOriginalSearchableTextLayer) {
         return false;
      }
      if (!Objects.equals(this.ocrMetadataUuid, other.ocrMetadataUuid)) {
         return false;
      }
      if (!Objects.equals(this.annotations, other.annotations)) {
         return false;
      }
      if (this.annotationsRenderMode != other.annotationsRenderMode) {
         return false;
      }
      if (this.vectorOutputRenderMode != other.vectorOutputRenderMode) {
         return false;
      }
      if (this.tifColorCompression != other.tifColorCompression) {
         return false;
      }
      if (!Objects.equals(this.rasterInputOptions, other.rasterInputOptions)) {
         return false;
      }
      if (!Objects.equals(this.pdfInputOptions, other.pdfInputOptions)) {
         return false;
      }
      if (!Objects.equals(this.ocrConfig, other.ocrConfig)) {
         return false;
      }
      return true;
   }
}
