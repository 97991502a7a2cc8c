package com.sun.media.imageioimpl.plugins.jpeg2000;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.IIOException;
import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for the JAI Image I/O JPEG 2000 reader provider. It recognizes JPEG 2000 code
 * streams and JP2 files, but no JPEG 2000 codec is served that fits the JAI Image I/O 1.2
 * packages, so creating a reader fails.
 */
public class J2KImageReaderSpi extends ImageReaderSpi {
    public J2KImageReaderSpi() {
        super("stand-in", "1.0", new String[] { "jpeg2000", "jpeg 2000" }, new String[] { "jp2", "j2c", "j2k" },
                new String[] { "image/jp2" }, "com.sun.media.imageioimpl.plugins.jpeg2000.J2KImageReader",
                new Class<?>[] { ImageInputStream.class }, null, false, null, null, null, null, true, null, null, null, null);
    }

    @Override
    public boolean canDecodeInput(Object source) throws IOException {
        if (!(source instanceof ImageInputStream)) {
            return false;
        }
        ImageInputStream in = (ImageInputStream) source;
        byte[] b = new byte[4];
        in.mark();
        try {
            in.readFully(b);
        } finally {
            in.reset();
        }
        return ((b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0x4F) || (b[0] == 0 && b[1] == 0 && b[2] == 0 && b[3] == 0x0C);
    }

    @Override
    public ImageReader createReaderInstance(Object extension) throws IIOException {
        throw new IIOException("No JPEG 2000 codec is available");
    }

    @Override
    public String getDescription(Locale locale) {
        return "JPEG 2000 reader stand-in (no codec)";
    }
}
