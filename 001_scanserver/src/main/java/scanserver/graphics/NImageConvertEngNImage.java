/*
 * Produces NImage results by delegating the colour reduction and scaling to the FreeImage engine
 * and converting its bitmap back into an NImage. The result carries its own free callback.
 */
package scanserver.graphics;

import com.miriria.tc.model.object.ColorReduceMode;
import com.sun.jna.Pointer;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.Freeable;
import daltetec.graphics.INImageConvertEng;
import daltetec.graphics.NImage;

public class NImageConvertEngNImage implements INImageConvertEng<Freeable<NImage>> {
    @Override
    public INImageConvertEng.Wrapped<Freeable<NImage>> convert(NImage nImage, int maxEdgeSize, ColorReduceMode colorReduceMode) {
        INImageConvertEng.Wrapped<Freeable<Pointer>> res = new NImageConvertEngFreeImage().convert(nImage, maxEdgeSize, colorReduceMode);
        // The delegate's bitmap is turned back into a new NImage that owns its own memory.
        NImage nImageRes = FreeImageHelper.toNImage(res.value);
        // The wrapsOriginal flag is passed through from the delegate, so callers learn whether any
        // conversion took place.
        return INImageConvertEng.Wrapped.from(new Freeable<>(nImageRes, nImageRes::free), res.wrapsOriginal);
    }

    @Override
    public INImageConvertEng.Wrapped<Freeable<NImage>> wrapAsIs(NImage nImage) {
        // Input is returned as is, and freeing the wrapper frees that same NImage.
        return INImageConvertEng.Wrapped.from(new Freeable<>(nImage, nImage::free), true);
    }
}
