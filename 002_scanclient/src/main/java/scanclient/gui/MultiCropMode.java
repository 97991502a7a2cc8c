/*
 * Handles mouse and key input for marking several rectangles on a page, all in image pixels via
 * toImageCoordinates. A press selects the topmost region under the pointer or starts a new one. A
 * drag then moves that region or stretches a dashed rubber band, and release adds the band as a
 * region. dragStart is non-null only while a gesture is in progress, and it gates drag and release
 * handling.
 */
package scanclient.gui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Crop mode for any number of regions: dragging on the page draws a new region, a click selects
 * one, dragging a selected region moves it, and Delete removes the selected one.
 */
public class MultiCropMode extends CropUIMode {

	/**
	 * Draw order doubles as stacking order: later regions paint over earlier ones and win hit
	 * tests.
	 */
	private final List<Rectangle> regions = new ArrayList<>();
	private Rectangle selected;
	private Rectangle drawing;
	private Point dragStart;
	/**
	 * Non-null only while moving a region: the pointer's offset from the region's top-left corner.
	 */
	private Point moveOffset;

	public MultiCropMode(CropLayerUI parent) {
		super(parent);
	}

	@Override
	public Mode getMode() {
		return Mode.MULTI_CROP;
	}

	/** The regions marked, in image pixels, in the order they were drawn. */
	public List<Rectangle> getCropRegions() {
		// Copies each rectangle so callers can't move the live regions.
		List<Rectangle> result = new ArrayList<>();
		for (Rectangle r : regions)
			result.add(new Rectangle(r));
		return result;
	}

	@Override
	public void paint(Graphics2D g, JXLayer jxLayer) {
		Composite saved = g.getComposite();
		for (Rectangle r : regions) {
			Rectangle pr = getPanelRect(r);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
			g.setPaint(r == selected ? getHandleColor() : Color.WHITE);
			g.fill(pr);
			// The composite is restored before the outline, so only the fill is drawn at 25%
			// opacity.
			g.setComposite(saved);
			g.setPaint(getHandleColor());
			g.setStroke(new BasicStroke(r == selected ? 2f : 1f));
			g.draw(pr);
		}
		if (drawing != null) {
			g.setPaint(getHandleColor());
			g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 4f, 4f }, 0f));
			g.draw(getPanelRect(drawing));
		}
	}

	@Override
	public void handleMouseEvent(MouseEvent event, JXLayer layer) {
		Point p = toImageCoordinates(event.getPoint());
		if (event.getID() == MouseEvent.MOUSE_PRESSED) {
			event.consume();
			layer.requestFocusInWindow();
			selected = regionAt(p);
			dragStart = clamp(p);
			// Example: a press at (50,40) on a region at (30,30) gives offset (20,10), which keeps
			// the grab point under the pointer.
			moveOffset = selected != null ? new Point(p.x - selected.x, p.y - selected.y) : null;
			repaint();
		} else if (event.getID() == MouseEvent.MOUSE_RELEASED && dragStart != null) {
			event.consume();
			// Both sides must be at least 2 pixels, so a plain click adds nothing.
			if (drawing != null && drawing.width > 1 && drawing.height > 1) {
				regions.add(drawing);
				selected = drawing;
			}
			drawing = null;
			dragStart = null;
			moveOffset = null;
			repaint();
		}
	}

	@Override
	public void handleMouseMotionEvent(MouseEvent event, JXLayer layer) {
		Point p = toImageCoordinates(event.getPoint());
		if (event.getID() == MouseEvent.MOUSE_MOVED) {
			setCursor(Cursor.getPredefinedCursor(regionAt(p) != null ? Cursor.MOVE_CURSOR : Cursor.CROSSHAIR_CURSOR));
			return;
		}
		if (event.getID() != MouseEvent.MOUSE_DRAGGED || dragStart == null)
			return;
		event.consume();
		if (moveOffset != null) {
			// Keeps the region inside the image. With image width 1000, region width 200, pointer
			// x 950 and offset 20, x becomes min(800, 930) = 800.
			selected.x = Math.max(0, Math.min(getImageWidth() - selected.width, p.x - moveOffset.x));
			selected.y = Math.max(0, Math.min(getImageHeight() - selected.height, p.y - moveOffset.y));
		} else {
			Point q = clamp(p);
			// Normalised so that dragging up or left still gives a positive width and height.
			drawing = new Rectangle(Math.min(dragStart.x, q.x), Math.min(dragStart.y, q.y),
					Math.abs(q.x - dragStart.x), Math.abs(q.y - dragStart.y));
		}
		repaint();
	}

	@Override
	public void handleKeyEvent(KeyEvent event, JXLayer layer) {
		if (event.getID() == KeyEvent.KEY_PRESSED && event.getKeyCode() == KeyEvent.VK_DELETE && selected != null) {
			event.consume();
			regions.remove(selected);
			selected = null;
			repaint();
		}
	}

	private Rectangle regionAt(Point p) {
		for (int i = regions.size() - 1; i >= 0; i--)
			if (regions.get(i).contains(p))
				return regions.get(i);
		return null;
	}

	private Point clamp(Point p) {
		// The upper bound is inclusive, so a corner may sit exactly on the right or bottom edge.
		return new Point(Math.max(0, Math.min(getImageWidth(), p.x)), Math.max(0, Math.min(getImageHeight(), p.y)));
	}
}
