package daltetec.gui;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * client interface for image content
 */
public interface ImageContentProvider
{
    /**
     * @return raw image width
     */
    public int getContentWidth();
    
    /**
     * @return raw image height
     */
    public int getContentHeight();
    
    /**
     * paint content with several parameters
     * @param g - graphics context
     * @param scale - scale level (fit image size into current viewport)
     * @param scaledX - top-left corner X coordinate of paint rectangle
     * @param scaledY - top-left corner Y coordinate of paint rectangle
     * @param destinationX - top-left corner X coordinate of destination rectangle 
     * @param destinationY - top-left corner Y coordinate of destination rectangle
     * @param destinationWidth - width of destination rectangle
     * @param destinationHeight - height of destination rectangle
     */
    public void paintContent(Graphics2D g, float scale, int scaledX, int scaledY, 
            int destinationX, int destinationY, int destinationWidth, int destinationHeight);

    /**
     * get subimage by rectangle from raw image source
     * @param r by which subimage region to extract
     * @return subimage or null
     */
    public BufferedImage getContentSubimage(Rectangle r);
}
