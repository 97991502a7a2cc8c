package com.sun.media.imageio.plugins.jpeg2000;

/**
 * Stand-in for the JAI Image I/O JPEG 2000 write parameters under their old package; the codec
 * is the one of jai-imageio-jpeg2000, which this hands on to.
 */
public class J2KImageWriteParam extends com.github.jaiimageio.jpeg2000.J2KImageWriteParam {
}
