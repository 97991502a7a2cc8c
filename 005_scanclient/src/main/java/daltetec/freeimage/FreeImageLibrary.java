package daltetec.freeimage;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCall;

import java.util.Arrays;
import java.util.List;

import scanclient.util.NativeUtils;

/**
 * JNA binding: each method calls the native export of the same name, and each constant must keep
 * the value of the matching native enum or flag.
 */
public interface FreeImageLibrary extends Library {

	// FREE_IMAGE_TYPE
	int FIT_UNKNOWN = 0; // unknown type
	int FIT_BITMAP = 1; // standard image : 1-, 4-, 8-, 16-, 24-, 32-bit
	int FIT_UINT16 = 2; // array of unsigned short : unsigned 16-bit
	int FIT_INT16 = 3; // array of short : signed 16-bit
	int FIT_UINT32 = 4; // array of unsigned long : unsigned 32-bit
	int FIT_INT32 = 5; // array of long : signed 32-bit
	int FIT_FLOAT = 6; // array of float : 32-bit IEEE floating point
	int FIT_DOUBLE = 7; // array of double : 64-bit IEEE floating point
	int FIT_COMPLEX = 8; // array of FICOMPLEX : 2 x 64-bit IEEE floating point
	int FIT_RGB16 = 9; // 48-bit RGB image : 3 x 16-bit
	int FIT_RGBA16 = 10; // 64-bit RGBA image : 4 x 16-bit
	int FIT_RGBF = 11; // 96-bit RGB float image : 3 x 32-bit IEEE floating point
	int FIT_RGBAF = 12; // 128-bit RGBA float image : 4 x 32-bit IEEE floating point

	// FREE_IMAGE_COLOR_TYPE
	int FIC_MINISWHITE = 0; // min value is white
	int FIC_MINISBLACK = 1; // min value is black
	int FIC_RGB = 2; // RGB color model
	int FIC_PALETTE = 3; // color map indexed
	int FIC_RGBALPHA = 4; // RGB color model with alpha channel
	int FIC_CMYK = 5; // CMYK color model

	// FREE_IMAGE_DITHER
	int FID_NONE = -1;
	int FID_FS = 0; // Floyd & Steinberg error diffusion
	int FID_BAYER4x4 = 1; // Bayer ordered dispersed dot dithering (order 2 dithering matrix)
	int FID_BAYER8x8 = 2; // Bayer ordered dispersed dot dithering (order 3 dithering matrix)
	int FID_CLUSTER6x6 = 3; // Ordered clustered dot dithering (order 3 - 6x6 matrix)
	int FID_CLUSTER8x8 = 4; // Ordered clustered dot dithering (order 4 - 8x8 matrix)
	int FID_CLUSTER16x16 = 5; // Ordered clustered dot dithering (order 8 - 16x16 matrix)
	int FID_BAYER16x16 = 6; // Bayer ordered dispersed dot dithering (order 4 dithering matrix)

	// Metadata
	int FIMD_NODATA = -1;
	int FIMD_COMMENTS = 0; // single comment or keywords
	int FIMD_EXIF_MAIN = 1; // Exif-TIFF metadata
	int FIMD_EXIF_EXIF = 2; // Exif-specific metadata
	int FIMD_EXIF_GPS = 3; // Exif GPS metadata
	int FIMD_EXIF_MAKERNOTE = 4; // Exif maker note metadata
	int FIMD_EXIF_INTEROP = 5; // Exif interoperability metadata
	int FIMD_IPTC = 6; // IPTC/NAA metadata
	int FIMD_XMP = 7; // Adobe XMP metadata
	int FIMD_GEOTIFF = 8; // GeoTIFF metadata
	int FIMD_ANIMATION = 9; // Animation metadata
	int FIMD_CUSTOM = 10; // Used to attach other metadata types to a dib
	int FIMD_EXIF_RAW = 11; // Exif metadata as a raw buffer

	// Tag Formats and Data types
	int FIDT_NOTYPE = 0; // placeholder
	int FIDT_BYTE = 1; // 8-bit unsigned integer
	int FIDT_ASCII = 2; // 8-bit bytes w/ last byte null
	int FIDT_SHORT = 3; // 16-bit unsigned integer
	int FIDT_LONG = 4; // 32-bit unsigned integer
	int FIDT_RATIONAL = 5; // 64-bit unsigned fraction
	int FIDT_SBYTE = 6; // 8-bit signed integer
	int FIDT_UNDEFINED = 7; // 8-bit untyped data
	int FIDT_SSHORT = 8; // 16-bit signed integer
	int FIDT_SLONG = 9; // 32-bit signed integer
	int FIDT_SRATIONAL = 10; // 64-bit signed fraction
	int FIDT_FLOAT = 11; // 32-bit IEEE floating point
	int FIDT_DOUBLE = 12; // 64-bit IEEE floating point
	int FIDT_IFD = 13; // 32-bit unsigned integer (offset)
	int FIDT_PALETTE = 14; // 32-bit RGBQUAD
	/**
	 * Value 15 is skipped. Every value here must equal the native one, so the gap must stay.
	 */
	int FIDT_LONG8 = 16; // 64-bit unsigned integer
	int FIDT_SLONG8 = 17; // 64-bit signed integer
	int FIDT_IFD8 = 18; // 64-bit unsigned integer (offset)

	// Color channels
	int FICC_RGB = 0x00; // RGB
	int FICC_RED = 0x01; // Red component
	int FICC_GREEN = 0x02; // green component
	int FICC_BLUE = 0x03; // Blue component
	int FICC_ALPHA = 0x04; // alpha component
	int FICC_BLACK = 0x05; // Black component
	int FICC_REAL = 0x06; // Complex number, real part
	int FICC_IMAG = 0x07; // Complex number, imaginary part
	int FICC_MAG = 0x08; // Complex number, magnitude
	int FICC_PHASE = 0x09; // Complex number, phase

	// FREE_IMAGE_FORMAT
	int FIF_UNKNOWN = -1;
	int FIF_BMP = 0;
	int FIF_ICO = 1;
	int FIF_JPEG = 2;
	int FIF_JNG = 3;
	int FIF_KOALA = 4;
	int FIF_LBM = 5;
	/**
	 * Alias: IFF and LBM share the same format number.
	 */
	int FIF_IFF = FIF_LBM;
	int FIF_MNG = 6;
	int FIF_PBM = 7;
	int FIF_PBMRAW = 8;
	int FIF_PCD = 9;
	int FIF_PCX = 10;
	int FIF_PGM = 11;
	int FIF_PGMRAW = 12;
	int FIF_PNG = 13;
	int FIF_PPM = 14;
	int FIF_PPMRAW = 15;
	int FIF_RAS = 16;
	int FIF_TARGA = 17;
	int FIF_TIFF = 18;
	int FIF_WBMP = 19;
	int FIF_PSD = 20;
	int FIF_CUT = 21;
	int FIF_XBM = 22;
	int FIF_XPM = 23;
	int FIF_DDS = 24;
	int FIF_GIF = 25;
	int FIF_HDR = 26;
	int FIF_FAXG3 = 27;
	int FIF_SGI = 28;
	int FIF_EXR = 29;
	int FIF_J2K = 30;
	int FIF_JP2 = 31;
	int FIF_PFM = 32;
	int FIF_PICT = 33;
	int FIF_RAW = 34;
	int FIF_WEBP = 35;
	int FIF_JXR = 36;

	// Load / save flags
	int FIF_LOAD_NOPIXELS = 32768;
	/**
	 * Load and save flags are bit masks combined with OR and read per format, so one value can
	 * mean different things. For example, 32768 is FIF_LOAD_NOPIXELS, JPEG_SUBSAMPLING_422 and
	 * TIFF_JPEG.
	 */
	int BMP_DEFAULT = 0;
	int BMP_SAVE_RLE = 1;
	int CUT_DEFAULT = 0;
	int DDS_DEFAULT = 0;
	int EXR_DEFAULT = 0;
	int EXR_FLOAT = 1;
	int EXR_NONE = 2;
	int EXR_ZIP = 4;
	int EXR_PIZ = 8;
	int EXR_PXR24 = 16;
	int EXR_B44 = 32;
	int EXR_LC = 64;
	int FAXG3_DEFAULT = 0;
	int GIF_DEFAULT = 0;
	int GIF_LOAD256 = 1;
	int GIF_PLAYBACK = 2;
	int HDR_DEFAULT = 0;
	int ICO_DEFAULT = 0;
	int ICO_MAKEALPHA = 1;
	int IFF_DEFAULT = 0;
	int J2K_DEFAULT = 0;
	int JP2_DEFAULT = 0;
	int JPEG_DEFAULT = 0;
	int JPEG_FAST = 1;
	int JPEG_ACCURATE = 2;
	int JPEG_CMYK = 4;
	int JPEG_EXIFROTATE = 8;
	int JPEG_GREYSCALE = 16;
	int JPEG_QUALITYSUPERB = 128;
	int JPEG_QUALITYGOOD = 256;
	int JPEG_QUALITYNORMAL = 512;
	int JPEG_QUALITYAVERAGE = 1024;
	int JPEG_QUALITYBAD = 2048;
	int JPEG_PROGRESSIVE = 8192;
	int JPEG_SUBSAMPLING_411 = 4096;
	int JPEG_SUBSAMPLING_420 = 16384;
	int JPEG_SUBSAMPLING_422 = 32768;
	int JPEG_SUBSAMPLING_444 = 65536;
	int JPEG_OPTIMIZE = 131072;
	int JPEG_BASELINE = 262144;
	int KOALA_DEFAULT = 0;
	int LBM_DEFAULT = 0;
	int MNG_DEFAULT = 0;
	int PCD_DEFAULT = 0;
	int PCD_BASE = 1;
	int PCD_BASEDIV4 = 2;
	int PCD_BASEDIV16 = 3;
	int PCX_DEFAULT = 0;
	int PFM_DEFAULT = 0;
	int PICT_DEFAULT = 0;
	int PNG_DEFAULT = 0;
	int PNG_IGNOREGAMMA = 1;
	/**
	 * Shares the value 1 with PNG_IGNOREGAMMA; this one applies on save, that one on load. Levels
	 * 1 to 9 fill the low bits and can be ORed with PNG_INTERLACED, e.g. 9 | 512 = 521.
	 */
	int PNG_Z_BEST_SPEED = 1;
	int PNG_Z_DEFAULT_COMPRESSION = 6;
	int PNG_Z_BEST_COMPRESSION = 9;
	int PNG_Z_NO_COMPRESSION = 256;
	int PNG_INTERLACED = 512;
	int PNM_DEFAULT = 0;
	/**
	 * Equal to PNM_DEFAULT, so a default save writes raw.
	 */
	int PNM_SAVE_RAW = 0;
	int PNM_SAVE_ASCII = 1;
	int PSD_DEFAULT = 0;
	int PSD_CMYK = 1;
	int PSD_LAB = 2;
	int RAS_DEFAULT = 0;
	int RAW_DEFAULT = 0;
	int RAW_PREVIEW = 1;
	int RAW_DISPLAY = 2;
	int RAW_HALFSIZE = 4;
	int RAW_UNPROCESSED = 8;
	int SGI_DEFAULT = 0;
	int TARGA_DEFAULT = 0;
	int TARGA_LOAD_RGB888 = 1;
	int TARGA_SAVE_RLE = 2;
	int TIFF_DEFAULT = 0;
	int TIFF_CMYK = 1;
	int TIFF_PACKBITS = 256;
	int TIFF_DEFLATE = 512;
	int TIFF_ADOBE_DEFLATE = 1024;
	int TIFF_NONE = 2048;
	int TIFF_CCITTFAX3 = 4096;
	int TIFF_CCITTFAX4 = 8192;
	int TIFF_LZW = 16384;
	int TIFF_JPEG = 32768;
	int TIFF_LOGLUV = 65536;
	int WBMP_DEFAULT = 0;
	int XBM_DEFAULT = 0;
	int XPM_DEFAULT = 0;
	int WEBP_DEFAULT = 0;
	int WEBP_LOSSLESS = 256;
	int JXR_DEFAULT = 0;
	/**
	 * Not a single bit; it fills the low bits, so JXR_LOSSLESS | JXR_PROGRESSIVE gives 8292.
	 */
	int JXR_LOSSLESS = 100;
	int JXR_PROGRESSIVE = 8192;

	// FREE_IMAGE_FILTER
	int FILTER_BOX = 0; // Box, pulse, Fourier window, 1st order (constant) b-spline
	int FILTER_BICUBIC = 1; // Mitchell & Netravali's two-param cubic filter
	int FILTER_BILINEAR = 2; // Bilinear filter
	int FILTER_BSPLINE = 3; // 4th order (cubic) b-spline
	int FILTER_CATMULLROM = 4; // Catmull-Rom spline, Overhauser spline
	int FILTER_LANCZOS3 = 5; // Lanczos3 filter

	// FREE_IMAGE_JPEG_OPERATION
	int FIJPEG_OP_NONE = 0;
	int FIJPEG_OP_FLIP_H = 1;
	int FIJPEG_OP_FLIP_V = 2;
	int FIJPEG_OP_TRANSPOSE = 3;
	int FIJPEG_OP_TRANSVERSE = 4;
	int FIJPEG_OP_ROTATE_90 = 5;
	int FIJPEG_OP_ROTATE_180 = 6;
	int FIJPEG_OP_ROTATE_270 = 7;

	// Typedefs -----------------------------------------------------------------

	// I/O callbacks used by FreeImageIO
	public interface FI_TellProc extends Callback {
		/**
		 * NativeLong follows C long: 32 bits on Windows, 64 bits on most 64-bit Unix systems.
		 */
		NativeLong callback(Pointer handle);
	}

	/**
	 * StdCall variants use the Windows stdcall convention, while the plain interfaces use the
	 * default C convention. The choice must match how the native library was built.
	 */
	public interface FI_TellProcStdCall extends FI_TellProc, StdCall {
	}

	public interface FI_SeekProc extends Callback {
		int callback(Pointer handle, NativeLong offset, int origin);
	}

	public interface FI_SeekProcStdCall extends FI_SeekProc, StdCall {
	}

	public interface FI_WriteProc extends Callback {
		/**
		 * Like fwrite: size bytes per item, count items, and the return value is the number of
		 * items handled.
		 */
		int callback(Pointer buffer, int size, int count, Pointer handle);
	}

	public interface FI_WriteProcStdCall extends FI_WriteProc, StdCall {
	}

	public interface FI_ReadProc extends Callback {
		int callback(Pointer buffer, int size, int count, Pointer handle);
	}

	public interface FI_ReadProcStdCall extends FI_ReadProc, StdCall {
	}

	// Receives messages output by the library
	public interface Logger extends Callback {
		void log(int format, String message);
	}

	// Structure Mapping --------------------------------------------------------

	public class FreeImageIO extends Structure implements Structure.ByReference {
		/**
		 * JNA frees a native callback stub once its Java object is garbage collected, so this
		 * structure must stay reachable for as long as FreeImage may call through it.
		 */
		public Callback readproc; // pointer to the function used to read data
		public Callback writeproc; // pointer to the function used to write data
		public Callback seekproc; // pointer to the function used to seek
		public Callback tellproc; // pointer to the function used to acquire the current position

		public FreeImageIO() {
			super();
		}

		/**
		 * Maps a structure that already sits in native memory at the given address.
		 */
		public FreeImageIO(final Pointer memory) {
			super(memory);
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected List getFieldOrder() {
			// The native order is read, write, seek, tell; reordering these names changes which
			// function each slot calls.
			return Arrays.asList(new String[] { "readproc", "writeproc", "seekproc", "tellproc" });
		}
	}

	public class FIICCPROFILE extends Structure {

		public short flags; // info flag
		public int size; // profile's size measured in bytes
		public Pointer data; // points to a buffer containing the profile

		/**
		 * A profile counts as present only with a positive size and a non-null data pointer.
		 */
		public boolean exists() {
			if (this.size <= 0) {
				return false;
			}
			if (this.data == null) {
				return false;
			}
			return true;
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected List getFieldOrder() {
			// Must follow the native layout: 16-bit flags, 32-bit size, then the data pointer.
			return Arrays.asList(new String[] { "flags", "size", "data" });
		}
	}

	// ==========================================================
	// FreeImage Error Handling
	// ==========================================================

	void FreeImage_SetOutputMessageStdCall(FreeImageLibrary.Logger omf);

	void FreeImage_SetOutputMessage(FreeImageLibrary.Logger omf);

	void FreeImage_OutputMessageProc(int fif, String... msg);

	// ==========================================================
	// Plugin Initialization
	// ==========================================================

	void FreeImage_Initialise(boolean load_local_plugins_only);

	// ==========================================================
	// Version Information
	// ==========================================================

	String FreeImage_GetVersion();

	// ==========================================================
	// File type request routines
	// ==========================================================

	Pointer FreeImage_Load(int image_format, String filename, int flags);

	Pointer FreeImage_LoadFromHandle(int fif, FreeImageIO io, int fi_handle, int flags);

	/**
	 * JNA passes Java boolean as a 32-bit int, matching the native BOOL.
	 */
	boolean FreeImage_Save(int image_format, Pointer dib, String filename, int flags);

	boolean FreeImage_SaveToHandle(int fif, Pointer dib, FreeImageIO io, int fi_handle, int flags);

	int FreeImage_GetFIFFromFilename(String filename);

	int FreeImage_GetFileType(String filename, int size);

	// ==========================================================
	// Image type request routines
	// ==========================================================

	boolean FreeImage_HasPixels(Pointer dib);

	int FreeImage_GetImageType(Pointer dib);

	int FreeImage_GetColorType(Pointer dib);

	int FreeImage_GetColorsUsed(Pointer dib);

	int FreeImage_GetBPP(Pointer dib);

	int FreeImage_GetWidth(Pointer dib);

	int FreeImage_GetHeight(Pointer dib);

	int FreeImage_GetLine(Pointer dib);

	/**
	 * Bytes per row including padding to a multiple of 4. For example, width 3 at 24 bpp has 9
	 * bytes of pixels and a pitch of 12.
	 */
	int FreeImage_GetPitch(Pointer dib);

	int FreeImage_GetDIBSize(Pointer dib);

	int FreeImage_GetMemorySize(Pointer dib);

	Pointer FreeImage_GetPalette(Pointer dib);

	/**
	 * Multiply by 0.0254 for DPI, e.g. 11811 gives about 300.
	 */
	int FreeImage_GetDotsPerMeterX(Pointer dib);

	int FreeImage_GetDotsPerMeterY(Pointer dib);

	void FreeImage_SetDotsPerMeterX(Pointer dib, int res);

	void FreeImage_SetDotsPerMeterY(Pointer dib, int res);

	Pointer FreeImage_GetBits(Pointer dib);

	/**
	 * The returned pointer is into the bitmap and is only valid until FreeImage_Unload; scanline 0
	 * is the bottom row.
	 */
	Pointer FreeImage_GetScanLine(Pointer dib, int scanline);

	void FreeImage_Unload(Pointer dib);

	/**
	 * Returns null when the model has no tags; a non-null handle must be passed to
	 * FreeImage_FindCloseMetadata.
	 */
	Pointer FreeImage_FindFirstMetadata(int model, Pointer dib, PointerByReference tag);

	boolean FreeImage_FindNextMetadata(Pointer mdhandle, PointerByReference tag);

	void FreeImage_FindCloseMetadata(Pointer mdhandle);

	public int FreeImage_GetPageCount(Pointer multibitmap);

	// Tag routines ------------------------------------------------------------

	public Pointer FreeImage_CreateTag();

	/**
	 * Only for tags from FreeImage_CreateTag or FreeImage_CloneTag.
	 */
	public void FreeImage_DeleteTag(Pointer tag);

	public Pointer FreeImage_CloneTag(Pointer tag);

	public String FreeImage_GetTagKey(Pointer tag);

	public String FreeImage_GetTagDescription(Pointer tag);

	/**
	 * Java short is signed, so IDs above 32767 come back negative; mask with 0xFFFF to get the
	 * unsigned ID.
	 */
	public short FreeImage_GetTagID(Pointer tag);

	public int FreeImage_GetTagType(Pointer tag);

	public int FreeImage_GetTagCount(Pointer tag);

	public int FreeImage_GetTagLength(Pointer tag);

	public Pointer FreeImage_GetTagValue(Pointer tag);

	public boolean FreeImage_SetTagKey(Pointer tag, String key);

	public boolean FreeImage_SetTagDescription(Pointer tag, String description);

	public boolean FreeImage_SetTagID(Pointer tag, short id);

	public boolean FreeImage_SetTagType(Pointer tag, int type);

	public boolean FreeImage_SetTagCount(Pointer tag, int count);

	public boolean FreeImage_SetTagLength(Pointer tag, int length);

	/**
	 * Set type, count and length first, because the value is copied using the tag's length. For
	 * example, two FIDT_SHORT values need count 2 and length 4.
	 */
	public boolean FreeImage_SetTagValue(Pointer tag, Pointer value);

	public boolean FreeImage_SetMetadata(int model, Pointer dib, String key, Pointer tag);

	/**
	 * The tag returned here belongs to the bitmap; do not pass it to FreeImage_DeleteTag.
	 */
	public boolean FreeImage_GetMetadata(int model, Pointer dib, String key, PointerByReference tag);

	public boolean FreeImage_SetMetadataKeyValue(int model, Pointer dib, String key, String value);

	public int FreeImage_GetMetadataCount(int model, Pointer dib);

	public boolean FreeImage_CloneMetadata(Pointer dst, Pointer src);

	public String FreeImage_TagToString(int model, Pointer tag, String Make);

	// ZLib routines -------------------------------------------------------------

	public int FreeImage_ZLibCompress(Pointer target, int target_size, Pointer source, int source_size);

	/**
	 * target_size must cover the whole uncompressed data. Returns 0 on failure, otherwise the
	 * number of bytes written.
	 */
	public int FreeImage_ZLibUncompress(Pointer target, int target_size, Pointer source, int source_size);

	int FreeImage_ZLibGZip(Pointer target, int target_size, Pointer source, int source_size);

	int FreeImage_ZLibGUnzip(Pointer target, int target_size, Pointer source, int source_size);

	int FreeImage_ZLibCRC32(int crc, Pointer source, int source_size);

	// SECTION 1: Plugin management routines ------------------------------------

	int FreeImage_GetFIFCount();

	/**
	 * Returns the previous state, or -1 for an unknown format.
	 */
	int FreeImage_SetPluginEnabled(int fif, boolean enable);

	int FreeImage_IsPluginEnabled(int fif);

	// SECTION 2: Multipaging routines ------------------------------------------

	Pointer FreeImage_OpenMultiBitmap(int fif, String filename, boolean create_new, boolean read_only, boolean keep_cache_in_memory, int flags);

	Pointer FreeImage_OpenMultiBitmapFromHandle(int fif, FreeImageIO io, Pointer handle, int flags);

	boolean FreeImage_CloseMultiBitmap(Pointer bitmap, int flags);

	boolean FreeImage_SaveMultiBitmapToHandle(int fif, Pointer bitmap, Structure.ByReference io, Pointer handle, int flags);

	void FreeImage_AppendPage(Pointer bitmap, Pointer data);

	void FreeImage_InsertPage(Pointer bitmap, int page, Pointer data);

	void FreeImage_DeletePage(Pointer bitmap, int page);

	Pointer FreeImage_AppendPageImmediate(Pointer bitmap, Pointer data, int page, int flags, Pointer handle);

	/**
	 * Each locked page must be returned with FreeImage_UnlockPage, not FreeImage_Unload. Pass
	 * changed as true to write the edits back. Page numbers start at 0.
	 */
	Pointer FreeImage_LockPage(Pointer bitmap, int page);

	void FreeImage_UnlockPage(Pointer bitmap, Pointer data, boolean changed);

	boolean FreeImage_MovePage(Pointer bitmap, int target, int source);

	/**
	 * Call with pages null to get the count first.
	 */
	boolean FreeImage_GetLockedPageNumbers(Pointer bitmap, IntByReference pages, IntByReference count);

	// SECTION 6: Smart conversion routines -------------------------------

	Pointer FreeImage_ConvertTo24Bits(Pointer dib);

	/**
	 * Conversions return a new bitmap and leave the source as it was, so both need
	 * FreeImage_Unload.
	 */
	Pointer FreeImage_ConvertTo32Bits(Pointer dib);

	Pointer FreeImage_ConvertToGreyscale(Pointer dib);

	Pointer FreeImage_ConvertTo8Bits(Pointer dib);

	/**
	 * threshold ranges from 0 to 255; the result is 1-bit.
	 */
	Pointer FreeImage_Threshold(Pointer dib, int threshold);

	/**
	 * algorithm is an FID_* value.
	 */
	Pointer FreeImage_Dither(Pointer dib, int algorithm);

	Pointer FreeImage_ConvertFromRawBits(Pointer bits, int width, int height, int pitch, int bpp, int red_mask, int green_mask,
			int blue_mask, boolean topdown);

	/**
	 * With copySource false the bitmap uses the caller's bits in place, so that memory must
	 * outlive the bitmap and its FreeImage_Unload.
	 */
	Pointer FreeImage_ConvertFromRawBitsEx(boolean copySource, Pointer bits, int type, int width, int height, int pitch, int bpp,
			int red_mask, int green_mask, int blue_mask, boolean topdown);

	Pointer FreeImage_ToneMapping(Pointer dib, int tmo, double first_param, double second_param);

	Pointer FreeImage_ConvertToFloat(Pointer dib);

	Pointer FreeImage_ConvertToRGBF(Pointer dib);

	Pointer FreeImage_ConvertToRGBAF(Pointer dib);

	Pointer FreeImage_ConvertToUINT16(Pointer dib);

	Pointer FreeImage_ConvertToRGB16(Pointer dib);

	Pointer FreeImage_ConvertToRGBA16(Pointer dib);

	Pointer FreeImage_ConvertToStandardType(Pointer dib, boolean scale_linear);

	Pointer FreeImage_ConvertToType(Pointer dib, int dst_type, boolean scale_linear);

	// SECTION 7: ICC profile routines --------------------------------------

	FIICCPROFILE FreeImage_GetICCProfile(Pointer dib);

	// FreeImage_DestroyICCProfile() must be used to free the returned FIICCPROFILE.
	FIICCPROFILE FreeImage_CreateICCProfile(Pointer dib, Pointer data, NativeLong size);

	/**
	 * Takes the bitmap that owns the profile, not the FIICCPROFILE.
	 */
	void FreeImage_DestroyICCProfile(Pointer dib);

	// SECTION 8: Toolkit routines ----------------------------------------------

	Pointer FreeImage_Clone(Pointer dib);

	/**
	 * filter is a FILTER_* value.
	 */
	Pointer FreeImage_Rescale(Pointer dib, int dst_width, int dst_height, int filter);

	Pointer FreeImage_MakeThumbnail(Pointer dib, int max_pixel_size, boolean convert);

	Pointer FreeImage_RescaleRect(Pointer dib, int dst_width, int dst_height, int left, int top, int right, int bottom, int filter,
			int flags);

	Pointer FreeImage_Rotate(Pointer dib, double angle, Pointer bkcolor);

	boolean FreeImage_FlipVertical(Pointer dib);

	boolean FreeImage_FlipHorizontal(Pointer dib);

	Pointer FreeImage_RotateEx(Pointer dib, double angle, double x_shift, double y_shift, double x_origin, double y_origin, boolean use_mask);

	/**
	 * perfect is a native BOOL passed as int: 0 or 1.
	 */
	public boolean FreeImage_JPEGTransform(String src_file, String dst_file, int operation, int perfect);

	// Copy / Paste / Composite routines

	Pointer FreeImage_Copy(Pointer dib, int left, int top, int right, int bottom);

	boolean FreeImage_Paste(Pointer dst, Pointer src, int left, int top, int alpha);

	/**
	 * The view shares the pixels of dib; unload the view before dib.
	 */
	Pointer FreeImage_CreateView(Pointer dib, int left, int top, int right, int bottom);

	Pointer FreeImage_Composite(Pointer fg, boolean useFileBkg, NativeUtils.Gdi32.RGBQUAD appBkColor, Pointer bg);

	boolean FreeImage_PreMultiplyWithAlpha(Pointer dib);

	// Color manipulation routines

	int FreeImage_SwapColors(Pointer dib, NativeUtils.Gdi32.RGBQUAD color_a, NativeUtils.Gdi32.RGBQUAD color_b, boolean ignore_alpha);

	int FreeImage_SwapPaletteIndices(Pointer dib, Pointer index_a, Pointer index_b);

	/**
	 * histo must hold 256 32-bit counters (1024 bytes); channel is an FICC_* value.
	 */
	boolean FreeImage_GetHistogram(Pointer dib, Pointer histo, int channel);

	boolean FreeImage_Invert(Pointer dib);

	/**
	 * lut must hold 256 bytes.
	 */
	boolean FreeImage_AdjustCurve(Pointer dib, Pointer lut, int channel);

	/**
	 * percentage ranges from -100 to 100; 0 leaves the image unchanged.
	 */
	boolean FreeImage_AdjustBrightness(Pointer dib, double percentage);

	boolean FreeImage_AdjustContrast(Pointer dib, double percentage);

	boolean FreeImage_AdjustColors(Pointer dib, double brightness, double contrast, double gamma, boolean invert);

}
