package scanserver.itw.model;

import com.sun.jna.Pointer;

import java.util.Optional;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.Freeable;

/**
 * Operation for flipping the image. Flip can be only vertical or horizontal.
 */
public class BPageOpFlip extends BPageImageOp {

    /**
     * flag for vertical flipping.
     * It can be only horizontal or vertical
     */
    private boolean vertical;

    /**
     * Default constructor, flipping horizontally.
     */
    private BPageOpFlip() {
        this(false);
    }


    /**
     * Constructor of the flip operation.
     * @param vertical flipping vertical or horizontal
     */
    public BPageOpFlip(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * Applies the parent operation and returns a clone with OCR and barcode data cleared.
     * @param parent parent BPage
     * @return cloned and flipped BPage
     */
    @Override
    public BPage apply(BPage parent) {
        BPage page = super.apply(parent).clone();
        page.getOcrData().clear();
        if (page.getBarcodeData() != null) {
            page.getBarcodeData().clear();
        }
        return page;
    }

    /**
     * Operation does simple execution of the flip operation
     * @param pageBlob blob to flip
     * @param rentedData freeable on image data
     * @return result as optional from inputed data
      */
    @Override
    protected Optional<Freeable<Pointer>> operation(WPageBlob pageBlob, Freeable<Pointer> rentedData) {
        if (vertical){
            FreeImageHelper.fiLib.FreeImage_FlipVertical(rentedData.getValue());
        } else  {
            FreeImageHelper.fiLib.FreeImage_FlipHorizontal(rentedData.getValue());
        }

        return Optional.of(rentedData);
    }

    public boolean isVertical() {
        return vertical;
    }

    public BPageOpFlip setVertical(boolean vertical) {
        this.vertical = vertical;
        return this;
    }
}
