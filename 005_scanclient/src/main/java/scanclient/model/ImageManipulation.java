package scanclient.model;

import java.awt.Color;
import java.awt.image.BufferedImage;

import scanclient.util.Holder;

/**
 * Provides all image manipulation methods and also indicates which ones are available to be used on the system it is
 * currently running.
 * 
 */
public class ImageManipulation {

    /**
     * Each handler stays null until its init method sets it. The matching is...Available method
     * reports exactly whether it is set, and the matching operation throws
     * UnsupportedOperationException while it is null. Passing null to an init method turns that
     * operation off again.
     */
    private static IImageFileRotationHandler fileRotationHandler = null;
    private static IImageRotationHandler imageRotationHandler = null;
    private static IBlackBorderRemovalHandler blackBorderRemovalHandler = null;

    /**
     * Returns whether file rotation is available.
     * 
     * @return true if available else false
     */
    public static boolean isFileRotationAvailable() {
        return fileRotationHandler != null;
    }

    /**
     * Returns whether image rotation is available.
     * 
     * @return true if available else false
     */
    public static boolean isImageRotationAvailable() {
        return imageRotationHandler != null;
    }

    /**
     * Returns whether black border removal is available.
     * 
     * @return true if available else false
     */
    public static boolean isBlackBorderRemovalAvailable() {
        return blackBorderRemovalHandler != null;
    }

    /**
     * Initialize using a provided rotation handler. Is expected to be comprised of 2 primary methods namely
     * {@link #rotateImage(String, int)} and also {@link #isFileRotationAvailable()}
     * 
     * @param fileRotationHandler the handler to use
     */
    public static void initImageFileRotation(IImageFileRotationHandler fileRotationHandler) {
        // Replaces any earlier handler. Because the field is static, the change applies to every
        // caller in the process.
        ImageManipulation.fileRotationHandler = fileRotationHandler;
    }

    /**
     * Initialize using a provided rotation handler. Is expected to be comprised of 2 primary methods namely
     * {@link #rotateImage(BufferedImage, double, Holder)} and also {@link #isImageRotationAvailable()}
     * 
     * @param imageRotationHandler the handler to use
     */
    public static void initImageRotation(IImageRotationHandler imageRotationHandler) {
        // Replaces any earlier handler. Because the field is static, the change applies to every
        // caller in the process.
        ImageManipulation.imageRotationHandler = imageRotationHandler;
    }

    /**
     * Initialize using a provided black border removal handler. Is expected to be comprised of 2 primary methods
     * namely {@link #removeBlackBorder(BufferedImage, Color, boolean, Holder)} and also
     * {@link #isBlackBorderRemovalAvailable()}
     * 
     * @param blackBorderRemovalHandler the handler to use
     */
    public static void initBlackBorderRemoval(IBlackBorderRemovalHandler blackBorderRemovalHandler) {
        // Replaces any earlier handler. Because the field is static, the change applies to every
        // caller in the process.
        ImageManipulation.blackBorderRemovalHandler = blackBorderRemovalHandler;
    }

    /**
     * Rotate the provided image file using appropriate engine being exposed through
     * {@link IImageFileRotationHandler}.
     * 
     * @param filename Filename of the image file
     * @param rotation Angle in degrees to rotate by.
     * @return image width & height after rotation
     */
    public static int[] rotateImage(String filename, int rotation) {
        // Callers that can do without rotation should check isFileRotationAvailable first instead
        // of catching this exception.
        if (fileRotationHandler == null) {
            throw new UnsupportedOperationException("Image Manipulation must be initialized with an appropriate rotation engine");
        }
        return fileRotationHandler.rotateImage(filename, rotation);
    }

    /**
     * Rotate the provided image using appropriate engine being exposed through {@link IImageRotationHandler}.
     * 
     * @param bufferedImage The page image to be processed
     * @param degrees Angle in degrees to rotate by.
     * @param rotatedDimensions Width & height of the image after rotation.
     * @return rotated BufferedImage of original image
     */
    public static BufferedImage rotateImage(BufferedImage bufferedImage, double degrees, Holder<int[]> rotatedDimensions) {
        // Callers that can do without rotation should check isImageRotationAvailable first instead
        // of catching this exception.
        if (imageRotationHandler == null) {
            throw new UnsupportedOperationException("Image Manipulation must be initialized with an appropriate rotation engine");
        }
        return imageRotationHandler.rotateImage(bufferedImage, degrees, rotatedDimensions);
    }

    /**
     * Returns a version of <code>bufferedImage</code> that has had any black borders removed using appropriate engine
     * being exposed through {@link IBlackBorderRemovalHandler}
     * 
     * @param bufferedImage The page image to be processed
     * @param blackBackground Background color
     * @param isColourMap Whether the image is a colour map
     * @param successfullyRemoved Holder receiving the result of the removal
     * @return The processed image
     */
    public static BufferedImage removeBlackBorder(BufferedImage bufferedImage, Color blackBackground, boolean isColourMap, Holder<int[]> successfullyRemoved) {
        // Callers that can do without border removal should check isBlackBorderRemovalAvailable
        // first instead of catching this exception.
        if (blackBorderRemovalHandler == null) {
            throw new UnsupportedOperationException("Image Manipulation must be initialized with an appropriate black border removal engine");
        }
        // The handler receives successfullyRemoved as an out-parameter and writes its result into
        // the holder.
        return blackBorderRemovalHandler.removeBlackBorder(bufferedImage, blackBackground, isColourMap, successfullyRemoved);
    }

}
