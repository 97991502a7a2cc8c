/*
 * Viewport that paints a blurred shadow frame over its children along the top, left and bottom
 * edges. A shadow image is built on the first paint and cached in m_image. Each later paint
 * stretches slices of that image to the current size.
 */
package scanclient.gui.utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JViewport;

import com.jhlabs.image.ShadowFilter;

import scanclient.util.ImageUtils;

public class CustomViewport extends JViewport {
	private final static int RADIUS = 6;

	private final static int CANVAS_WIDTH = 100;
	private final static int CANVAS_HEIGHT = 100;

	/**
	 * Built on the first paint and then reused; a resize needs no rebuild because the slices are
	 * stretched.
	 */
	private BufferedImage m_image;

	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);
		if (m_image == null)
			create8Segments();
		// Drawing follows super.paint, so the shadow lies over the viewed component. Each
		// drawImage maps a source rectangle onto a destination: corners copy a 12x12 block
		// (RADIUS*2), while edges stretch a one-pixel strip such as source columns 18 to 19 across
		// the full width.
		Graphics2D targetGraphics2D = (Graphics2D) graphics;
		// Upper left corner
		targetGraphics2D.drawImage(m_image, 0, 0, RADIUS * 2, RADIUS * 2, 2, 2, RADIUS * 2 + 2, RADIUS * 2 + 2,
				this);
		// Top edge
		targetGraphics2D.drawImage(m_image, RADIUS * 2, 0, getWidth(), RADIUS * 2, 18, 2, 19, RADIUS * 2 + 2,
				this);
		// Left edge
		targetGraphics2D.drawImage(m_image, 0, RADIUS * 2, RADIUS * 2, getHeight() - RADIUS * 2, 2, 18,
				RADIUS * 2 + 2, 19, this);
		// Lower left corner
		targetGraphics2D.drawImage(m_image, 0, getHeight() - RADIUS * 2, RADIUS * 2, getHeight(), 2, 98,
				RADIUS * 2 + 2, 110, this);
		// Bottom edge
		targetGraphics2D.drawImage(m_image, RADIUS * 2, getHeight() - RADIUS * 2, getWidth(), getHeight(), 18, 98,
				19, 110, this);
	}

	private void create8Segments() {
		// With RADIUS 6 the image is 112x112, a 100x100 canvas plus a 6-pixel band on each side,
		// and the bars below fill those bands with opaque black.
		int imageWidth = CANVAS_WIDTH + RADIUS * 2;
		int imageHeight = CANVAS_HEIGHT + RADIUS * 2;
		m_image = ImageUtils.createCompatibleImage(imageWidth, imageHeight, false);
		Graphics2D graphics2D = (Graphics2D) m_image.getGraphics();
		Color shadowColor = new Color(0, 0, 0, 255);

		graphics2D.setColor(shadowColor);
		// Top bar
		graphics2D.fillRect(0, 0, imageWidth, RADIUS);
		// Left bar
		graphics2D.fillRect(0, RADIUS, RADIUS, CANVAS_HEIGHT);

		// Bottom bar
		graphics2D.fillRect(0, CANVAS_HEIGHT + RADIUS, imageWidth, RADIUS);
		// Right bar
		graphics2D.fillRect(CANVAS_WIDTH + RADIUS, RADIUS, RADIUS, CANVAS_HEIGHT);

		ShadowFilter shadowFilter = new ShadowFilter();
		shadowFilter.setRadius(RADIUS);
		shadowFilter.setDistance(0);
		shadowFilter.setShadowOnly(true);

		// The filter blurs the bars by RADIUS and keeps only the shadow, so m_image is replaced by
		// the filtered result.
		m_image = shadowFilter.filter(m_image, null);
	}
}
