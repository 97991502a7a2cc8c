/*
 * Draws a right-pointing double chevron, two filled arrowheads, into the image cache prepared by
 * BaseSVGIcon. paint stacks a uniform downscale and a y-flip onto the already scaled graphics,
 * builds one GeneralPath from two closed outlines and fills it with the colour set through
 * setColor.
 */
package scanclient.gui.review;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * "Next" SVG icon.
 */
public class Next extends BaseSVGIcon {

	/**
	 * With the default 1x1 size the cached image is a single pixel, so callers that need a visible
	 * icon pass a size.
	 */
	public Next() {
		this(1, 1);
	}

	public Next(int width, int height) {
		super(width, height);
	}
	
	protected void paint(Graphics2D g2d) {
        Shape roadRunner_shape = null;
        float roadRunner_origAlpha = 1.0f;
       
        LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
        transformations.offer(g2d.getTransform());
        // Maps the path's coordinates, which run up to roughly 1000, down to about 0..1 and shifts
        // y by about 0.14; BaseSVGIcon's scale then takes that unit space to pixels.
        g2d.transform(new AffineTransform(0.00055803574f, 0.0f, 0.0f, 0.00055803574f, 0.0f, 0.14285715f));
        transformations.offer(g2d.getTransform());
        // Flips y about 1217 and shifts x by about 402 to centre the shape. The tip (979, 576)
        // lands near (0.77, 0.50) and the left edge x = 13 near 0.23, while y = 77 and y = 1075
        // land near 0.78 and 0.22. On a 16x16 icon the arrows therefore span about pixels 4 to 12
        // each way.
        g2d.transform(new AffineTransform(1.0f, 0f, 0f, -1.0f, 402.44067f, 1217.0847f));
        roadRunner_shape = new GeneralPath();
        ((GeneralPath)roadRunner_shape).moveTo(595f, 576f);
        ((GeneralPath)roadRunner_shape).quadTo(595f, 563f, 585f, 553f);
        ((GeneralPath)roadRunner_shape).lineTo(119f, 87f);
        ((GeneralPath)roadRunner_shape).quadTo(109f, 77f, 96f, 77f);
        ((GeneralPath)roadRunner_shape).quadTo(83f, 77f, 73f, 87f);
        ((GeneralPath)roadRunner_shape).lineTo(23f, 137f);
        ((GeneralPath)roadRunner_shape).quadTo(13f, 147f, 13f, 160f);
        ((GeneralPath)roadRunner_shape).quadTo(13f, 173f, 23f, 183f);
        ((GeneralPath)roadRunner_shape).lineTo(416f, 576f);
        ((GeneralPath)roadRunner_shape).lineTo(23f, 969f);
        ((GeneralPath)roadRunner_shape).quadTo(13f, 979f, 13f, 992f);
        ((GeneralPath)roadRunner_shape).quadTo(13f, 1005f, 23f, 1015f);
        ((GeneralPath)roadRunner_shape).lineTo(73f, 1065f);
        ((GeneralPath)roadRunner_shape).quadTo(83f, 1075f, 96f, 1075f);
        ((GeneralPath)roadRunner_shape).quadTo(109f, 1075f, 119f, 1065f);
        ((GeneralPath)roadRunner_shape).lineTo(585f, 599f);
        ((GeneralPath)roadRunner_shape).quadTo(595f, 589f, 595f, 576f);
        ((GeneralPath)roadRunner_shape).closePath();
        ((GeneralPath)roadRunner_shape).moveTo(979f, 576f);
        ((GeneralPath)roadRunner_shape).quadTo(979f, 563f, 969f, 553f);
        ((GeneralPath)roadRunner_shape).lineTo(503f, 87f);
        ((GeneralPath)roadRunner_shape).quadTo(493f, 77f, 480f, 77f);
        ((GeneralPath)roadRunner_shape).quadTo(467f, 77f, 457f, 87f);
        ((GeneralPath)roadRunner_shape).lineTo(407f, 137f);
        ((GeneralPath)roadRunner_shape).quadTo(397f, 147f, 397f, 160f);
        ((GeneralPath)roadRunner_shape).quadTo(397f, 173f, 407f, 183f);
        ((GeneralPath)roadRunner_shape).lineTo(800f, 576f);
        ((GeneralPath)roadRunner_shape).lineTo(407f, 969f);
        ((GeneralPath)roadRunner_shape).quadTo(397f, 979f, 397f, 992f);
        ((GeneralPath)roadRunner_shape).quadTo(397f, 1005f, 407f, 1015f);
        ((GeneralPath)roadRunner_shape).lineTo(457f, 1065f);
        ((GeneralPath)roadRunner_shape).quadTo(467f, 1075f, 480f, 1075f);
        ((GeneralPath)roadRunner_shape).quadTo(493f, 1075f, 503f, 1065f);
        ((GeneralPath)roadRunner_shape).lineTo(969f, 599f);
        ((GeneralPath)roadRunner_shape).quadTo(979f, 589f, 979f, 576f);
        ((GeneralPath)roadRunner_shape).closePath();
        // Both outlines are filled in one call with the colour last passed to setColor.
        g2d.setPaint(c);
        g2d.fill(roadRunner_shape);
        g2d.setTransform(transformations.poll());
        g2d.setTransform(transformations.poll());
    }
}
