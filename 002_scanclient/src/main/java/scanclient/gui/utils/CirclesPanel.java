package scanclient.gui.utils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Panel painting an animated curve and flowing circles.
 */
public class CirclesPanel
	extends JPanel {
	
	private RenderingHints hints;
	private int counter = 0;
	
	private static final String componentName;
	
	// Decodes the component name at class load
	static {
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 7) {
				case 0:
					mask = 56;
					break;
				case 1:
					mask = 116;
					break;
				case 2:
					mask = 226;
					break;
				case 3:
					mask = 3;
					break;
				case 4:
					mask = 84;
					break;
				case 5:
					mask = 214;
					break;
				default:
					mask = 109;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (237 ^ mask));
		}
		componentName = new String(chars).intern();
	}
	
	public CirclesPanel() {
		hints = new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		
		// Create all of the other rendering hint key/value pairs....
		hints.put(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		hints.put(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		hints.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		
		initComponents();
	}
	
	@Override
	public void paintComponent(Graphics g) {
		counter++;
		
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHints(hints);
		
		super.paintComponent(g2d);
		
		final float w = getWidth();
		
		// draw the curve, shifted up by 30 pixels
		g2d.translate(0, -30);
		drawCurve(g2d, 20, -10f, 20, -10,
				w / 2f - 40f, +10f, 0f, -5f,
				w / 2f + 40f, 1f, 0f, +5f, 50f,
				5f, false);
		g2d.translate(0, 30);
		
		drawCircles(g2d, 45, 30, 16, 1, true, false);
		drawCircles(g2d, 40, 24, 12, 2, false, false);
		
		// now draw along the bottom
		final float h = getHeight();
		
		drawCircles(g2d, h - 25f, 50f, 0f, 1f, false, true);
		drawCircles(g2d, h - 40f, 70f, 20f, 2f, true, true);
		
		g2d.translate(w - 150, 0);
		drawCircles(g2d, h - 110f, 300f, w, 0f, false, true);
		g2d.translate(-w + 150, 0);
	}
	
	/**
	 * Draw circles appearing to flow in a direction across the screen
	 *
	 * @param g2d - graphics object to use
	 * @param startY - y ordinate of where to start drawing
	 * @param width - width of circle diameter
	 * @param gap - gap between circles
	 * @param step - speed of the flow
	 * @param leftRight - flow from right to left
	 * @param upsideDown - make gradient upside down
	 * (start with transparent then white)
	 */
	private void drawCircles(Graphics2D g2d,
			float startY, float width, float gap, float step,
			boolean leftRight, boolean upsideDown) {
		float w = getWidth();
		float x, y;
		
		y = startY;
		
		Color fromColor = new Color(255, 255, 255, 150);
		Color toColor = new Color(255, 255, 255, 0);
		
		if (upsideDown) {
			toColor = fromColor;
			fromColor = new Color(255, 255, 255, 0);
		}
		
		GradientPaint gradient = new GradientPaint(0.0f, y, fromColor, 0.0f, y + width, toColor);
		
		Paint oldPaint = g2d.getPaint();
		g2d.setPaint(gradient);
		
		float gapAndWidth = width + gap;
		
		if (leftRight) {
			x = -(counter % (gapAndWidth)) * step;
		}
		else {
			x = (counter % (gapAndWidth)) * step - step * gapAndWidth;
		}
		
		for (float i = x; i < w; i += gapAndWidth) {
			g2d.fill(new Ellipse2D.Double(i, y, width, width));
		}
		
		g2d.setPaint(oldPaint);
		
	}
	
	private void drawCurve(Graphics2D g2d,
			float startY, float sy1, float endY, float sy2,
			float cp1x, float cpx1, float cp1y, float cpy1,
			float cp2x, float cpx2, float cp2y, float cpy2,
			float dx, float dy,
			boolean reverse) {
		float w = getWidth();
		float h = getHeight();
		
		double transX = (counter / (dy * Math.PI));
		double tx = Math.sin(transX);
		
		CubicCurve2D c =
				new CubicCurve2D.Double(0.0, startY + (float)(tx * sy1),
						(float)tx * cpx1 + cp1x, cp1y + (float)(tx * cpy1),
						(float)(tx * cpx2) + cp2x, (float)(tx * cpy2) + cp2y, w,
						endY + (float)(tx * sy2));
		
		GeneralPath gp = new GeneralPath(c);
		gp.lineTo(w, h);
		gp.lineTo(0, h);
		gp.closePath();
		
		// band between the curve and a copy shifted down by dx
		Area tester = new Area((Shape)gp.clone());
		gp.transform(AffineTransform.getTranslateInstance(0.0, dx));
		tester.subtract(new Area(gp));
		
		Color startColor = new Color(255, 255, 255, 200);
		Color endColor = new Color(255, 255, 255, 0);
		
		Rectangle testerBounds = tester.getBounds();
				
		if (reverse) {
			Color temp = startColor;
			startColor = endColor;
			endColor = temp;
		}

		GradientPaint curvePaint = new GradientPaint(0.0f,
				c.getBounds().y, startColor,
				0.0f, testerBounds.y + testerBounds.height,
				endColor);
		
		Paint oldPaint = g2d.getPaint();
		g2d.setPaint(curvePaint);
		g2d.fill(tester);
					
		g2d.setPaint(oldPaint);
	}
	
	private void initComponents() {

		setName(componentName);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 400, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 300, Short.MAX_VALUE)
		);
	}
	
}
