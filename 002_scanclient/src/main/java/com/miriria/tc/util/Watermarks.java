package com.miriria.tc.util;

import java.awt.image.BufferedImage;

import scanclient.util.ImageUtils;

/**
 * The watermark that the pages of an unlicensed or demo-licensed client carry.
 */
public class Watermarks {
    public static final String[] LINES = { "Demo" };

    public static void watermarkImage(BufferedImage image) {
        ImageUtils.watermark(image, LINES);
    }
}
