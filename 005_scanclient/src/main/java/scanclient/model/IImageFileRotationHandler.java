package scanclient.model;

/**
 * Allows an external handler to manage the rotation of page images on the file system.
 * 
 */
public interface IImageFileRotationHandler {

    /**
     * Rotate the provided image.
     * 
     * @param filename Filename of the image file
     * @param rotation Angle in degrees to rotate by.
     * @return image width & height after rotation
     */
    public int[] rotateImage(String filename, int rotation);

}
