package scanclient.gui.annotations.imagelist;

/**
 * Helper class that serves for customizing the imageview renderer.
 */
public class ImageViewRendererInfo {

    private float alpha = 0.3f;

    /**
     * Sets the alpha value for the more button.
     *
     * @param alpha the alpha value for the more button.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Returns the alpha value of the more button.
     *
     * @return the alpha value of the more button.
     */
    public float getAlpha() {
        return alpha;
    }
}
