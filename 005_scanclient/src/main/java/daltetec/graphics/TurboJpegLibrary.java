package daltetec.graphics;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.List;

/**
 * JNA mapping of the TurboJPEG C API. Handles come from tjInitCompress or tjInitDecompress and are
 * released with tjDestroy. Functions returning int give -1 on failure, and tjGetErrorStr then
 * describes the error.
 */
public interface TurboJpegLibrary extends Library {

    /**
     * RGB pixel format.
     */
    int TJPF_RGB = 0;

    /**
     * BGR pixel format.
     */
    int TJPF_BGR = 1;

    /**
     * RGBX pixel format.
     */
    int TJPF_RGBX = 2;

    /**
     * BGRX pixel format.
     */
    int TJPF_BGRX = 3;

    /**
     * Grayscale pixel format.
     */
    int TJPF_GRAY = 6;

    /**
     * 4:4:4 chrominance subsampling (no chrominance subsampling).
     */
    int TJSAMP_444 = 0;

    /**
     * 4:2:2 chrominance subsampling.
     */
    int TJSAMP_422 = 1;

    /**
     * 4:2:0 chrominance subsampling.
     */
    int TJSAMP_420 = 2;

    /**
     * Grayscale, no chrominance components.
     */
    int TJSAMP_GRAY = 3;

    /**
     * 4:4:0 chrominance subsampling.
     */
    int TJSAMP_440 = 4;

    /**
     * 4:1:1 chrominance subsampling.
     */
    int TJSAMP_411 = 5;

    /**
     * The uncompressed source/destination image is stored in bottom-up order.
     */
    int TJFLAG_BOTTOMUP = 2;

    /**
     * Use the fastest chrominance upsampling algorithm when decompressing.
     */
    int TJFLAG_FASTUPSAMPLE = 256;

    /**
     * Use the fastest DCT/IDCT algorithm.
     */
    int TJFLAG_FASTDCT = 2048;

    /**
     * Use the most accurate DCT/IDCT algorithm.
     */
    int TJFLAG_ACCURATEDCT = 4096;

    Pointer tjInitCompress();

    Pointer tjInitDecompress();

    /**
     * jpegBuf and jpegSize are in/out parameters. A buffer that TurboJPEG allocates must be
     * released with tjFree.
     */
    int tjCompress2(
            Pointer handle, Pointer srcBuf,
            int width, int pitch, int height, int pixelFormat,
            PointerByReference jpegBuf, IntByReference jpegSize,
            int jpegSubsamp, int jpegQual, int flags);

    int tjDecompressHeader3(
            Pointer handle, Pointer jpegBuf, int jpegSize,
            IntByReference width, IntByReference height,
            IntByReference jpegSubsamp, IntByReference jpegColorspace);

    /**
     * Returns n consecutive NumDenom structs in native memory, with n written through the
     * argument.
     */
    Pointer tjGetScalingFactors(IntByReference n);

    int tjDecompress2(
            Pointer handle, Pointer jpegBuf, int jpegSize, Pointer dstBuf,
            int width, int pitch, int height, int pixelFormat, int flags);

    String tjGetErrorStr();

    Pointer tjAlloc(int bytes);

    void tjFree(Pointer buffer);

    int tjDestroy(Pointer handle);

    /**
     * Mirrors a native struct of two ints. getFieldOrder must list the fields in native order,
     * using the Java field names exactly.
     */
    class NumDenom extends Structure {
        public NumDenom(int num, int denom) {
            this.num = num;
            this.denom = denom;
        }

        public NumDenom() {}

        /**
         * Maps onto existing native memory; the Java fields hold the native values only after
         * read().
         */
        public NumDenom(Pointer p) {
            super(p);
        }

        public int num, denom;

        protected List getFieldOrder(){
            return Arrays.asList(new String[]{"num","denom"});
        }
    }

    class CDEFINES {

        /**
         * Rounds width up to a multiple of 4. Example: 10 gives 12, and 12 stays 12.
         */
        public static int TJPAD (int width) { return (((width)+3)&(~3)); }

        /**
         * Scales a dimension by num/denom, rounding up. Example: 1001 at 3/8 gives (3003 + 7) / 8
         * = 376. dimension * num must fit in an int.
         */
        public static int TJSCALED(int dimension, NumDenom scalingFactor) { return ((dimension * scalingFactor.num + scalingFactor.denom - 1) / scalingFactor.denom); }

    }
}
