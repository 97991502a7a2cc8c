/*
 * Describes the settings a processing run reads: annotations with their scale and render modes,
 * TIF color compression, PDF and raster input handling, text layer and OCR settings. The nested
 * option classes are mutable holders with public fields, each cloneable through a shallow
 * Object.clone and serializable. RasterInputOptions and PdfInputOptions define value equality over
 * all their fields, with hashCode kept consistent with equals, while CompressionOptions compares
 * by identity. ProcessingParamsDTOMapper fills fresh PdfInputOptions and RasterInputOptions from a
 * DTO and hands them to a ProcessingOptions setter chain.
 */
package scanserver.graphics.processing;

import annotations.rendering.AnnRndrMode;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.OcrConfig;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import scanclient.model.annotations.Annotation;

import scanserver.graphics.GraphicsWorkerHandler;

public interface ProcessingOptionsProxy {

  /**
   * Chooses a compression per image class: bitonal defaults to G4, grayscale and color to JPEG,
   * and JPEG quality starts at DEFAULT_JPEG_QUALITY. It defines no equals or hashCode, so two
   * instances with equal fields are still unequal.
   */
  public static class CompressionOptions implements Cloneable, Serializable {

    /**
     * Not final, so reassigning it changes jpegQuality only for instances constructed afterwards;
     * existing instances keep the value copied at their construction.
     */
    private static float DEFAULT_JPEG_QUALITY = 0.8f;

    public Compression bitonalCompression = Compression.G4;
    public Compression grayscaleCompression = Compression.JPEG;
    public Compression colorCompression = Compression.JPEG;

    public float jpegQuality = DEFAULT_JPEG_QUALITY;

    /**
     * Object.clone copies each field, so the clone shares the Compression references and gets its
     * own copy of the float quality.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
      return super.clone();
    }
  }

  /**
   * Raster input settings: default DPI, resampling method, metric and amount, and an optional
   * color reduction mode. Defaults are method NONE, metric DPI with amount 300, and a null color
   * reduction mode.
   */
  public static class RasterInputOptions implements Cloneable, Serializable {

    /**
     * ProcessingParamsDTOMapper overwrites this with the DTO value clamped to the range 10 to
     * 2400.
     */
    public double defaultDpi = GraphicsWorkerHandler.DEF_PDF_RENDER_DPI_FOR_OUTPUT;

    public ResampleMethod resampleMethod = ResampleMethod.NONE;
    public ResampleMetric resampleMetric = ResampleMetric.DPI;
    public int resampleAmount = 300;

    /**
     * Null is the default, and both hashCode and equals accept it.
     */
    public ColorReduceMode colorReduceMode = null;

    /**
     * @return the defaultDpi
     */
    public double getDefaultDpi() {
      return defaultDpi;
    }

    /**
     * @param defaultDpi the defaultDpi to set
     */
    public void setDefaultDpi(double defaultDpi) {
      this.defaultDpi = defaultDpi;
    }

    /**
     * @return the resampleMethod
     */
    public ResampleMethod getResampleMethod() {
      return resampleMethod;
    }

    /**
     * @param resampleMethod the resampleMethod to set
     */
    public void setResampleMethod(ResampleMethod resampleMethod) {
      this.resampleMethod = resampleMethod;
    }

    /**
     * @return the resampleMetric
     */
    public ResampleMetric getResampleMetric() {
      return resampleMetric;
    }

    /**
     * @param resampleMetric the resampleMetric to set
     */
    public void setResampleMetric(ResampleMetric resampleMetric) {
      this.resampleMetric = resampleMetric;
    }

    /**
     * @return the resampleAmount
     */
    public int getResampleAmount() {
      return resampleAmount;
    }

    /**
     * @param resampleAmount the resampleAmount to set
     */
    public void setResampleAmount(int resampleAmount) {
      this.resampleAmount = resampleAmount;
    }

    /**
     * @return the colorReduceMode
     */
    public ColorReduceMode getColorReduceMode() {
      return colorReduceMode;
    }

    /**
     * @param colorReduceMode the colorReduceMode to set
     */
    public void setColorReduceMode(ColorReduceMode colorReduceMode) {
      this.colorReduceMode = colorReduceMode;
    }

    /**
     * Shallow copy: primitives are copied and object references, including colorReduceMode, are
     * shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
      return super.clone();
    }

    @Override
    public int hashCode() {
      // Folds every field that equals compares into a multiply-by-59 accumulator, so equal objects
      // hash equally; the double is reduced to an int by XORing the high and low halves of its bit
      // pattern, as Double.hashCode does.
      int hash = 7;
      hash = 59 * hash + (int) (Double.doubleToLongBits(this.defaultDpi) ^ (Double.doubleToLongBits(this.defaultDpi) >>> 32));
      hash = 59 * hash + Objects.hashCode(this.resampleMethod);
      hash = 59 * hash + Objects.hashCode(this.resampleMetric);
      hash = 59 * hash + this.resampleAmount;
      hash = 59 * hash + Objects.hashCode(this.colorReduceMode);
      return hash;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // Requires an exact class match, so a subclass instance is never equal to a
      // RasterInputOptions, which keeps equals symmetric.
      if (getClass() != obj.getClass()) {
        return false;
      }
      final RasterInputOptions other = (RasterInputOptions) obj;
      // Bit-pattern comparison matches hashCode: NaN equals NaN, while 0.0 and -0.0 differ.
      if (Double.doubleToLongBits(this.defaultDpi) != Double.doubleToLongBits(other.defaultDpi)) {
        return false;
      }
      if (this.resampleAmount != other.resampleAmount) {
        return false;
      }
      // The object fields are compared by reference, so they match only when both hold the same
      // instance or both are null.
      if (this.resampleMethod != other.resampleMethod) {
        return false;
      }
      if (this.resampleMetric != other.resampleMetric) {
        return false;
      }
      if (this.colorReduceMode != other.colorReduceMode) {
        return false;
      }
      return true;
    }

  }

  /**
   * PDF input settings: whether to rasterize, and the DPI, maximum edge and color mode for doing
   * so. Defaults are NONE, zero DPI, zero maximum edge and COLOR.
   */
  public static class PdfInputOptions implements Cloneable, Serializable {

    public PdfInputProcessing inputProcessing = PdfInputProcessing.NONE;

    /**
     * ProcessingParamsDTOMapper sets this from the DTO rasterize options.
     */
    public int rasterizeDpi = 0;
    public int rasterizeMaxEdge = 0;

    public ColorReduceMode rasterizeColorMode = ColorReduceMode.COLOR;

    /**
     * @return the inputProcessing
     */
    public PdfInputProcessing getInputProcessing() {
      return inputProcessing;
    }

    /**
     * @param inputProcessing the inputProcessing to set
     */
    public void setInputProcessing(PdfInputProcessing inputProcessing) {
      this.inputProcessing = inputProcessing;
    }

    /**
     * @return the rasterizeDpi
     */
    public int getRasterizeDpi() {
      return rasterizeDpi;
    }

    /**
     * @param rasterizeDpi the rasterizeDpi to set
     */
    public void setRasterizeDpi(int rasterizeDpi) {
      this.rasterizeDpi = rasterizeDpi;
    }

    /**
     * @return the rasterizeMaxEdge
     */
    public int getRasterizeMaxEdge() {
      return rasterizeMaxEdge;
    }

    /**
     * @param rasterizeMaxEdge the rasterizeMaxEdge to set
     */
    public void setRasterizeMaxEdge(int rasterizeMaxEdge) {
      this.rasterizeMaxEdge = rasterizeMaxEdge;
    }

    /**
     * @return the rasterizeColorMode
     */
    public ColorReduceMode getRasterizeColorMode() {
      return rasterizeColorMode;
    }

    /**
     * @param rasterizeColorMode the rasterizeColorMode to set
     */
    public void setRasterizeColorMode(ColorReduceMode rasterizeColorMode) {
      this.rasterizeColorMode = rasterizeColorMode;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      return super.clone();
    }

    @Override
    public int hashCode() {
      // Same scheme as RasterInputOptions with multiplier 37, covering exactly the four fields
      // that equals compares.
      int hash = 7;
      hash = 37 * hash + Objects.hashCode(this.inputProcessing);
      hash = 37 * hash + this.rasterizeDpi;
      hash = 37 * hash + this.rasterizeMaxEdge;
      hash = 37 * hash + Objects.hashCode(this.rasterizeColorMode);
      return hash;
    }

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
      final PdfInputOptions other = (PdfInputOptions) obj;
      // Primitive fields are compared first, then inputProcessing and rasterizeColorMode by
      // reference; a null color mode matches only another null.
      if (this.rasterizeDpi != other.rasterizeDpi) {
        return false;
      }
      if (this.rasterizeMaxEdge != other.rasterizeMaxEdge) {
        return false;
      }
      if (this.inputProcessing != other.inputProcessing) {
        return false;
      }
      if (this.rasterizeColorMode != other.rasterizeColorMode) {
        return false;
      }
      return true;
    }


  }

  /**
   * ProcessingParamsDTOMapper passes an empty list rather than null when the DTO carries no
   * annotations.
   */
  List<Annotation> getAnnotations();

  float getAnnotationsScale();

  AnnRndrMode getAnnotationsRenderMode();

  /**
   * The mapper takes this from the DTO vector PDF section, while the annotations render mode comes
   * from the raster PDF section or is BURN for other formats.
   */
  AnnRndrMode getVectorOutputRenderMode();

  Compression getTifColorCompression();

  PdfInputOptions getPdfInputOptions();

  RasterInputOptions getRasterInputOptions();

  boolean isAddTextLayer();

  OcrConfig getOcrConfig();

  String getOcrMetadataUuid();

  boolean keepOriginalSearchableTextLayer();

  /**
   * Gets whether to keep the already present annotations in the input.
   */
  boolean keepExistingNativeAnnotations();
}
