package daltetec.graphics;

import java.io.File;
import java.nio.ByteBuffer;

import org.opencv.core.Mat;

import daltetec.model.cognition.FeatureRect;

/**
 * Bundle CV2 Matrix with some metadata.
 */
public class MatWrapper extends Freeable<Mat>
{
	/**
	 * DPI X.
	 */
	public double dpix;
	
	/**
	 * DPI Y.
	 */
	public double dpiy;
	
	/**
	 * Whether the image is binary black and white.
	 */
	public boolean binary = true;
	
	/**
	 * Name of the source file from which this image is created. Can be <code>null</code>.
	 */
	public String sourceFilename;
	
	/**
	 * If not null, this file is the source where this image is loaded from. 
	 */
	public transient File sourceFile;
	
	/**
	 * OrigDPI X.
	 */
	public double origDpiX;
	
	/**
	 * OrigDPI Y.
	 */
	public double origDpiY;
	
	/**
	 * Create new MatWrapper from given matrix, assuming it has binary black and white.
	 * @param mat Matrix.
	 * @return MatWrapper having given matrix and default values.
	 */
	public static MatWrapper ofBinary(Mat mat)
	{
		// DPI and original DPI stay at 0.0 here.
		return of(mat, true);
	}
	
	/**
	 * Create new MatWrapper from new given matrix with default values.
	 * @param mat Matrix.
	 * @param binary Is it binary black and white?
	 * @return MatWrapper having given matrix and default values.
	 */
	public static MatWrapper of(Mat mat, boolean binary)
	{
		var ret = new MatWrapper(mat);
		ret.binary = binary;
		return ret;
	}
	
	/**
	 * Create new MatWrapper from new given matrix, assuming it has binary black and white.
	 * @param mat Matrix.
	 * @param dpix DPIX.
	 * @param dpiy DPIY.
	 * @return MatWrapper having given matrix and default values.
	 */
	public static MatWrapper of(Mat mat, double dpix, double dpiy)
	{
		return of(mat, dpix, dpiy, true);
	}
	
	/**
	 * Create new MatWrapper from new given matrix with given DPI and binary flag.
	 * @return MatWrapper having given matrix and default values.
	 */
	public static MatWrapper of(Mat mat, double dpix, double dpiy, boolean binary)
	{
		var ret = new MatWrapper(mat);
		ret.dpix = dpix;
		ret.dpiy = dpiy;
		// The original DPI starts equal to the current DPI. The two are copied separately later,
		// so a changed dpix keeps origDpiX.
		ret.origDpiX = dpix;
		ret.origDpiY = dpiy;
		ret.binary = binary;
		return ret;
	}
	
	/**
	 * Create new MatWrapper from given matrix, copying the properties of src.
	 * @param mat Matrix.
	 * @param src Source with props that will be copied to the new created MatWrapper.
	 * @return MatWrapper having given matrix and the properties that src has.
	 */
	public static MatWrapper of(Mat mat, MatWrapper src)
	{
		// Only properties come from src; the pixels come from mat.
		return of(mat, src.binary).copyPropertiesFrom(src);
	}


	public static MatWrapper of(Freeable<Mat> mat, double dpix, double dpiy, boolean binary)
	{
		var ret = new MatWrapper(mat);
		ret.dpix = dpix;
		ret.dpiy = dpiy;
		ret.origDpiX = dpix;
		ret.origDpiY = dpiy;
		ret.binary = binary;
		return ret;
	}
	
	/**
	 * Create NImage that shares the buffer with this.
	 */
	public NImage toNImage()
	{
		return CVUtils.matToNImage(this);
	}

	public MatWrapper(Freeable<Mat> sourceMatToWrapAndCloseItDownTheRoad)
	{
		// The inner value is reused, and the given Freeable is handed on as what freeing this
		// wrapper frees.
		super(sourceMatToWrapAndCloseItDownTheRoad.value, sourceMatToWrapAndCloseItDownTheRoad);
	}

	/**
	 * Wrap given matrix; it is released when this is freed.
	 * @param sourceMatToWrapAndCloseItDownTheRoad Matrix.
	 */
	public MatWrapper(Mat sourceMatToWrapAndCloseItDownTheRoad)
	{
		// From here this wrapper owns the Mat: freeing it calls release() on that Mat.
		super(sourceMatToWrapAndCloseItDownTheRoad, () -> sourceMatToWrapAndCloseItDownTheRoad.release());
	}


	public Mat mat()
	{
		return this.value;
	}

	public MatWrapper copyPropertiesFrom(MatWrapper src)
	{
		dpix = src.dpix;
		dpiy = src.dpiy;
		origDpiX = src.origDpiX;
		origDpiY = src.origDpiY;
		binary = src.binary;
		sourceFile = src.sourceFile;
		sourceFilename = src.sourceFilename;
		return this;
	}
	
	/**
	 * Create cloned MW sharing the same Mat on which those objects should be freed.
	 */
	@Override
	public MatWrapper chain(IFreeable beingFreed)
	{
		// The copy wraps the same Mat, not a clone, with the result of super.chain(beingFreed) as
		// what freeing it runs. It copies DPI, binary and source fields so those survive on the
		// chained wrapper.
		var ret = new MatWrapper(new Freeable<Mat>(this.mat(), super.chain(beingFreed)))
				.copyPropertiesFrom(this);
		return ret;
	}

	public static MatWrapper of(FeatureRect fr)
	{
		// The buffer is backed by the compressed byte array itself, not a copy.
		return CVUtils.tiffBufferToMat(ByteBuffer.wrap(fr.getImageCompressed()));
	}

	@FunctionalInterface
	public static interface Supplier
	{
		public MatWrapper get(String fileName, boolean thr);
	}
}
