package com.sun.media.imageioimpl.plugins.jpeg2000;

import java.io.IOException;

import javax.imageio.IIOException;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;

/**
 * Stand-in for the JAI Image I/O JPEG 2000 reader provider under its old package: readers of
 * jai-imageio-jpeg2000 whose image metadata comes as the old-package J2KMetadata.
 */
public class J2KImageReaderSpi extends com.github.jaiimageio.jpeg2000.impl.J2KImageReaderSpi {
    @Override
    public ImageReader createReaderInstance(Object extension) throws IIOException {
        return new com.github.jaiimageio.jpeg2000.impl.J2KImageReader(this) {
            @Override
            public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
                IIOMetadata m = super.getImageMetadata(imageIndex);
                return m == null ? null : new J2KMetadata(m);
            }
        };
    }
}
