/*
 * A crop-layer mode that draws one vertical divider over the image and lets the user drag it
 * sideways to pick a split column. A press on the divider starts a drag, drag events move position
 * in image coordinates, and a release ends the drag. Painting and hit tests both use
 * getDividerRectangle, so what is drawn and what can be grabbed stay in step.
 */
package scanclient.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.jdesktop.jxlayer.JXLayer;

public class HorizontalSplitMode extends CropUIMode {

	private static Color HANDLE_FILL_COLOR = Color.YELLOW;
	
	private static final int HANDLE_WIDTH = 7;
	private static final int HANDLE_HEIGHT = 5;
	private static final int DIVIDER_SIZE = 1;

	private int position;
	
	public HorizontalSplitMode(CropLayerUI parent) {
		super(parent);
		// The divider starts at the image centre: for an image 800 wide, position is 400.
		position = getImageWidth() / 2;
	}

	@Override
	public Mode getMode() {
		return Mode.HORIZONTAL_SPLIT;
	}

	@Override
	public void paint(Graphics2D g, JXLayer jxLayer) {
		Rectangle r = getDividerRectangle();		
		
		Composite savedComposite = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g.setPaint(Color.WHITE);
		g.fill(r);
		g.setComposite(savedComposite);
		
		g.setPaint(getHandleColor());
		g.drawLine(r.x, r.y, r.x, r.y + r.height);
		g.drawLine(r.x + r.width, r.y, r.x + r.width, r.y + r.height);
	}

	private boolean dragging = false;
	
	@Override
	public void handleMouseEvent(MouseEvent e, JXLayer jxLayer) {
		// The release is checked before the hit test, so a drag ends even when the pointer has
		// left the divider.
		if (dragging && e.getID() == MouseEvent.MOUSE_RELEASED) {
			e.consume();
			dragging = false;
			return;
		}
		
		Point p = e.getPoint();
		if (getDividerRectangle().contains(p)) {
			// check if we should start dragging
			e.consume();
			if (e.getID() == MouseEvent.MOUSE_PRESSED) dragging = true;
		}
	}

	@Override
	public void handleMouseMotionEvent(MouseEvent e, JXLayer jxLayer) {
		// Plain moves only switch the cursor and never change position.
		if (e.getID() == MouseEvent.MOUSE_MOVED) {
			Point p = e.getPoint();
			if (getDividerRectangle().contains(p)) {
				setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			return;
		}
		
		if (!dragging || e.getID() != MouseEvent.MOUSE_DRAGGED) return;
		e.consume();
		Point p = toImageCoordinates(e.getPoint());
		// Clamps to the range 0 to image width inclusive: with width 800, x of -5 gives 0 and x of
		// 900 gives 800.
		if (p.x < 0) position = 0; 
		else if (p.x >= getImageWidth()) position = getImageWidth(); 
		else position = p.x;
		repaint();
	}

	private Rectangle getDividerRectangle() {
		Rectangle imageRect = new Rectangle(position, 0, DIVIDER_SIZE, getImageHeight()-1); 
		Rectangle panelRect = getPanelRect(imageRect); 
		// The grab area starts one pixel left of the column and is DIVIDER_SIZE+3, that is 4
		// pixels, wide, which is easier to hit than a one-pixel line.
		panelRect = new Rectangle(panelRect.x - DIVIDER_SIZE, panelRect.y, DIVIDER_SIZE+3, panelRect.height);
		return panelRect;
	}
	
	public int getSplitPosition() {
		return position;
	}
}
