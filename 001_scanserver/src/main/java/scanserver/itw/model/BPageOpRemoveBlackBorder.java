/*
 * Strips a dark border from a page image and, when a crop is found, brings the page's metadata in
 * line with the new size. The image path in operation runs FreeImage bitmap → processable bitmap →
 * OpenCV Mat → border removal → FreeImage bitmap, and registers every intermediate buffer with a
 * Freeable guard. cropChanges is the separate metadata step: it locates the crop rectangle and
 * then updates OCR data, pixel and physical dimensions, and barcode positions from it.
 */
package scanserver.itw.model;

import com.sun.jna.Pointer;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;
import lombok.val;

import org.opencv.core.Mat;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;
import daltetec.graphics.MatWrapper;

import scanserver.graphics.GraphicsProcessor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Accessors(chain = true)
public class BPageOpRemoveBlackBorder extends BPageImageOp {
  /**
   * Passed unchanged as the third argument of CVUtils.removeBlackBorder.
   */
  @Getter @Setter private boolean crop;

  public BPageOpRemoveBlackBorder(boolean crop) {
    this.crop = crop;
  }

  @Override
  public BPage apply(BPage bpage) {
    // The caller receives a clone of the page the superclass produces, not that page itself.
    return super.apply(bpage).clone();
  }

  public static Optional<Rectangle> cropChanges(WRendBlob wrendBlob, int lightnessCutoff, BPage bpage) {
    val ri = bpage.getRenditionInfo();
    // The pre-crop size is captured here because the lines below overwrite it, and both physical
    // scaling and the barcode adjustment need the old values.
    val oldX = ri.getWidth();
    val oldY = ri.getHeight();
    val rect = GraphicsProcessor.findDeborderCropRect(wrendBlob, lightnessCutoff, true);
    rect.ifPresent(crop -> {
      bpage.getOcrData().forEach((ocrType, ocrData) -> {
        ocrData.cropData(ocrData.loadData(), crop);
      });
      ri.setWidth(crop.width);
      // This is skipped when the physical size is unknown (0) or the old pixel width is 0, which
      // also prevents division by zero.
      if (ri.getPhysicalWidth() > 0 && oldX > 0) {
        // The cast keeps the ratio fractional. Example: 8.5 physical width at 2550 px, cropped to
        // 2400 px, gives 8.5 * 2400 / 2550 = 8.0.
        final double newPhysicalWidth = ri.getPhysicalWidth() * (double)crop.width / oldX;
        ri.setPhysicalWidth(newPhysicalWidth);
      }
      ri.setHeight(crop.height);
      if (ri.getPhysicalHeight() > 0 && oldY > 0) {
        final double newPhysicalHeight = ri.getPhysicalHeight() * (double)crop.height / oldY;
        ri.setPhysicalHeight(newPhysicalHeight);
      }

      if (bpage.getBarcodeData() != null) {
        BPageOpCrop.handleCroppedBarcodeData(bpage.getBarcodeData(), oldX, oldY, crop);
      }
    });
    // When no rectangle is found, the page is left untouched and an empty Optional is returned.
    return rect;
  }

  @Override
  protected Optional<Freeable<Pointer>> operation(WPageBlob bpage, Freeable<Pointer> imagePointer) {
    val page = bpage.getPage();
    // Only the horizontal DPI is read, and it is applied to both axes below.
    float maxDPI = (float) page.getRenditionInfo().getDpiX();
    val guard = Freeable.Guard.get();
    try {
      Freeable<Pointer> newMatrix = null;
      val origMatrix = imagePointer.getValue();
      val convertedMatrix = FreeImageHelper.convertToProcessableType(origMatrix);
      // The conversion can return the input pointer itself. Only a distinct new bitmap goes to the
      // guard, so the caller's bitmap is not freed here.
      if (convertedMatrix != origMatrix) {
        newMatrix = guard.add(FreeImageHelper.toFreeable(convertedMatrix));
        imagePointer = newMatrix;
      }

      val origMat = guard.add(CVUtils.freeImageToMat(imagePointer.getValue()));
      Freeable<Mat> modMat = origMat;

      val resp = CVUtils.removeBlackBorder(modMat.getValue(), Color.white, crop);
      // When no border is detected, the temporaries are released and empty is returned.
      if (!resp.isPresent()) {
        guard.free();
        return Optional.empty();
      }

      // The result may be the input Mat. A distinct Mat is chained to the original so that freeing
      // one frees both.
      if (modMat.getValue() != resp.get()) {
        modMat = guard.add(CVUtils.toFreeable(resp.get()).chain(modMat));
      }

      Freeable<Pointer> out;
      // A DPI of 0 or less means no resolution is attached to the output.
      if (maxDPI > 0) {
        out = CVUtils.matToFreeImage(MatWrapper.of(modMat.getValue(), maxDPI, maxDPI, origMat.binary));
      } else {
        out = CVUtils.matToFreeImage(modMat.getValue());
      }
      // Chaining makes the returned bitmap own the Mats and the converted bitmap, so they live
      // until the output is freed.
      return Optional.of(out.chain(modMat).chain(newMatrix));
    } catch (RuntimeException ex) {
      guard.free();
      throw ex;
    }
  }
}
