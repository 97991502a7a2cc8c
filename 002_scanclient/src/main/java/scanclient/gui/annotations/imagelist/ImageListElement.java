/*
 * Holds one list entry's image and ID, plus a data object that ImageView checks before drawing its
 * rounded three-dot button.
 */
package scanclient.gui.annotations.imagelist;

import java.awt.Image;

/**
 * Represents an element of the image list.
 */
public class ImageListElement {

    private Image image;
    private String imageID;

    // renderer customization data
    private Object data;

    public ImageListElement(Image image, String imageID) {
        this.image = image;
        this.imageID = imageID;
    }

    /**
     * Only this constructor sets data, so only entries built here get the button, which is centred
     * because the image is null.
     */
    public ImageListElement() {
    	this.image = null;
        this.imageID = null;
        this.data = new ImageViewRendererInfo();
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image, String imageID) {
        this.image = image;
        this.imageID = imageID;
    }

    public String getImageID() {
        return imageID;
    }

    public Object getData() {
        return data;
    }
}
