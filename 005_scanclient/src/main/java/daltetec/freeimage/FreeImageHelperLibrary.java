/*
 * JNA binding to two native functions: one takes a bitmap's size, pitch, bit depth and threshold
 * and returns two counts through references, the other a buffer and length.
 */
package daltetec.freeimage;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

public interface FreeImageHelperLibrary extends Library {

public void	FreeImage_countBlackAndWhitePixels(Pointer dib, int width, int Height,int pitch,int bitsPerPixel,int threshold,IntByReference returnBlackPixels, IntByReference returnWhitePixels);

public void XORBuf(Pointer buf, int length);

}
