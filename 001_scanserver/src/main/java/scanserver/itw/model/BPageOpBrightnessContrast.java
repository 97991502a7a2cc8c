package scanserver.itw.model;

import com.sun.jna.Pointer;

import java.util.Optional;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.Freeable;

import scanserver.util.MoreMath;

public class BPageOpBrightnessContrast extends BPageImageOp
{
	private double brightness;
	private double contrast;

	private BPageOpBrightnessContrast()
	{
		this(0.0, 0.0);
	}

	public BPageOpBrightnessContrast(double brightness, double contrast)
	{
		this.brightness = getAdjustedBrightness(brightness);
		this.contrast = getAdjustedContrast(contrast);
	}

	/**
	 * Maps the given brightness input from the range [-70, 70]
	 * to the range [-150, 150] used for FreeImage.
	 * @param in Input parameter.
	 * @return    Corresponding value for FreeImage.
	 */
	public static double getAdjustedBrightness(double in) {
		return MoreMath.relativeRange( in, -70., 70., -150., 150. );
	}

	/**
	 * Maps the given contrast input from the range [-40, 40]
	 * to the range [-100, 100] used for FreeImage.
	 * @param in Input parameter.
	 * @return    Corresponding value for FreeImage.
	 */
	public static double getAdjustedContrast(double in)
	{
		return MoreMath.relativeRange(in, -40., 40., -100., 100.);
	}

	/**
	 * Applies the operation and returns a clone of the resulting page.
	 *
	 * @param original The page to apply the operation to.
	 */
	@Override public BPage apply(BPage original) {
		BPage result = super.apply(original);
		return result.clone();
	}

	@Override
	protected Optional<Freeable<Pointer>> operation( WPageBlob parent, Freeable<Pointer> bitmap ) {
		FreeImageHelper.brightnessContrast(bitmap.getValue(), brightness, contrast);
		return Optional.of(bitmap);
	}

	public double getBrightness()
	{
		return brightness;
	}

	public BPageOpBrightnessContrast setBrightness( double brightness )
	{
		this.brightness = brightness;
		return this;
	}

	public double getContrast()
	{
		return contrast;
	}

	public BPageOpBrightnessContrast setContrast( double contrast )
	{
		this.contrast = contrast;
		return this;
	}
}
