/*
 * Writes TIFF files from data that is already compressed: a JPEG stream of a colour image, and the
 * raw CCITT Group 4 strip cut out of a TIFF that ImageIO wrote. Each result is read back with
 * ImageIO to check its size and pixel colours.
 */
package scanclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TiffWriterDirectTest
{
    @Test
    void jpegDataOfAColourScanIsWrittenAsATiffThatReadsBack(@TempDir Path dir) throws Exception
    {
        BufferedImage img = new BufferedImage(40, 24, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 40, 24);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpeg);
        File tif = dir.resolve("p.tif").toFile();

        // The arguments give three 8-bit samples per pixel, the 40 by 24 size and 300 dpi in both
        // directions.
        TiffWriterDirect.writeTiffFromJPEGColorData(tif, 3, 8, jpeg.toByteArray(), 40, 24, 300, 300, true);

        BufferedImage back = ImageIO.read(tif);
        assertEquals(40, back.getWidth());
        assertEquals(24, back.getHeight());
        Color c = new Color(back.getRGB(20, 12));
        // JPEG is lossy, so the colours are compared with a tolerance of 8.
        assertEquals(255, c.getRed(), 8);
        assertEquals(0, c.getGreen(), 8);
    }

    @Test
    void group4DataIsWrappedSoThatBlackStaysBlack() throws Exception
    {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_BYTE_BINARY);
        Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 32);
        g.setColor(Color.BLACK);
        g.fillRect(8, 8, 16, 8);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // CCITT T.6 is Group 4 fax compression; its strip is the raw data handed to the method
        // under test.
        param.setCompressionType("CCITT T.6");
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff))
        {
            writer.setOutput(out);
            writer.write(null, new IIOImage(img, null, null), param);
        }
        // the writer's file: one strip after the 8 byte header, its IFD behind it
        byte[] file = tiff.toByteArray();
        ByteBuffer b = ByteBuffer.wrap(file).order(ByteOrder.BIG_ENDIAN);
        // A TIFF starts with II for little-endian or MM for big-endian, and the 4-byte value at
        // byte 4 is the offset of the first IFD.
        if (file[0] == 'I')
            b.order(ByteOrder.LITTLE_ENDIAN);
        int offset = -1, count = -1, ifd = b.getInt(4);
        for (int i = 0, n = b.getShort(ifd); i < n; i++)
        {
            int e = ifd + 2 + i * 12, tag = b.getShort(e) & 0xffff;
            // Each 12-byte IFD entry holds tag, type, count and value. Type 3 is SHORT, whose
            // value sits in the first two bytes of the value field in either byte order; any other
            // type is read here as a 4-byte value.
            int value = b.getShort(e + 2) == 3 ? b.getShort(e + 8) & 0xffff : b.getInt(e + 8);
            // Tags 273 and 279 are StripOffsets and StripByteCounts, which locate the single
            // strip.
            if (tag == 273) offset = value;
            if (tag == 279) count = value;
        }
        byte[] g4 = java.util.Arrays.copyOfRange(file, offset, offset + count);

        // The strip carries no size of its own, so the 64 by 32 size and 200 dpi are passed
        // alongside it.
        BufferedImage back = ImageIO.read(new ByteArrayInputStream(TiffWriterDirect.decodeG4DataToTiff(g4, 64, 32, 200, 200, true, false)));

        // (10,10) lies inside the black rectangle from (8,8) to (24,16), and (40,20) lies outside
        // it.
        assertEquals(Color.BLACK.getRGB(), back.getRGB(10, 10));
        assertEquals(Color.WHITE.getRGB(), back.getRGB(40, 20));
    }
}
