/*
 * Draws one BufferedImage at a given scale into a clipped destination rectangle, and reports its
 * size and sub-regions for the ImageContentProvider contract. When the image is shrunk below half
 * its width, a thumbnail is built and reused while the scaled width stays the same. At larger
 * scales, the original is scaled on the fly at each paint.
 */
package daltetec.gui;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import scanclient.util.ImageUtils;

public class DefaultImageContentProvider implements ImageContentProvider
{

    private BufferedImage img;
    /**
     * Holds one thumbnail at a time; it is rebuilt whenever the requested scaled width changes, so
     * alternating between two zoom levels rebuilds it on every switch.
     */
    BufferedImage cacheImage = null;

    public DefaultImageContentProvider(BufferedImage image)
    {
        this.img = image;
    }

    @Override
    public void paintContent(Graphics2D g, float scale, int scaledX, int scaledY, int destinationX, int destinationY, int destinationWidth, int destinationHeight)
    {
        // Image origin in destination coordinates: destinationX 100 and scaledX 40 put the image's
        // left edge at 60, so the visible part starts 40 scaled pixels into the image.
        int imx = destinationX - scaledX;
        int imy = destinationY - scaledY;
        int imgWidth = (int) (getContentWidth() * scale);
        int imgHeight = (int) (getContentHeight() * scale);
        Shape oldClip = g.getClip();
        // make new clip
        Rectangle clip = new Rectangle(destinationX, destinationY, destinationWidth, destinationHeight);
        if (oldClip != null)
            clip = clip.intersection(g.getClipBounds());
        g.setClip(clip);
        // set quality
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // draw
        if (imgWidth < img.getWidth() / 2 && img.getWidth() > 0 && img.getHeight() > 0 && imgWidth > 0)
        {
            // some scale, use cached
            // cache image store only one to save memory and quick redrawn if scale not changed
            // in case of out of memory, draw the original image scaled
            try
            {
                if (cacheImage == null || cacheImage.getWidth() != imgWidth)
                {
                    cacheImage = ImageUtils.createThumbnail2(img, imgWidth);
                }
                // draw
                g.drawImage(cacheImage, imx, imy, null);
            }
            catch (OutOfMemoryError err)
            {
                g.drawImage(img, imx, imy, imgWidth, imgHeight, null);
            }
        }
        else
        {
            // full size draw
            g.drawImage(img, imx, imy, imgWidth, imgHeight, null);
        }
        // Restores the caller's clip so that later painting on the same Graphics is not confined
        // to this rectangle.
        g.setClip(oldClip);
    }

    @Override
    public int getContentWidth()
    {
        return img.getWidth();
    }

    @Override
    public int getContentHeight()
    {
        return img.getHeight();
    }

    @Override
    public BufferedImage getContentSubimage(Rectangle r)
    {
        return img.getSubimage(r.x, r.y, r.width, r.height);
    }

    public BufferedImage getImage()
    {
        return img;
    }
}
