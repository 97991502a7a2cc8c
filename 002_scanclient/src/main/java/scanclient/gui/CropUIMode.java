package scanclient.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.jdesktop.jxlayer.JXLayer;

/**
 * One way of marking the parts of a page to cut out, as the crop layer of the page viewer shows it:
 * the layer hands it its painting and input; the mode works in image pixels and turns them into
 * the viewer's coordinates by its zoom and image origin.
 */
public abstract class CropUIMode {

	public enum Mode {
		MULTI_CROP, HORIZONTAL_SPLIT, VERTICAL_SPLIT
	}

	protected final CropLayerUI parent;

	protected CropUIMode(CropLayerUI parent) {
		this.parent = parent;
	}

	public abstract Mode getMode();

	public abstract void paint(Graphics2D g, JXLayer jxLayer);

	public void handleMouseEvent(MouseEvent event, JXLayer layer) {
	}

	public void handleMouseMotionEvent(MouseEvent event, JXLayer layer) {
	}

	public void handleKeyEvent(KeyEvent event, JXLayer layer) {
	}

	/** Called when the layer starts using this mode. */
	public void installed() {
	}

	/** Called when the layer stops using this mode. */
	public void uninstalled() {
		setCursor(Cursor.getDefaultCursor());
	}

	protected int getImageWidth() {
		return parent.getIVP().getImageWidth();
	}

	protected int getImageHeight() {
		return parent.getIVP().getImageHeight();
	}

	/** The rectangle of the image (in its pixels) where it shows in the viewer. */
	protected Rectangle getPanelRect(Rectangle imageRect) {
		return parent.getIVP().imageToPanel(imageRect);
	}

	/** The image pixel under a point of the viewer. */
	protected Point toImageCoordinates(Point panelPoint) {
		return parent.getIVP().panelToImage(panelPoint);
	}

	protected void setCursor(Cursor cursor) {
		parent.getIVP().imgPnl.setCursor(cursor);
	}

	protected Color getHandleColor() {
		return parent.getHandleColor() != null ? parent.getHandleColor() : Color.RED;
	}

	protected void repaint() {
		parent.repaint();
	}
}
