package scanclient.model;

import java.awt.image.BufferedImage;

import scanclient.util.Holder;

/**
 * Allows an external handler to manage the rotation of page images.
 * 
 */
public interface IImageRotationHandler {

    /**
     * Rotate the provided image.
     * 
     * @param bufferedImage The page image to be processed
     * @param degrees Angle in degrees to rotate by.
     * @param rotatedDimensions Width & height of the image after rotation.
     * @return rotated BufferedImage of original image
     */
    public BufferedImage rotateImage(BufferedImage bufferedImage, double degrees, Holder<int[]> rotatedDimensions);

}
