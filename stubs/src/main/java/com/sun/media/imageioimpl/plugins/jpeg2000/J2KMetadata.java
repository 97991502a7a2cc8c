package com.sun.media.imageioimpl.plugins.jpeg2000;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;

/**
 * Stand-in for the JAI Image I/O JPEG 2000 metadata under its old package: a copy of the
 * metadata that jai-imageio-jpeg2000 reads.
 */
public class J2KMetadata extends com.github.jaiimageio.jpeg2000.impl.J2KMetadata {
    public J2KMetadata() {
    }

    J2KMetadata(IIOMetadata other) throws IIOInvalidTreeException {
        String format = other.getNativeMetadataFormatName();
        setFromTree(format, other.getAsTree(format));
    }
}
