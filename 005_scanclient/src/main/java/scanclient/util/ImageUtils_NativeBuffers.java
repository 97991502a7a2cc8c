package scanclient.util;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import com.sun.jna.Pointer;

/**
 * Conversions between image buffers (rows of stride bytes, top-down) and images: 24-bit BGR,
 * 8-bit gray, and 1-bit black and white (most significant bit first, a set bit is white).
 */
public class ImageUtils_NativeBuffers {

    private static BufferedImage copyRows(byte[] buf, int width, int height, int stride, int type, int rowBytes) {
        BufferedImage img = new BufferedImage(width, height, type);
        byte[] data = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        for (int y = 0; y < height; y++) {
            System.arraycopy(buf, y * stride, data, y * rowBytes, rowBytes);
        }
        return img;
    }

    public static BufferedImage bufferToBGRImage(byte[] buf, int width, int height, int stride) {
        return copyRows(buf, width, height, stride, BufferedImage.TYPE_3BYTE_BGR, width * 3);
    }

    public static BufferedImage bufferToGrayImage(byte[] buf, int width, int height, int stride) {
        return copyRows(buf, width, height, stride, BufferedImage.TYPE_BYTE_GRAY, width);
    }

    public static BufferedImage bufferToBinaryImage(byte[] buf, int width, int height, int stride) {
        return copyRows(buf, width, height, stride, BufferedImage.TYPE_BYTE_BINARY, (width + 7) / 8);
    }

    /**
     * One byte per pixel (255 white, 0 black) from bits (rows of (width+7)/8 bytes); a bit equal
     * to whiteBit is white.
     */
    public static NativeUtils.FreeableMemory convertBinaryBitBufferToByteBuffer(Pointer bits, int width, int height, int whiteBit) {
        int srcStride = (width + 7) / 8;
        NativeUtils.FreeableMemory out = new NativeUtils.FreeableMemory((long) width * height);
        byte[] src = new byte[srcStride];
        byte[] row = new byte[width];
        for (int y = 0; y < height; y++) {
            bits.read((long) y * srcStride, src, 0, srcStride);
            for (int x = 0; x < width; x++) {
                int bit = (src[x >> 3] >> (7 - (x & 7))) & 1;
                row[x] = (byte) (bit == whiteBit ? 255 : 0);
            }
            out.write((long) y * width, row, 0, width);
        }
        return out;
    }

    /**
     * Bits (rows of (width+7)/8 bytes, a set bit white) from one byte per pixel (rows of stride
     * bytes); a byte of 128 or more is white.
     */
    public static NativeUtils.FreeableMemory convertBinaryByteBufferToBitBuffer(Pointer bytes, int width, int height, int stride) {
        int dstStride = (width + 7) / 8;
        NativeUtils.FreeableMemory out = new NativeUtils.FreeableMemory((long) dstStride * height);
        byte[] src = new byte[width];
        for (int y = 0; y < height; y++) {
            bytes.read((long) y * stride, src, 0, width);
            byte[] row = new byte[dstStride];
            for (int x = 0; x < width; x++) {
                if ((src[x] & 0xff) >= 128) {
                    row[x >> 3] |= (byte) (0x80 >> (x & 7));
                }
            }
            out.write((long) y * dstStride, row, 0, dstStride);
        }
        return out;
    }
}
