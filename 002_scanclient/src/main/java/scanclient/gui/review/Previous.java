/*
 * Draws a left-pointing double chevron, the mirror of Next, into the image cache prepared by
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
 * "Previous" SVG icon 
 */
public class Previous extends BaseSVGIcon {

	/**
	 * With the default 1x1 size the cached image is a single pixel, so callers that need a visible
	 * icon pass a size.
	 */
	public Previous() {
		this(1, 1);
	}

	public Previous(int width, int height) {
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
        // Flips y about 1247 and shifts x by about 357 to centre the shape. The tip (45, 576)
        // lands near (0.22, 0.52) and the right edge x = 1011 near 0.76, while y = 77 and y = 1075
        // land near 0.80 and 0.24. On a 16x16 icon the arrows therefore span about pixels 4 to 12
        // across and 4 to 13 down.
        g2d.transform(new AffineTransform(1.0f, 0f, 0f, -1.0f, 356.88135f, 1247.4576f));
        roadRunner_shape = new GeneralPath();
        ((GeneralPath)roadRunner_shape).moveTo(627f, 160f);
        ((GeneralPath)roadRunner_shape).quadTo(627f, 147f, 617f, 137f);
        ((GeneralPath)roadRunner_shape).lineTo(567f, 87f);
        ((GeneralPath)roadRunner_shape).quadTo(557f, 77f, 544f, 77f);
        ((GeneralPath)roadRunner_shape).quadTo(531f, 77f, 521f, 87f);
        ((GeneralPath)roadRunner_shape).lineTo(55f, 553f);
        ((GeneralPath)roadRunner_shape).quadTo(45f, 563f, 45f, 576f);
        ((GeneralPath)roadRunner_shape).quadTo(45f, 589f, 55f, 599f);
        ((GeneralPath)roadRunner_shape).lineTo(521f, 1065f);
        ((GeneralPath)roadRunner_shape).quadTo(531f, 1075f, 544f, 1075f);
        ((GeneralPath)roadRunner_shape).quadTo(557f, 1075f, 567f, 1065f);
        ((GeneralPath)roadRunner_shape).lineTo(617f, 1015f);
        ((GeneralPath)roadRunner_shape).quadTo(627f, 1005f, 627f, 992f);
        ((GeneralPath)roadRunner_shape).quadTo(627f, 979f, 617f, 969f);
        ((GeneralPath)roadRunner_shape).lineTo(224f, 576f);
        ((GeneralPath)roadRunner_shape).lineTo(617f, 183f);
        ((GeneralPath)roadRunner_shape).quadTo(627f, 173f, 627f, 160f);
        ((GeneralPath)roadRunner_shape).closePath();
        ((GeneralPath)roadRunner_shape).moveTo(1011f, 160f);
        ((GeneralPath)roadRunner_shape).quadTo(1011f, 147f, 1001f, 137f);
        ((GeneralPath)roadRunner_shape).lineTo(951f, 87f);
        ((GeneralPath)roadRunner_shape).quadTo(941f, 77f, 928f, 77f);
        ((GeneralPath)roadRunner_shape).quadTo(915f, 77f, 905f, 87f);
        ((GeneralPath)roadRunner_shape).lineTo(439f, 553f);
        ((GeneralPath)roadRunner_shape).quadTo(429f, 563f, 429f, 576f);
        ((GeneralPath)roadRunner_shape).quadTo(429f, 589f, 439f, 599f);
        ((GeneralPath)roadRunner_shape).lineTo(905f, 1065f);
        ((GeneralPath)roadRunner_shape).quadTo(915f, 1075f, 928f, 1075f);
        ((GeneralPath)roadRunner_shape).quadTo(941f, 1075f, 951f, 1065f);
        ((GeneralPath)roadRunner_shape).lineTo(1001f, 1015f);
        ((GeneralPath)roadRunner_shape).quadTo(1011f, 1005f, 1011f, 992f);
        ((GeneralPath)roadRunner_shape).quadTo(1011f, 979f, 1001f, 969f);
        ((GeneralPath)roadRunner_shape).lineTo(608f, 576f);
        ((GeneralPath)roadRunner_shape).lineTo(1001f, 183f);
        ((GeneralPath)roadRunner_shape).quadTo(1011f, 173f, 1011f, 160f);
        ((GeneralPath)roadRunner_shape).closePath();
        // Both outlines are filled in one call with the colour last passed to setColor.
        g2d.setPaint(c);
        g2d.fill(roadRunner_shape);
        g2d.setTransform(transformations.poll());
        g2d.setTransform(transformations.poll());
    }
}
