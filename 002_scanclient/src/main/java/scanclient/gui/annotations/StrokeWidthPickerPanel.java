/*
 * Draws a grid of stock stroke widths as filled circles, four per row, plus one larger custom
 * circle to the right, and reports hover, selection and cancel events to registered listeners.
 * Mouse handlers map each point through getHitInfo to a grid index, to Integer.MAX_VALUE for the
 * custom area, or to -1 outside. Pressing in the custom area starts a drag whose distance from
 * that area's centre sets the custom diameter, and releasing there selects it. The hover,
 * selectedIndex and dragging fields shared by the handlers decide what paintComponent outlines.
 */
package scanclient.gui.annotations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JComponent;

import scanclient.util.ColorUtils;

public class StrokeWidthPickerPanel extends JComponent implements MouseMotionListener, MouseListener {

	/**
	 * Pixel margin inside the insets before the first tile; every layout and hit-test calculation
	 * adds it.
	 */
	private static int OFFSET = 2;
	private static int ROW_SIZE = 4;
	/**
	 * Only getPreferredSize uses this; hit testing derives the row count from the stockWidths
	 * length.
	 */
	private static int ROW_COUNT = 2;
	private static int TILE_SIZE = 30;

	private int[] stockWidths;
	private int customSize = 30;

	/**
	 * Index into stockWidths, or Integer.MAX_VALUE for the custom size; the default 3 picks width
	 * 8 from the constructor's list.
	 */
	private int selectedIndex = 3;

	public StrokeWidthPickerPanel() {
		setStockWidths(1, 3, 5, 8, 10, 15, 20, 25);
		addMouseMotionListener(this);
		addMouseListener(this);
	}

	public final void setStockWidths(int ... widths) {
		this.stockWidths = widths;
	}

	public void setCustomSize(int customSize) {
		this.customSize = customSize;
		repaint();
	}

	public void setSelection(int selection) {
		this.selectedIndex = selection;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int currentRow = 0;
		int currentCol = 0;

		for (int i = 0; i < stockWidths.length; i++) {

			currentCol = i % ROW_SIZE;
			currentRow = i / ROW_SIZE;

			int tileX = OFFSET + getInsets().left + currentCol * TILE_SIZE;
			int tileY = OFFSET + getInsets().top + currentRow * TILE_SIZE;

			g2.setColor(Color.BLACK);

			// Centres each circle in its tile: width 8 in a 30-pixel tile starts 11 pixels in.
			g2.fillOval(tileX + (TILE_SIZE - stockWidths[i])/2, tileY +  (TILE_SIZE - stockWidths[i])/2, stockWidths[i], stockWidths[i]);
		}

		// Centre of the custom area, which is two tiles wide and tall to the right of the grid;
		// with zero insets this is (152, 32).
		int customX = OFFSET + getInsets().left + ROW_SIZE * TILE_SIZE + TILE_SIZE;
		int customY = OFFSET + getInsets().top + TILE_SIZE;

		g2.fillOval(customX - customSize/2, customY -customSize/2, customSize, customSize);

		if (hover >= 0) {
			Rectangle r = getRectangleForIndex(hover);
			g2.setColor(ColorUtils.setLuma(getForeground(), 100));
			g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		}

		if (selectedIndex >= 0) {
			Rectangle r = getRectangleForIndex(selectedIndex);
			g2.setColor(new Color(243, 224, 167));
			g2.setColor(ColorUtils.setLuma(getForeground(), 150));
			g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		}

	}

	public int getSelectedWidth() {

		// Any value other than Integer.MAX_VALUE is read from stockWidths directly.
		if (selectedIndex == Integer.MAX_VALUE) {
			return customSize;
		} else {
			return stockWidths[selectedIndex];
		}

	}

	public int getCustomSize() {
		return customSize;
	}

	public int getSelection() {
		return selectedIndex;
	}

	@Override
	public Dimension getPreferredSize() {
		// With the defaults this is 184 by 64: 4 + 120 + 60 wide and 4 + 60 tall.
		return new Dimension(2*OFFSET + ROW_SIZE * TILE_SIZE + 2*TILE_SIZE, 2*OFFSET + ROW_COUNT * TILE_SIZE);
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	private Rectangle getRectangleForIndex(int index) {

		// With zero insets the custom square is (122, 2, 60, 60), whose centre matches the custom
		// circle drawn in paintComponent.
		if (index == Integer.MAX_VALUE) {
			int y = getInsets().top + OFFSET;
			int x = getInsets().left + OFFSET + ROW_SIZE * TILE_SIZE;

			return new Rectangle(x,y,2*TILE_SIZE, 2 * TILE_SIZE);
		} else {
			int row = index / ROW_SIZE;
			int col = index % ROW_SIZE;

			int x = col * TILE_SIZE + getInsets().left + OFFSET;
			int y = row * TILE_SIZE + OFFSET + getInsets().top;

			return new Rectangle(x, y, TILE_SIZE, TILE_SIZE);
		}

	}

	private int hover = -1;

	private int getHitInfo(Point p) {

		int x = p.x;
		int y = p.y;

		if (x < getInsets().left + OFFSET) {
			return -1;
		}

		if (y < getInsets().top + OFFSET) {
			return -1;
		}

		if (x > getInsets().left + OFFSET + ROW_SIZE * TILE_SIZE + 2*TILE_SIZE) {
			return -1;
		}

		// Coordinates become relative to the first tile; (40, 35) with zero insets becomes (38,
		// 33), giving column 1, row 1, index 5, which is width 15.
		y = y - (getInsets().top + OFFSET);
		x = x - (getInsets().left + OFFSET);

		if (y >= getTileRowCount() * TILE_SIZE) {
			return -1;
		}

		if (x < ROW_SIZE * TILE_SIZE) {
			int c = x / TILE_SIZE;
			int r = y / TILE_SIZE;
			int index = r * ROW_SIZE + c;
			return index;
		} else {
			return Integer.MAX_VALUE;
		}

	}

	/**
	 * Rounds up so a partial last row still counts: 8 widths give 2 rows, 9 give 3.
	 */
	private int getTileRowCount() {
		int count = stockWidths.length / ROW_SIZE;
		if (stockWidths.length % ROW_SIZE > 0) {
			count++;
		}
		return count;
	}


	boolean dragging = false;

	@Override
	public void mouseDragged(MouseEvent e) {
		// Only a press inside the custom area sets dragging, so drags starting on a stock tile
		// change nothing.
		if (!dragging) {
			return;
		}

		Point p = e.getPoint();
		int index = getHitInfo(p);

		if (index != Integer.MAX_VALUE) {
			return;
		}


		Rectangle r = getRectangleForIndex(index);
		double rx = r.getCenterX();
		double ry = r.getCenterY();

		// The distance from the centre is a radius, doubled to a diameter: 12.4 pixels gives
		// rint(24.8) = 25, capped at 60.
		double distance = Math.sqrt((p.x - rx)*(p.x - rx) + (p.y - ry) * (p.y - ry));

		customSize = (int) Math.rint(2 * distance);

		if (customSize > 2 * TILE_SIZE) {
			customSize = 2 * TILE_SIZE;
		}

		paintImmediately(0, 0, getWidth(), getHeight());
		fireHoverChanged(customSize);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		int i = getHitInfo(e.getPoint());

		// Listeners hear only when the hovered region changes, not on every move.
		if (i == hover) {
			return;
		}

		hover = i;
		paintImmediately(0, 0, getWidth(), getHeight());

		if (hover == -1) {
			fireHoverChanged(-1);
			return;
		}

		if (hover == Integer.MAX_VALUE) {
			fireHoverChanged(customSize);
		} else {
			fireHoverChanged(stockWidths[hover]);
		}

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int i = getHitInfo(e.getPoint());

		// Clicks outside every region leave the selection unchanged.
		if (i == -1) {
			return;
		}

		selectedIndex = i;

		fireSelectionChanged(getSelectedWidth());
		repaint();

	}

	@Override
	public void mousePressed(MouseEvent e) {

		int i = getHitInfo(e.getPoint());

		if (i == Integer.MAX_VALUE) {
			dragging = true;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {

		int i = getHitInfo(e.getPoint());

		// Any release ends the drag, but only a release inside the custom area selects the custom
		// size.
		if (!dragging) {
			return;
		}
		dragging = false;

		if (i != Integer.MAX_VALUE) {
			return;
		}

		selectedIndex = i;

		fireSelectionChanged(customSize);

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Leaving the component clears the hover outline and tells listeners to drop any previewed
		// width.
		hover = -1;
		fireWidthSelectionCancelled();
		repaint();
	}

	/**
	 * Created on the first add; the fire methods return early while it is null.
	 */
	private ArrayList<StrokeWidthSelectionListener> listeners;

	public void addSelectionListener(StrokeWidthSelectionListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<StrokeWidthSelectionListener>();
		}
		listeners.add(listener);
	}

	public boolean removeSelectionListener(StrokeWidthSelectionListener listener) {
		if (listeners == null) {
			return false;
		} else {
			return listeners.remove(listener);
		}
	}

	private void fireHoverChanged(int width) {
		if (listeners == null) {
			return;
		}

		for (StrokeWidthSelectionListener listener : listeners) {
			listener.hoverWidthChanged(width);
		}
	}

	private void fireSelectionChanged(int width) {
		if (listeners == null) {
			return;
		}

		for (StrokeWidthSelectionListener listener : listeners) {
			listener.selectedWidthChanged(width);
		}
	}

	private void fireWidthSelectionCancelled() {
		if (listeners == null) {
			return;
		}

		for (StrokeWidthSelectionListener listener : listeners) {
			listener.widthSelectionCancelled();
		}
	}

}
