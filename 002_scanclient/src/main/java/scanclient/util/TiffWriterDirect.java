package scanclient.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes the compressed strip that a scanner hands over (CCITT Group 4 or JPEG) into a TIFF file
 * as it is, without decoding and encoding it again.
 */
public class TiffWriterDirect
{
    private static final int COMPRESSION_GROUP4 = 4;
    private static final int COMPRESSION_JPEG = 7;
    private static final int PHOTOMETRIC_WHITE_IS_ZERO = 0;
    private static final int PHOTOMETRIC_BLACK_IS_ZERO = 1;
    private static final int PHOTOMETRIC_YCBCR = 6;

    /**
     * A single page TIFF holding the Group 4 data of a bitonal image; blackIsOne tells which of
     * the two values is black. Group 4 rows are always byte aligned in TIFF, so byteAligned
     * changes nothing.
     */
    public static byte[] decodeG4DataToTiff(byte[] g4Data, int width, int height, int xResolution, int yResolution,
                                            boolean blackIsOne, boolean byteAligned)
    {
        return tiff(g4Data, width, height, 1, 1, COMPRESSION_GROUP4,
                    blackIsOne ? PHOTOMETRIC_WHITE_IS_ZERO : PHOTOMETRIC_BLACK_IS_ZERO, xResolution, yResolution);
    }

    /** Writes JPEG data of a grey (1 sample) or colour (3 samples) image to a single page TIFF file. */
    public static void writeTiffFromJPEGColorData(File file, int samplesPerPixel, int bitsPerSample, byte[] jpegData,
                                                  int width, int height, int xResolution, int yResolution,
                                                  boolean blackIsZero) throws IOException
    {
        int photometric = samplesPerPixel == 3 ? PHOTOMETRIC_YCBCR
                : blackIsZero ? PHOTOMETRIC_BLACK_IS_ZERO : PHOTOMETRIC_WHITE_IS_ZERO;
        FileUtils.writeToFile(file, tiff(jpegData, width, height, samplesPerPixel, bitsPerSample, COMPRESSION_JPEG,
                                         photometric, xResolution, yResolution));
    }

    /** A little-endian TIFF: header, the strip, the bits per sample and resolutions, then the IFD. */
    private static byte[] tiff(byte[] strip, int width, int height, int samplesPerPixel, int bitsPerSample,
                               int compression, int photometric, int xResolution, int yResolution)
    {
        int stripOffset = 8;
        int bpsOffset = stripOffset + strip.length + (strip.length & 1);
        int xResOffset = bpsOffset + 2 * samplesPerPixel + ((samplesPerPixel & 1) * 2);
        int yResOffset = xResOffset + 8;
        int ifdOffset = yResOffset + 8;
        int entries = 12;
        ByteBuffer b = ByteBuffer.allocate(ifdOffset + 2 + entries * 12 + 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(ifdOffset);
        b.put(strip);
        b.position(bpsOffset);
        for (int i = 0; i < samplesPerPixel; i++)
            b.putShort((short) bitsPerSample);
        b.position(xResOffset);
        b.putInt(Math.max(xResolution, 1)).putInt(1).putInt(Math.max(yResolution, 1)).putInt(1);
        b.putShort((short) entries);
        entry(b, 256, 4, 1, width);
        entry(b, 257, 4, 1, height);
        entry(b, 258, 3, samplesPerPixel, samplesPerPixel == 1 ? bitsPerSample : bpsOffset);
        entry(b, 259, 3, 1, compression);
        entry(b, 262, 3, 1, photometric);
        entry(b, 273, 4, 1, stripOffset);
        entry(b, 277, 3, 1, samplesPerPixel);
        entry(b, 278, 4, 1, height);
        entry(b, 279, 4, 1, strip.length);
        entry(b, 282, 5, 1, xResOffset);
        entry(b, 283, 5, 1, yResOffset);
        entry(b, 296, 3, 1, 2);
        b.putInt(0);
        return b.array();
    }

    private static void entry(ByteBuffer b, int tag, int type, int count, int value)
    {
        b.putShort((short) tag).putShort((short) type).putInt(count);
        if (type == 3 && count == 1)
            b.putShort((short) value).putShort((short) 0);
        else
            b.putInt(value);
    }
}
