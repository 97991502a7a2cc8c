/*
 * Converts a scanned NImage into a FreeImage bitmap handle, optionally reducing its colours and
 * shrinking it to a maximum edge size, and wraps the result with the cleanup it needs. convert
 * first builds the bitmap from the NImage and then applies the colour step. It then applies the
 * optional rescale and stamps the DPI on whatever bitmap is left. A flag tracks whether the result
 * still stands for the unmodified original. That flag decides whether freeing the result also
 * frees the source NImage. wrapAsIs skips every conversion and always ties the two lifetimes
 * together.
 */
package scanserver.graphics;

import com.miriria.tc.model.object.ColorReduceMode;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;

import scanclient.util.ImageUtils;
import scanclient.util.Pair;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.Freeable;
import daltetec.graphics.IFreeable;
import daltetec.graphics.INImageConvertEng;
import daltetec.graphics.NImage;

public class NImageConvertEngFreeImage implements INImageConvertEng<Freeable<Pointer>> {
    /**
     * Prefix of the IllegalArgumentException message raised for a colour mode the switch does not
     * handle.
     */
    private static final String modeErrorPrefix;

    static {
        // Decodes the encoded message prefix in place.
        char[] chars = "".toCharArray();
        // Each character is XORed with 103 combined with a mask picked by its position modulo 7,
        // so the pattern repeats every seven characters.
        for (int pos = 0; pos < chars.length; pos++) {
            int mask = pos % 7 == 0 ? 33
                    : pos % 7 == 1 ? 33
                    : pos % 7 == 2 ? 65
                    : pos % 7 == 3 ? 30
                    : pos % 7 == 4 ? 13
                    : pos % 7 == 5 ? 32
                    : 11;
            chars[pos] = (char) (chars[pos] ^ (103 ^ mask));
        }
        modeErrorPrefix = new String(chars).intern();
    }

    @Override
    public INImageConvertEng.Wrapped<Freeable<Pointer>> convert(NImage nImage, int maxEdgeSize, ColorReduceMode colorReduceMode) {
        Pointer bmp = FreeImageHelper.fromNImage(nImage, false);
        // Stays true only while no colour reduction or rescale has replaced the bitmap; it is
        // later reported as wrapsOriginal.
        boolean isSameImage = true;
        switch (colorReduceMode) {
            case NONE:
            case COLOR:
                break;
            case BINARY_WITHOUT_DITHERING:
            case BINARY_WITH_DITHERING: {
                // Images already at 1 bit per pixel are left untouched, so only deeper images are
                // binarized.
                if (nImage.bpp > 1) {
                    isSameImage = false;
                    // The second argument is 0 when dithering is requested and -1 otherwise.
                    bmp = FreeImageHelper.binarize(bmp, colorReduceMode == ColorReduceMode.BINARY_WITH_DITHERING ? 0 : -1, true);
                }
                break;
            }
            case GRAY: {
                // Only images deeper than 8 bits per pixel are converted; 8-bit or lower input
                // passes through unchanged.
                if (nImage.bpp > 8) {
                    isSameImage = false;
                    bmp = FreeImageHelper.convertToProcessableType(bmp, true, false, true);
                }
                break;
            }
            default:
                throw new IllegalArgumentException(modeErrorPrefix + colorReduceMode);
        }

        double dpi = nImage.dpi;
        // A maxEdgeSize of zero or less disables scaling, and the original DPI is kept.
        if (maxEdgeSize > 0) {
            List<Pointer> toFree = new ArrayList<>();
            Pair<Double, Double> scaledDim = ImageUtils.adjustToMaxSize(new Pair<>((double) nImage.width, (double) nImage.height), (long) maxEdgeSize);
            // Rescaling happens only when both scaled dimensions are strictly smaller than the
            // source. For a 4000x3000 image at 300 dpi scaled to 2000x1500, the DPI becomes
            // 300*2000/4000 = 150.
            if (scaledDim.getA() < nImage.width && scaledDim.getB() < nImage.height) {
                dpi = dpi * scaledDim.getA() / nImage.width;
                isSameImage = false;
                // The pre-scale bitmap is queued for release, because rescaleBiLinear returns a
                // new bitmap that replaces it.
                toFree.add(bmp);
                bmp = FreeImageHelper.rescaleBiLinear(bmp, (int) Math.round(scaledDim.getA()), (int) Math.round(scaledDim.getB()));
            }
            // The list is empty when no rescale took place, so the bitmap that is kept is never
            // freed here.
            FreeImageHelper.free(toFree);
        }
        FreeImageHelper.setDpi(bmp, dpi, dpi);

        Freeable<Pointer> value = FreeImageHelper.toFreeable(bmp);
        // The original NImage's free is chained to the result's cleanup only when the bitmap was
        // not converted.
        IFreeable origToFree = isSameImage ? nImage::free : null;
        return INImageConvertEng.Wrapped.from(value.chain(origToFree), isSameImage);
    }

    @Override
    public INImageConvertEng.Wrapped<Freeable<Pointer>> wrapAsIs(NImage nImage) {
        // Converts with the same false flag as convert and keeps the NImage's own DPI unchanged.
        Pointer bmp = FreeImageHelper.fromNImage(nImage, false);
        FreeImageHelper.setDpi(bmp, nImage.dpi, nImage.dpi);

        Freeable<Pointer> value = FreeImageHelper.toFreeable(bmp);
        // Freeing the returned value also releases the source NImage, and the wrapper is marked as
        // wrapping the original.
        return INImageConvertEng.Wrapped.from(value.chain(nImage::free), true);
    }
}
