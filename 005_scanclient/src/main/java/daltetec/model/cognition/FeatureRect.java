package daltetec.model.cognition;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import scanclient.util.ImageUtils;

import daltetec.util.Errors;

/**
 * FeatureRect stores relative coordinates of a rectangle on an image.
 * It serves as a template for finding same rectangle on similar images.
 */
public class FeatureRect implements Serializable, Cloneable {
  /**
   * Relative rectangle; absRect() scales it by origWidth and origHeight, not by dpix or dpiy.
   */
  public Rectangle2D relRect;
  public double dpix;
  public double dpiy;
  public int origWidth;
  public int origHeight;
  private byte[] compressedImageData;

  /**
   * Reachable only inside the class; other instances come from the full constructor or clone().
   */
  private FeatureRect() {
  }

  /**
   * @param relRect   - relative coordinates of a candidate rectangular on the image
   * @param origWidth - original image width.
   *                  When <b>relRect</b> is converted to absolute it is scaled by the original image size
   */
  public FeatureRect(Rectangle2D relRect,
                     int origWidth,
                     int origHeight,
                     double dpix,
                     double dpiy,
                     byte[] compressedImageData) {
    this.relRect = relRect;
    this.origWidth = origWidth;
    this.origHeight = origHeight;
    this.dpix = dpix;
    this.dpiy = dpiy;
    // The array is stored as given, not copied, so later changes by the caller show through.
    this.compressedImageData = compressedImageData;
  }

  @Override
  protected FeatureRect clone(){
    // The checked exception from super.clone() is routed through Errors so this override declares
    // none.
    return Errors.rethrow().wrap(() -> {
          FeatureRect clonedObj = (FeatureRect) super.clone();
          if (this.relRect != null)
            clonedObj.relRect = this.relRect.getBounds2D();
          if (this.compressedImageData != null)
            clonedObj.compressedImageData = Arrays.copyOf(this.compressedImageData, this.compressedImageData.length);

          return clonedObj;
        })
        .get();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FeatureRect that = (FeatureRect) o;
    // doubleToLongBits makes NaN equal NaN and tells 0.0 from -0.0; the image bytes are compared
    // by content.
    return Double.doubleToLongBits(dpix) == Double.doubleToLongBits(that.dpix) &&
        Double.doubleToLongBits(dpiy) == Double.doubleToLongBits(that.dpiy) &&
        origWidth == that.origWidth &&
        origHeight == that.origHeight &&
        Objects.equals(relRect, that.relRect) &&
        Arrays.equals(compressedImageData, that.compressedImageData);
  }

  @Override
  public int hashCode() {
    int result = Objects.hash(dpix, dpiy, origWidth, origHeight, relRect);
    result = 31 * result + Arrays.hashCode(compressedImageData);
    return result;
  }

  /**
   * Returns the relative rectangle converted to absolute coordinates of the original image size
   *
   * @return rectangle in absolute coordinates
   */
  public Rectangle2D absRect() {
    return ImageUtils.toAbsolute(relRect,
        origWidth,
        origHeight);
  }

  /**
   * Same field as getCompressedImageData; the internal array is returned without copying.
   */
  public byte[] getImageCompressed() {
    return compressedImageData;
  }

  public void setImageCompressed(byte[] compressedData) {
    this.compressedImageData = compressedData;
  }

  public Rectangle2D getRelRect() {
    return relRect;
  }

  public void setRelRect(Rectangle2D relRect) {
    this.relRect = relRect;
  }

  public double getDpix() {
    return dpix;
  }

  public void setDpix(double dpix) {
    this.dpix = dpix;
  }

  public double getDpiy() {
    return dpiy;
  }

  public void setDpiy(double dpiy) {
    this.dpiy = dpiy;
  }

  public int getOrigWidth() {
    return origWidth;
  }

  public void setOrigWidth(int origWidth) {
    this.origWidth = origWidth;
  }

  public int getOrigHeight() {
    return origHeight;
  }

  public void setOrigHeight(int origHeight) {
    this.origHeight = origHeight;
  }

  public byte[] getCompressedImageData() {
    return compressedImageData;
  }

  public void setCompressedImageData(byte[] compressedImageData) {
    this.compressedImageData = compressedImageData;
  }

}
