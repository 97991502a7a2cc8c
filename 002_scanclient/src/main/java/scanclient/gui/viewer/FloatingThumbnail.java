/*
 * A borderless window that paints one image stretched to the window's current size and then draws
 * a one-pixel outline. The owner can replace the image through setImage and then repaint. When the
 * window is short compared with that image, the page's own thumbnail is drawn instead.
 */
package scanclient.gui.viewer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JWindow;

import scanclient.model.Page;

public class FloatingThumbnail extends JWindow {

	private Page page;
	private JComponent imgPnl;
	protected Image image;

	public FloatingThumbnail(Image image, Page page) {
		this.image = image;
		this.page = page;
		init();
	}

	private void init() {
		imgPnl = new JComponent() {
			protected void paintComponent(Graphics graphics) {
				Graphics2D g2 = (Graphics2D) graphics;
				// Nearest-neighbour interpolation and the speed hints trade image quality for
				// faster repaints.
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
				g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
				// Use the full image when it is large enough, otherwise fall back to the page thumbnail
				if (getHeight() > 3 * FloatingThumbnail.this.getImage().getHeight(null) / 4) {
					// With an 800-pixel-high image, the full image is drawn only once the panel is
					// taller than 600 pixels. Either image is stretched to the window's full width
					// and height, so its aspect ratio comes from the window bounds.
					g2.drawImage(FloatingThumbnail.this.getImage(), 0, 0, FloatingThumbnail.this.getWidth(), FloatingThumbnail.this.getHeight(), this);
				} else {
					g2.drawImage(FloatingThumbnail.this.page.getThumbnail(page.MAX_THUMB_SIZE), 0, 0, FloatingThumbnail.this.getWidth(), FloatingThumbnail.this.getHeight(), this);
				}
				// The outline is inset by one pixel so that its right and bottom edges fall inside
				// the component.
				g2.drawRect(0, 0, FloatingThumbnail.this.getWidth() - 1, FloatingThumbnail.this.getHeight() - 1);
			}
		};
		// Being opaque tells Swing that this component fills its bounds, so nothing underneath is
		// painted first.
		imgPnl.setOpaque(true);

		setContentPane(imgPnl);
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
	 
	
}
