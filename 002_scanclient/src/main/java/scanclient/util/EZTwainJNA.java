package scanclient.util;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * The functions of the EZTwain native library that the client calls on the device-independent
 * bitmaps (DIB handles) a TWAIN scanner delivers. The library is Windows-only; it is loaded
 * where the TWAIN scan source is set up.
 */
public interface EZTwainJNA extends Library
{
    int DIB_Width(int hdib);

    int DIB_Height(int hdib);

    int DIB_BitsPerPixel(int hdib);

    int DIB_BitsPerSample(int hdib);

    int DIB_SamplesPerPixel(int hdib);

    int DIB_PixelType(int hdib);

    int DIB_RowBytes(int hdib);

    int DIB_Size(int hdib);

    int DIB_Compression(int hdib);

    int DIB_XResolutionInt(int hdib);

    int DIB_YResolutionInt(int hdib);

    void DIB_ReadData(int hdib, Pointer buffer, int size);

    void DIB_FlipVertical(int hdib);

    void DIB_Free(int hdib);

    int DIB_ConvertToPixelType(int hdib, int pixelType);

    int DIB_ScaleToGray(int hdib, int factor);

    int DIB_ScaledCopy(int hdib, int width, int height);

    int DIB_WriteToTiff(int hdib, String filename);

    int DIB_AutoContrast(int hdib);

    int DIB_AutoCrop(int hdib, int options);

    int DIB_AutoDeskew(int hdib, int options);

    int DIB_SmartThreshold(int hdib);
}
