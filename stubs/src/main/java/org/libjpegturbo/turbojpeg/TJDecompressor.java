package org.libjpegturbo.turbojpeg;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for TurboJPEG's decompressor: decodes the JPEG with Image I/O and draws it scaled to
 * the size of the destination image.
 */
public class TJDecompressor implements AutoCloseable {
    private final BufferedImage decoded;

    public TJDecompressor(byte[] jpeg) throws TJException {
        try {
            decoded = ImageIO.read(new ByteArrayInputStream(jpeg));
        } catch (IOException e) {
            throw new TJException("Cannot decode JPEG", e);
        }
        if (decoded == null) {
            throw new TJException("Not a JPEG image");
        }
    }

    public int getWidth() {
        return decoded.getWidth();
    }

    public int getHeight() {
        return decoded.getHeight();
    }

    public void decompress(BufferedImage dest, int flags) throws TJException {
        Graphics2D g = dest.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(decoded, 0, 0, dest.getWidth(), dest.getHeight(), null);
        g.dispose();
    }

    /** Nothing to free: the stand-in holds no native handle. */
    @Override
    public void close() throws TJException {
    }
}
