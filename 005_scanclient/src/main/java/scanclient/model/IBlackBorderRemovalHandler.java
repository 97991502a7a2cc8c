package scanclient.model;

import java.awt.Color;
import java.awt.image.BufferedImage;

import scanclient.util.Holder;

/**
 * Allows an external handler to manage the removal of black borders from page images
 * 
 */
public interface IBlackBorderRemovalHandler {

    /**
     * Returns a version of <code>bufferedImage</code> that has had any black borders removed.
     * 
     * @param bufferedImage The page image to be processed
     * @param blackBackground Background color
     * @param isColourMap Whether the image is a colour map
     * @param successfullyRemoved Holder receiving the result of the removal
     * @return The processed image
     */
    public BufferedImage removeBlackBorder(BufferedImage bufferedImage, Color blackBackground, boolean isColourMap, Holder<int[]> successfullyRemoved);

}
