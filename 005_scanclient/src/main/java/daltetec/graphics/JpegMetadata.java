/*
 * Reads a JPEG stream's pixel width and height, plus any resolution in its metadata, through an
 * ImageIO JPEG reader, and keeps them in a RenditionInfo built once in the constructor. The last
 * two RenditionInfo values are pixels divided by dots per inch, or both zero when no resolution is
 * found.
 */
package daltetec.graphics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import com.miriria.tc.model.object.RenditionInfo;

import scanclient.util.ImageUtils;

/**
 * The size and resolution of a JPEG image, read from its headers without decoding it.
 */
public class JpegMetadata {
    private final RenditionInfo renditionInfo;

    public JpegMetadata(InputStream in) throws IOException {
        ImageInputStream iis = ImageIO.createImageInputStream(in);
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg");
        // When either the stream or a JPEG reader is missing, the stream is closed (if it exists)
        // and the constructor fails.
        if (iis == null || !readers.hasNext()) {
            if (iis != null) {
                iis.close();
            }
            throw new IOException("Cannot read JPEG headers");
        }
        ImageReader reader = readers.next();
        try {
            // Metadata is not ignored, since the resolution is read from it.
            reader.setInput(iis, true, false);
            int w = reader.getWidth(0), h = reader.getHeight(0);
            double[] dpi = ImageUtils.getDpiFromImageMetadata(ImageUtils.getImageMetadataSafe(null, reader, 0));
            // Example: 1700 x 2200 pixels at 200 dpi gives 8.5 and 11.
            renditionInfo = dpi == null ? new RenditionInfo(w, h, 0, 0) : new RenditionInfo(w, h, w / dpi[0], h / dpi[1]);
        } finally {
            reader.dispose();
            iis.close();
        }
    }

    public RenditionInfo getRenditionInfo() {
        return renditionInfo;
    }
}
