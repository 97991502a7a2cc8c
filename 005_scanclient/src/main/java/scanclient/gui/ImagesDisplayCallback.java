package scanclient.gui;

import com.miriria.tc.model.object.ImagePaintSource;

import scanclient.model.Page;

/**
 * A callback to allow processing and overriding of the display of an image
 * within the scan client
 */
public interface ImagesDisplayCallback  {

    /**
     * This function is called to allow developers of callbacks to display images in the thumbnail panel
     * within their own context.
     * @param page The page to be displayed.  Note: page.getContent() may be null in some instances
     * @param paintSource The image to be displayed.
     */
    void thumbPaint(Page page, ImagePaintSource paintSource);

    /**
     * This function is called to allow developers of callbacks to display images in the main image viewer panel
     * within their own context.
     * @param page The page to be displayed.  Note: page.getContent() may be null in some instances
     * @param paintSource The image to be displayed.
     * @param isFirstDisplay true for the initial display, or false for post-processing
     */
    void imageDisplay(Page page, ImagePaintSource paintSource, boolean isFirstDisplay );

}
