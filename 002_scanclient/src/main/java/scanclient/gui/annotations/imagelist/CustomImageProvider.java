package scanclient.gui.annotations.imagelist;

/**
 * Provides a custom image list element.
 *
 */
public interface CustomImageProvider {

    /**
     * Returns the custom image.
     *
     * @return the custom image.
     */
    public ImageListElement getCustomImage();
}
