/*
 * Renders a vector icon once into an ARGB image of the icon's size, then draws that cached image
 * on every paintIcon call. Subclasses draw in paint, in a space that paintIcon scales up by the
 * smaller of width/xScale and height/yScale. setColor sets the colour that subclasses paint with
 * and drops the cache, so the next paint redraws.
 */
package scanclient.gui.review;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * Abstract base class for SVG-based Icon implementations.
 */
public abstract class BaseSVGIcon implements Icon {

	private int width;
	private int height;
	
	protected Color c;
	
	/** Last rendered image */
	private BufferedImage image;
	
	protected float xScale = 1.0f;
	protected float yScale = 1.0f;
	
	protected BaseSVGIcon(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public BaseSVGIcon setColor(Color color) {
		this.c = color;
		this.image = null;
		return this;
	}
	
	public void paintIcon(Component component, Graphics graphics, int x, int y) {
		if (image == null) {
		    image = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		    // Uniform scale that fits both sides: a 16x16 icon with the default scales of 1.0 gets
		    // min(16, 16) = 16.
		    double scale = Math.min((double) width / xScale, (double) height / yScale);
		    Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
	        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	        g.scale(scale, scale);
			paint(g);
			g.dispose();
		}
		graphics.drawImage(image, x, y, null);
	}
	
	protected abstract void paint(Graphics2D g);

	public int getIconHeight() {
		return height;
	}

	public int getIconWidth() {
		return width;
	}

}
