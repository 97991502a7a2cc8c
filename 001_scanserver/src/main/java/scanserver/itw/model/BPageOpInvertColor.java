/*
 * Inverts a page image's colors: the base image-op machinery hands operation a FreeImage bitmap
 * pointer, which is inverted in place and returned, and apply returns a clone of the base result.
 */
package scanserver.itw.model;

import com.sun.jna.Pointer;

import java.util.Optional;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.Freeable;

public class BPageOpInvertColor extends BPageImageOp
{

	@Override
	public BPage apply(BPage bPage)
	{
		BPage res = super.apply(bPage);

		return res.clone();
	}

	@Override
	protected Optional<Freeable<Pointer>> operation(WPageBlob color, Freeable<Pointer> ptr)
	{
		FreeImageHelper.fiLib.FreeImage_Invert(ptr.getValue());

		return Optional.of(ptr);
	}
}
