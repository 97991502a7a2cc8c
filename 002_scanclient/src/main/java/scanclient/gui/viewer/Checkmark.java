/*
 * Paints a filled disc with a tick-shaped cutout, drawn as one GeneralPath on a 0 to 20 grid and
 * filled with the inherited paint c, set to dark green at construction.
 */
package scanclient.gui.viewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;
import java.util.Queue;

import scanclient.gui.review.BaseSVGIcon;

public class Checkmark extends BaseSVGIcon {

	public Checkmark() {
		this(1, 1);
	}
	
	public Checkmark(int width, int height) {
		super(width, height);
		// 20 matches the path's extent on each axis.
		xScale = 20.0f;
		yScale = 20.0f;
		setColor(Color.GREEN.darker());
	}

	@Override
	protected void paint(Graphics2D g) {
		
		Object obj = null;
		float opacity = 1.0f;
		
		Queue <AffineTransform> saved = new LinkedList <AffineTransform> ();
		saved.offer(g.getTransform());
		// This translation and the next cancel out, leaving the net transform unchanged.
		g.transform(new AffineTransform(1.0f, 0.0f, 0.0F, 1.0F, -44.0f, -86.0f));
		saved.offer(g.getTransform());
		g.transform(new AffineTransform(1.0F, 0.0f, 0.0F, 1.0F, 44.0f, 86.0f));
		GeneralPath path = new GeneralPath();
		path.moveTo(10.0D, 0.0D);
		path.curveTo(4.5D, 0.0D, 0.0D, 4.5D, 0.0D, 10.0D);
		path.curveTo(0.0D, 15.5D, 4.5D, 20.0D, 10.0D, 20.0D);
		path.curveTo(15.5D, 20.0D, 20.0D, 15.5D, 20.0D, 10.0D);
		path.curveTo(20.0D, 4.5D, 15.5D, 0.0D, 10.0D, 0.0D);
		path.lineTo(10.0D, 0.0D);
		path.closePath();
		// The tick runs opposite to the circle's direction, so under the default non-zero winding
		// rule it is left unfilled.
		path.moveTo(8.0D, 15.0D);
		path.lineTo(3.0D, 10.0D);
		path.lineTo(4.4D, 8.6D);
		path.lineTo(8.0D, 12.2D);
		path.lineTo(15.6D, 4.6D);
		path.lineTo(17.0D, 6.0D);
		path.lineTo(8.0D, 15.0D);
		path.lineTo(8.0D, 15.0D);
		path.closePath();
		g.setPaint(c);
		g.fill(path);
		g.setTransform(saved.poll());
		g.setTransform(saved.poll());
	}

}
