/*
 * A Swing component that shows annotation node types as a grid of fixed-size icon tiles, split
 * into groups that may each start with a name row, and lets the user pick one. Painting, hit
 * testing and sizing all walk the groups in the same order: a header row of font height when the
 * group has a name, then tile rows wrapped at the available width, mirrored under right-to-left
 * orientation. A mouse press toggles the selected node and notifies the registered listeners,
 * while mouse movement sets the hover node that painting highlights. Tooltips are translated
 * through GuiConfig from a key built around the hovered node's class name. setGroups must run
 * before the component is painted or sized, because groups starts out null.
 */
package scanclient.gui.annotations;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import daltetec.gui.GuiConfig;

public class AnnotationTypeSelector extends JComponent implements Scrollable,
        MouseListener, MouseMotionListener {

	/**
	 * Matched to groups by index; the list may be shorter than groups or null, and a missing or
	 * null entry means that group has no header row.
	 */
	private ArrayList<String> groupNames;
	/**
	 * Null until setGroups runs; it holds copies of the caller's lists, so removeItem changes only
	 * these copies.
	 */
	private ArrayList<ArrayList<AnnotationNode>> groups;
	
	/**
	 * Tile count that sets the preferred width while the component has no width yet: 7 * 22 = 154
	 * px.
	 */
	private int preferredRowSize = 7;
	/**
	 * Every icon is centred inside a cell of this width and tileHeight.
	 */
	private int tileWidth = 22;
	private int tileHeight = 22;
	private Color groupBackground = Color.LIGHT_GRAY;
	private Color groupForeground = Color.BLACK;
	
	// default color for hover and selection
	private Color hoverBackground;
	private Color selectedBackground;
	
	/**
	 * Passed as the section argument to GuiConfig.getTransMsg when a tooltip is built; it is set
	 * from textKeys[3].
	 */
	static public String SECTION_KEY;
	
	/**
	 * Painting compares nodes with these fields by identity, not by equals.
	 */
	private AnnotationNode hoverNode;
	private AnnotationNode selectedNode;

	/**
	 * Created on the first addAnnotationTypeListener call, so it stays null while no listener has
	 * been added.
	 */
	private ArrayList<NewAnnotationTypeListener> listeners;

	/**
	 * Cache for getAnnotationTypeSelector.
	 */
	private static AnnotationTypeSelector annotationTypeSelector;
	
    /**
     * Entries 0 and 1 serve as UIManager keys, entries 4 and 2 wrap the tooltip key, and entry 3
     * becomes SECTION_KEY.
     */
    private static final String[] textKeys;
    
	// decodes the packed string table: two blobs of length-prefixed segments
	static {
		// Only five slots exist, so the two blobs together must not hold more than five segments.
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first segment's length is fixed here; each later length is read from the char that
		// directly follows the previous segment.
		int segmentLength = 27;
		// Starting at -1 lets the increment at the top of the loop land on 0 for the first
		// segment; after that the same increment steps past the length char.
		int offset = -1;
		int seed = 33;
		boolean secondPart = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				// The mask cycles with the char's position modulo 7 and is combined with the
				// blob's seed, so one char code gives different results at different positions.
				switch (j % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 19;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 169;
					break;
				case 4:
					mask = 118;
					break;
				case 5:
					mask = 226;
					break;
				default:
					mask = 79;
					break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ mask));
			}
			// Interning lets these strings share the single JVM-wide instance of any equal string
			// constant.
			decoded[count++] = new String(chars).intern();
			offset += segmentLength;
			// When data remains, the char at the current offset gives the next segment's length.
			if (offset < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			// After the first blob runs out, the loop restarts on the second blob with its own
			// first-segment length and seed.
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			segmentLength = 13;
			offset = -1;
			seed = 92;
		}
		textKeys = decoded;

		SECTION_KEY = textKeys[3];
	}
	
	/**
	 * Calling setToolTipText with any non-null value registers the component with Swing's
	 * ToolTipManager, which then asks getToolTipText(MouseEvent) for each position. updateUI is
	 * called by hand here so the highlight colours exist before the first paint.
	 */
	public AnnotationTypeSelector() {
		addMouseListener(this);
		addMouseMotionListener(this);
		setFont(new JLabel().getFont().deriveFont(Font.BOLD, 11));
		setToolTipText("");
		updateUI();
	}
	
	/**
	 * Reads both highlight colours from the look and feel and wraps them as ColorUIResource, so
	 * look-and-feel changes that call this method refresh them.
	 */
	public void updateUI(){
		hoverBackground = new ColorUIResource((Color) UIManager.get(textKeys[1]));
		selectedBackground = new ColorUIResource((Color) UIManager.get(textKeys[0]));
	}
	
	/**
	 * The original paint is put back after the orientation-specific pass, so later painting on the
	 * same Graphics is not left with a tile or header colour.
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont(getFont());
		Paint originalPaint = g2.getPaint();
		if(getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT){
			paintR2L(g2);
		} else {
			paintL2R(g2);
		}
		g2.setPaint(originalPaint);
	}
	
	/**
	 * Each tile row starts at the left inset. A tile moves to a new row when it would cross maxX,
	 * but never when it is first in its row, so every row holds at least one tile. Example: width
	 * 160 with no insets gives tiles at x = 0, 22, … 132, and the eighth tile (154 + 22 > 160)
	 * wraps.
	 */
	private void paintL2R(Graphics2D g2){
		int x = getInsets().left;
		int y = getInsets().top;
		int maxX = getWidth() - getInsets().right;

		// calculate item size
		FontMetrics fm = g2.getFontMetrics();
		int sectionHeight = fm.getHeight();

		// draw all sections
		for (int i = 0; i < groups.size(); i++) {
			String groupName = null;
			if (groupNames != null && i < groupNames.size()) {
				groupName = groupNames.get(i);
			}
			ArrayList<AnnotationNode> nodes = groups.get(i);

			// draw one section
			if (groupName != null) {
				// In this orientation the header band is filled only when the component is opaque.
				if (isOpaque()) {
					g2.setColor(groupBackground);
					g2.fillRect(x, y, maxX, sectionHeight);
				}
				g2.setColor(groupForeground);
				g2.drawString(groupName, x, y + fm.getAscent());
				y += sectionHeight;
			}

			// draw all nodes under this section
			for (AnnotationNode node : nodes) {
				Icon icon = node.getIcon();

				if (x != getInsets().left && x + tileWidth > maxX) {
					x = getInsets().left;
					y += tileHeight;
				}

				// Selection wins over hover when the same node is both.
				if (node == selectedNode) {
					g2.setColor(selectedBackground);
					g2.fillRect(x, y, tileWidth, tileHeight);
				} else if (node == hoverNode) {
					g2.setColor(hoverBackground);
					g2.fillRect(x, y, tileWidth, tileHeight);
				}

				// draw icon
				icon.paintIcon(this, g2, x + (tileWidth - icon.getIconWidth())
						/ 2, y + (tileHeight - icon.getIconHeight()) / 2);

				x += tileWidth;
			}
			// Each group starts on a fresh row, and y moves down one tile row after every group,
			// even an empty one.
			x = getInsets().left;
			y += tileHeight;
		}
	}
	
	/**
	 * Mirror of paintL2R in which x is the right edge of the current tile, so each tile covers x -
	 * tileWidth to x. Header text is right-aligned using its visible advance, and the header band
	 * is filled whether or not the component is opaque.
	 */
	private void paintR2L(Graphics2D g2){
		int x = getWidth() - getInsets().right;
		int y = getInsets().top;
		int minX = getInsets().left;
		int maxX = getWidth() - getInsets().right;
		int backgroundWidth = getWidth() - getInsets().right;

		// calculate item size
		FontMetrics fm = g2.getFontMetrics();
		int sectionHeight = fm.getHeight();
		
		// draw all sections
		for (int i = 0; i < groups.size(); i++) {
			String sectionName = null;
			if (groupNames != null && i < groupNames.size()) {
				sectionName = groupNames.get(i);
			}
			ArrayList<AnnotationNode> nodes = groups.get(i);

			// draw one section
			if (sectionName != null) {
				g2.setColor(groupBackground);
				g2.fillRect(getInsets().left, y, backgroundWidth, sectionHeight);
				g2.setColor(groupForeground);
				TextLayout layout = new TextLayout(sectionName, g2.getFont(),
						g2.getFontRenderContext());
				layout.draw(g2, maxX - layout.getVisibleAdvance(), y + fm.getAscent());
				y += sectionHeight;
			}

			// draw all nodes under this section
			for (AnnotationNode node : nodes) {
				Icon icon = node.getIcon();

				// Wraps once the next tile's left edge would pass the left inset, unless the tile
				// is first in its row.
				if (x != getWidth() - getInsets().right && x - tileWidth < minX) {
					x = getWidth() - getInsets().right;
					y += tileHeight;
				}

				if (node == selectedNode) {
					g2.setColor(selectedBackground);
					g2.fillRect(x - tileWidth, y, tileWidth, tileHeight);
				} else if (node == hoverNode) {
					g2.setColor(hoverBackground);
					g2.fillRect(x - tileWidth, y, tileWidth, tileHeight);
				}

				// draw icon
				icon.paintIcon(this, g2, x - tileWidth + (tileWidth - icon.getIconWidth())
						/ 2, y + (tileHeight - icon.getIconHeight()) / 2);

				x -= tileWidth;
			}
			x = getWidth() - getInsets().right;
			y += tileHeight;
		}
	}
	
	/**
	 * Listeners receive null, which means nothing is selected.
	 */
	public void clearSelection() {
		selectedNode = null;
		repaint();
		fireNewAnnotationTypeChanged(selectedNode);
	}

	public AnnotationNode getSelectedItem() {
		return selectedNode;
	}

	/**
	 * List.remove(Object) drops only the first equal node in each group. revalidate makes the
	 * layout ask again for the now smaller preferred size.
	 */
	public void removeItem(AnnotationNode node) {
		for (ArrayList<AnnotationNode> group : groups) {
			group.remove(node);
		}
		revalidate();
	}

	/**
	 * Listeners are notified even when the node is already selected, and the node need not be in
	 * any group.
	 */
	public void setSelectedItem(AnnotationNode node) {
		selectedNode = node;
		repaint();
		fireNewAnnotationTypeChanged(selectedNode);
	}

	/**
	 * Only the list reference is stored, and nothing is repainted, so callers should call this
	 * before the component is shown or repaint it themselves.
	 */
	public void setGroupNames(ArrayList<String> groupedName) {
		this.groupNames = groupedName;
	}

	/**
	 * Each inner list is copied into a new ArrayList, so later changes to the caller's lists do
	 * not reach the grid, but the nodes themselves are shared.
	 */
	public void setGroups(List<? extends List<AnnotationNode>> groups) {
		this.groups = new ArrayList<ArrayList<AnnotationNode>>();
		for (List<AnnotationNode> group : groups) {
			this.groups.add(new ArrayList<AnnotationNode>(group));
		}
	}

	public void setGroupBackground(Color background) {
		this.groupBackground = background;
	}
	
	/**
	 * Height is header rows plus tile rows per group, with ceiling division by tiles per line (at
	 * least one). Every groupNames entry counts as a header here, null or not. Example: width 0
	 * and no insets gives 154 px and 7 per line; a group of 10 needs 10/7 + 1 = 2 rows, 44 px.
	 */
	public Dimension getPreferredSize() {
		int rowWidth;
		int rowHeight = 0;

		// calculate item size
		FontMetrics fm = this.getFontMetrics(this.getFont());

		int maxRowWidth = getWidth() > 0 ? getWidth() : preferredRowSize * tileWidth;

		int nodeCountInEachLine = Math.max((maxRowWidth - getInsets().left - getInsets().right) / tileWidth, 1);

		rowHeight = (groupNames != null ? groupNames.size() : 0)
				* fm.getHeight(); // names
		for (int i = 0; i < groups.size(); i++) {
			int nodeCount = groups.get(i).size();
			rowHeight += (nodeCount / nodeCountInEachLine + (nodeCount
					% nodeCountInEachLine > 0 ? 1 : 0))
					* tileHeight; // nodes
		}

		rowWidth = maxRowWidth;
		return new Dimension(rowWidth, rowHeight);
	}
	
	/**
	 * When the width is still 0, Integer.MAX_VALUE stands in for it, so each group's tiles count
	 * as a single row. Only non-null names that match a group add a header row here.
	 */
	public Dimension getSize() {
		int rowWidth;
		int rowHeight;

		// calculate maxRowWidth
		rowWidth = getWidth();
		if (rowWidth == 0) {
			rowWidth = Integer.MAX_VALUE;
		}

		int nodeCountInEachLine = Math.max((rowWidth - getInsets().left - getInsets().right) / tileWidth, 1);

		FontMetrics fm = this.getFontMetrics(this.getFont());
		rowHeight = 0;
		for (int i = 0; i < groups.size(); i++) {

			if (groupNames != null && i < groupNames.size()
					&& groupNames.get(i) != null) {
				rowHeight += fm.getHeight(); // section name
			}

			int count = groups.get(i).size();
			rowHeight += (count / nodeCountInEachLine + (count
					% nodeCountInEachLine > 0 ? 1 : 0))
					* tileHeight; // icons
		}

		return new Dimension(rowWidth, rowHeight);
	}

	private AnnotationNode getHitInfo(Point p) {
		if(getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT){
			return getHitInfoR2L(p);
		} else {
			return getHitInfoL2R(p);
		}
	}
	
	/**
	 * Points left of the inset or past the last full column return null. Header rows are
	 * subtracted group by group, and a point inside a header returns null. Example: 7 per line, no
	 * header, point (50, 30) gives column 50/22 = 2 and row 30/22 = 1, so index 2 + 7 = 9, the
	 * group's tenth node.
	 */
	private AnnotationNode getHitInfoL2R(Point p) {
		int x = p.x;
		int y = p.y;

		// x, y out of range
		if (x < getInsets().left) {
			return null;
		}
		x -= getInsets().left;
		int nodeCountInEachLine = (getWidth() - getInsets().left - getInsets().right) / tileWidth;
		if (x > nodeCountInEachLine * tileWidth) {
			return null; // out of range
		}
		
		if (y < getInsets().top) {
			return null;
		}
		y -= getInsets().top;
		
		// calculate group
		FontMetrics fm = this.getFontMetrics(this.getFont());
		int sectionHeight = fm.getHeight();
		for(int i = 0; i < groups.size(); i++){
			String sectionName = null;
			if (groupNames != null && i < groupNames.size()) {
				sectionName = groupNames.get(i);
			}
			if(sectionName != null){
				if(y < sectionHeight){
					return null;
				} else {
					y -= sectionHeight;
				}
			}
			
			// find one nodes
			ArrayList<AnnotationNode> group = groups.get(i);
			// A point at or below the group's last row gives an index past the group, so it
			// returns null instead of testing the next group.
			if(y <= tileHeight * (group.size() / nodeCountInEachLine + (group.size() % nodeCountInEachLine > 0 ? 1 : 0))){
				int nodeIndex = x / tileWidth + y / tileHeight * nodeCountInEachLine;
				if(nodeIndex >= group.size())
					return null;
				return group.get(nodeIndex);
			}
			y -= tileHeight * (group.size() / nodeCountInEachLine + (group.size() % nodeCountInEachLine > 0 ? 1 : 0));
		}
		return null;
	}

	/**
	 * The column is the distance from the right content edge divided by tileWidth, so column 0 is
	 * the rightmost tile, matching paintR2L's order.
	 */
	private AnnotationNode getHitInfoR2L(Point p) {
		int x = p.x;
		int y = p.y;

		// x, y out of range
		if (x > getWidth() - getInsets().right) {
			return null;
		}
		x -= getInsets().left;
		int nodeCountInEachLine = (getWidth() - getInsets().left - getInsets().right) / tileWidth;
		if (x < getWidth() - getInsets().right - nodeCountInEachLine * tileWidth) {
			return null; // out of range
		}
		
		if (y < getInsets().top) {
			return null;
		}
		y -= getInsets().top;
		
		// calculate group
		FontMetrics fm = this.getFontMetrics(this.getFont());
		int sectionHeight = fm.getHeight();
		for(int i = 0; i < groups.size(); i++){
			String sectionName = null;
			if (groupNames != null && i < groupNames.size()) {
				sectionName = groupNames.get(i);
			}
			if(sectionName != null){
				if(y < sectionHeight){
					return null;
				} else {
					y -= sectionHeight;
				}
			}
			
			// find one nodes
			ArrayList<AnnotationNode> group = groups.get(i);
			if(y <= tileHeight * (group.size() / nodeCountInEachLine + (group.size() % nodeCountInEachLine > 0 ? 1 : 0))){
				int nodeIndex = y / tileHeight * nodeCountInEachLine + (getWidth() - getInsets().right - x) / tileWidth;
				if(nodeIndex >= group.size())
					return null;
				return group.get(nodeIndex);
			}
			y -= tileHeight * (group.size() / nodeCountInEachLine + (group.size() % nodeCountInEachLine > 0 ? 1 : 0));
		}
		return null;
	}
	
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * One wheel or arrow step scrolls one tile row.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		return tileHeight;
	}

	/**
	 * A page step scrolls by the visible viewport height when the component sits in a JViewport,
	 * and by 1 px otherwise.
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		Container parent = getParent();
		if (parent instanceof JViewport) {
			return ((JViewport) parent).getExtentSize().height;
		}
		return 1;
	}

	/**
	 * Tracking the viewport width makes getWidth follow the viewport, which getPreferredSize then
	 * uses for wrapping; height is not tracked, so extra rows scroll vertically.
	 */
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
	
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * A press on the selected tile clears the selection, and a press outside any tile is ignored.
	 * Listeners are told before the synchronous repaint done by paintImmediately.
	 */
	public void mousePressed(MouseEvent e) {
		AnnotationNode hitInfo = getHitInfo(e.getPoint());

		if (hitInfo == null)
			return;

		if (hitInfo == selectedNode) {
			selectedNode = null;
		} else {
			selectedNode = hitInfo;
		}

		fireNewAnnotationTypeChanged(selectedNode);
		paintImmediately(0, 0, getWidth(), getHeight());
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * The hover highlight is cleared at once when the pointer leaves the component.
	 */
	public void mouseExited(MouseEvent e) {
		hoverNode = null;
		paintImmediately(0, 0, getWidth(), getHeight());
	}

	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * A repaint is requested on every move, even when the hovered node has not changed.
	 */
	public void mouseMoved(MouseEvent e) {
		hoverNode = getHitInfo(e.getPoint());
		repaint();
	}

	/**
	 * The message key is textKeys[4] + the node's simple class name + textKeys[2]. Returning null
	 * shows no tooltip.
	 */
	public String getToolTipText(MouseEvent e) {
		AnnotationNode hitInfo = getHitInfo(e.getPoint());
		if (hitInfo == null)
			return null;
		else {
			StringBuilder buf = new StringBuilder();
			buf.append(textKeys[4]).append(
					hitInfo.getClass().getSimpleName()).append(textKeys[2]);
			return GuiConfig.getTransMsg(buf.toString(), SECTION_KEY, new Object[0]);
		}
	}

	/**
	 * Builds 1 to 15 nodes, each drawn from eight types; nextInt(8) returns only 0–7, so the
	 * default branch is never taken.
	 */
	private static ArrayList<AnnotationNode> getRandomGroup() {
		ArrayList<AnnotationNode> group = new ArrayList<AnnotationNode>();
		Random r = new Random();
		int count = 1 + r.nextInt(15);
		for (int i = 0; i < count; ++i) {
			AnnotationNode node;
			switch (r.nextInt(8)) {
			case 0:
				node = new EllipseNode();
				break;
			case 1:
				node = new RectangleNode();
				break;
			case 2:
				node = new RectangleCalloutNode();
				break;
			case 3:
				node = new BlockArrowNode();
				break;
			case 4:
				node = new TriangleNode();
				break;
			case 5:
				node = new BracketsNode();
				break;
			case 6:
				node = new HighlightNode();
				break;
			case 7:
				node = new ImageNode();
				break;
			default:
				continue;
			}
			group.add(node);
		}
		return group;
	}
	
	/**
	 * The same listener may be added twice, and it is then notified twice.
	 */
	public void addAnnotationTypeListener(NewAnnotationTypeListener listener){
		if(listeners == null)
			listeners = new ArrayList<NewAnnotationTypeListener>();
		listeners.add(listener);
	}
	
	/**
	 * Returns false when no listener was ever added or this one is not in the list.
	 */
	public boolean removeAnnotationTypeListener(NewAnnotationTypeListener listener){
		if(listeners == null)
			return false;
		return listeners.remove(listener);
	}
	
	/**
	 * Listeners are called in the order they were added, on the caller's thread.
	 */
	private void fireNewAnnotationTypeChanged(AnnotationNode node){
		if(listeners == null)
			return;
		
		for(NewAnnotationTypeListener listener: listeners){
			listener.newAnnotationTypeChanged(node);
		}
	}
	
	/**
	 * Built once on first call and cached. Groups are assembled by theme and then merged, and no
	 * group names are set, so the grid shows a single group with no header.
	 */
	private static AnnotationTypeSelector getAnnotationTypeSelector() {
		if(annotationTypeSelector != null)
			return annotationTypeSelector;
			
		annotationTypeSelector = new AnnotationTypeSelector();

		ArrayList<ArrayList<AnnotationNode>> shapes = new ArrayList<ArrayList<AnnotationNode>>();
		
		ArrayList<AnnotationNode> shapeGroup = new ArrayList<AnnotationNode>();
		shapeGroup.add(new RectangleNode());
		shapeGroup.add(new EllipseNode());
		shapeGroup.add(new TriangleNode());
		shapeGroup.add(new BracketsNode());
		shapes.add(shapeGroup);

		shapeGroup = new ArrayList<AnnotationNode>();
		shapeGroup.add(new BlockArrowNode());
		shapeGroup.add(new LeftBlockArrowNode());
		shapeGroup.add(new UpArrowNode());
		shapeGroup.add(new DownBlockArrowNode());
		shapes.add(shapeGroup);

		shapeGroup = new ArrayList<AnnotationNode>();
		shapeGroup.add(new RectangleCalloutNode());
		shapes.add(shapeGroup);
		
		shapeGroup = new ArrayList<AnnotationNode>();
		shapeGroup.add(new TextBoxNode());
		shapeGroup.add(new HighlightNode());
		shapeGroup.add(new ImageNode());
		shapeGroup.add(new CommentNode());
		shapes.add(shapeGroup);

		// merge all groups into a single one
		ArrayList<AnnotationNode> tmp = new ArrayList<AnnotationNode>();
		for(ArrayList<AnnotationNode> group: shapes){
			tmp.addAll(group);
		}
		shapes.clear();
		shapes.add(tmp);

		annotationTypeSelector.setGroups(shapes);

		return annotationTypeSelector;

	}
	
}
