package scanclient.gui.utils;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.border.Border;

public class DashedBorder implements Border {
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {

		Graphics2D g2d;

		// make a "basic" default dashed stroke.
		float[] dash = { 0f, 2f };
		BasicStroke dashedStroke = new BasicStroke(
		/* width= */1.0f, // line width
				BasicStroke.CAP_SQUARE, // cap type
				BasicStroke.JOIN_MITER, // join type
				2f, // miter limit
				dash, // dash array
				0f); // dash phase

		Graphics g2 = g.create();
		if (g2 instanceof Graphics2D) {
			g2d = (Graphics2D) g2;

			// stroke used to paint the border
			g2d.setStroke(dashedStroke);

			// paint with the foreground color of the component.
			g2d.setPaint(c.getForeground());

			// enable anti-aliasing
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			g2d.draw(new Rectangle2D.Float(x, y, w - 1, h - 1));
		}
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(1, 1, 1, 1);
	}

	@Override
	public boolean isBorderOpaque() {
		return false;
	}

}
