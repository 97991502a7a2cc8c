package com.sun.media.imageioimpl.plugins.jpeg2000;

import javax.imageio.IIOException;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.spi.ServiceRegistry;

import com.sun.media.imageio.plugins.jpeg2000.J2KImageWriteParam;

/**
 * Stand-in for the JAI Image I/O JPEG 2000 writer provider under its old package: writers of
 * jai-imageio-jpeg2000 whose default parameters are the old-package J2KImageWriteParam. It is
 * ordered before the provider it extends.
 */
public class J2KImageWriterSpi extends com.github.jaiimageio.jpeg2000.impl.J2KImageWriterSpi {
    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void onRegistration(ServiceRegistry registry, Class category) {
        super.onRegistration(registry, category);
        java.util.Iterator<ImageWriterSpi> it = registry.getServiceProviders(category, false);
        while (it.hasNext()) {
            ImageWriterSpi other = it.next();
            if (other != this && other.getClass() == com.github.jaiimageio.jpeg2000.impl.J2KImageWriterSpi.class) {
                registry.setOrdering(category, this, other);
            }
        }
    }

    @Override
    public ImageWriter createWriterInstance(Object extension) throws IIOException {
        return new com.github.jaiimageio.jpeg2000.impl.J2KImageWriter(this) {
            @Override
            public ImageWriteParam getDefaultWriteParam() {
                return new J2KImageWriteParam();
            }
        };
    }
}
