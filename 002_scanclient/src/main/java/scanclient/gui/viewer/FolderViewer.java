/*
 * Draws one folder as a tile in the multi-document viewer and turns clicks on it into changes to
 * the viewer's shared folder selection model. When the folder's level index is selected, the tile
 * is highlighted; otherwise it gets a translucent tint. A caption with a folder icon is painted by
 * hand at the top, and the folder's review status icon sits in the top corner, with a balloon tip
 * shown while the mouse hovers over it. The folder icon is static and is rebuilt on every theme
 * change, so all tiles share it.
 */
package scanclient.gui.viewer;

import com.jidesoft.tooltip.BalloonTip;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.actions.ContextActionManager;
import scanclient.gui.batchexplorer.BatchTreeCellRenderer;
import scanclient.gui.review.ReviewGUIUtils;
import scanclient.gui.theme.ThemeManager;
import scanclient.model.Folder;
import scanclient.util.ColorUtils;
import scanclient.util.ImageUtils;

import daltetec.gui.utils.SwingUtils;

public class FolderViewer extends JComponent {
	private static Logger logger;
	private MultiDocViewer mdv;
	private Folder folder;
	private JLabel caption = new JLabel();
	/**
	 * Shared by every tile. It is replaced by applyTheme on each theme change and read in
	 * paintComponent.
	 */
	private static Icon folderIcon;
	/**
	 * Taken once from the viewer in the constructor. paintComponent checks it to choose between
	 * the highlighted and the plain background.
	 */
	private ViewerListSelectionModel foldersSelectionModel;
	
	protected Color basicColor = new Color(169, 191, 214),
			selectionColor = new Color(255, 128, 0);
	
	/**
	 * Set by any drag and cleared by the next release, so a drag ends without changing the
	 * selection or opening a menu.
	 */
	private boolean dragging;
	private boolean isDark;

	private BalloonTip statusTip;

	/**
	 * Loads the image at resource path lookupStrings[2], found relative to BatchTreeCellRenderer,
	 * and colorizes it with the current theme. On an IOException it logs the error and keeps the
	 * previous icon.
	 */
	static void applyTheme() {
		try {
			folderIcon = new ImageIcon(ThemeManager.getInstance().getCurrentTheme()
					.colorizeImage(ImageUtils.toCompatibleImage(
							ImageIO.read(BatchTreeCellRenderer.class.getResource(
									lookupStrings[2]))), 1f));
		} catch (IOException e) {
			logger.error("", e);
		}
	}

	public FolderViewer(MultiDocViewer mdv, Folder folder, boolean isDark) {
		initComponents();
		
		Float screenResolutionFactor = SwingUtils.getScreenResolutionFactor();
		caption.setFont(caption.getFont().deriveFont(Font.PLAIN, 
				Math.round(SwingUtils.getDefaultFontSizeForScreenResolution() * 1.4f )));
		// A factor of 1.5 gives Math.round(7.5) = 8 pixels on each side.
		int meh = Math.round(5f * screenResolutionFactor);
		setBorder(BorderFactory.createEmptyBorder(meh, meh, meh, meh));

		this.mdv = mdv;
		this.folder = folder;
		this.isDark = isDark;
		foldersSelectionModel = mdv.getFoldersSelectionModel();

		MDLayout layout = new MDLayout();
		// The top inset of 25 leaves room for the caption, which paintComponent draws 10 down with
		// a height of 15 (at factor 1).
		layout.setContentToEdgeInsets(new Insets(Math.round(25f * screenResolutionFactor),
				Math.round(10f * screenResolutionFactor), 
				Math.round(5f * screenResolutionFactor), Math.round(10f * screenResolutionFactor)));
		layout.setHgap(Math.round(5f * screenResolutionFactor));
		layout.setVgap(Math.round(5f * screenResolutionFactor));
		setLayout(layout);

		addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				dragging = true;
			}
		});

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (dragging) {
					dragging = false;
					return;
				}
				processSelection(e.isControlDown(), e.isShiftDown(), e.getButton());
				
				// processSelection runs first, so this check sees the selection as it stands after
				// the click. In sticky mode the menu needs at least one selected folder.
				if (e.isPopupTrigger() && !mdv.isReadOnly() && 
						(!mdv.isStickySelectionMode() || 
						!mdv.getFoldersSelectionModel().isSelectionEmpty())) {
					showFolderContextMenu(e);
				}
			}
		});
		
		MouseInputAdapter mouseHandler = new MouseInputAdapter() {

			@Override
			public void mouseExited(MouseEvent e) {
				hideReviewStatusTip();
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// The hit test uses the ellipse inscribed in the icon rectangle, so the corners of
				// the rectangle do not count as hovering.
				Rectangle r = getReviewStatusIndicatorRect();
				if (r == null) {
					return;
				}
					
				Ellipse2D.Float f = new Ellipse2D.Float(r.x, r.y, r.width, r.height);
				if (!f.contains(e.getPoint())) {
					hideReviewStatusTip();
					return;
				}

				// A tip is already showing, so it is not rebuilt on every mouse move.
				if (statusTip != null) {
					return;
				}
				
				showReviewStatusTip(r);
			}
			
		};
		
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
	}

	private void hideReviewStatusTip() {
		if (statusTip == null) {
			return;
		}
		
		statusTip.hide();
		statusTip = null;
	}

	private void showReviewStatusTip(Rectangle r) {
		BalloonTip tip = ReviewGUIUtils.getTipForNode(getFolder(), this);
		if (tip == null) {
			return;
		}

		statusTip = tip;
		// Places the tip one tip-width to the left of the indicator and one tip-height below its
		// top edge.
		tip.show(this, r.x - tip.getPreferredSize().width, 
				r.y + tip.getPreferredSize().height);
	}

	@Override
	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}
	
	Folder getFolder() {
		return folder;
	}

	private FolderViewer getThis() {
		return this;
	}
	
	/**
	 * The folder's level index is its position in the folder selection model.
	 */
	private int getIndex() {
		return folder.getLevelIndex();
	}

	private void showFolderContextMenu(MouseEvent e) {
		JPopupMenu menu = ContextActionManager.getInstance().getFolderLevelMenu(
				getFolder());
		menu.add(new JSeparator());
		menu.add(new JCheckBoxMenuItem(mdv.getStickySelectionModeAction()));
		
		if (AppConfig.isOptionsMenuEnabled()) {
			menu.add(mdv.getOptionsMenu());
		}
		
		// Shows the menu only if SwingUtils reports at least one visible item.
		if (SwingUtils.hasVisibleItems(menu)) {
			menu.show(getThis(), e.getX(), e.getY());
		}
	}

	@Override
	public void paint(Graphics g) {
		// Children are painted first, so the status icon is drawn on top of the tile contents.
		super.paint(g);

		Icon reviewStatusIcon = ReviewGUIUtils.getMDVReviewStatusIconForNode(
				getFolder());

		if (reviewStatusIcon == null) {
			return;
		}
		
		Rectangle r = getReviewStatusIndicatorRect();
		
		if (r == null) {
			return;
		}

		reviewStatusIcon.paintIcon(this, g, r.x, r.y);
	}

	private Rectangle getReviewStatusIndicatorRect() {
		Icon reviewStatusIcon = ReviewGUIUtils.getMDVReviewStatusIconForNode(
				getFolder());

		if (reviewStatusIcon == null) {
			return null;
		}
		
		// In left-to-right layout the icon sits 4 pixels from the right edge; otherwise it sits 4
		// from the left. For a 200-wide tile and a 16-wide icon, x = 200 - 16 - 4 = 180.
		int x = getComponentOrientation() == 
				ComponentOrientation.LEFT_TO_RIGHT ? 
					getWidth() - reviewStatusIcon.getIconWidth() - 4 : 4;
		return new Rectangle(x, 4, reviewStatusIcon.getIconWidth(), 
				reviewStatusIcon.getIconHeight());
	}

	boolean saveSelected = false;
	/**
	 * Four entries filled by the static block below. Index 2 is the icon resource path, index 0 is
	 * a format string for a debug log, and indices 1 and 3 are its two possible arguments.
	 */
	private static final String[] lookupStrings;
	static{
		String[] values = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = 'H';
		int offset = -1;
		// every further chunk is preceded by a char holding its length
		while (true) {
			offset++;
			// count carries over into the second loop, so the chunks of both loops fill the four
			// slots of values in order.
			values[count++] = decode(data.substring(offset, offset + chunkLength), 135);
			if ((offset += chunkLength) >= dataLength) {
				break;
			}
			chunkLength = data.charAt(offset);
		}
		data = "";
		dataLength = "".length();
		chunkLength = '\u0014';
		offset = -1;
		while (true) {
			offset++;
			values[count++] = decode(data.substring(offset, offset + chunkLength), 142);
			if ((offset += chunkLength) >= dataLength) {
				break;
			}
			chunkLength = data.charAt(offset);
		}
		lookupStrings = values;
		logger = Logger.getLogger(FolderViewer.class);
		ThemeManager.getInstance().addThemeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				applyTheme();
			}
		});
		applyTheme();
	}

	/**
	 * XORs each char with key ^ mask, where the mask cycles through seven fixed values by position
	 * (i % 7). Running the result through again with the same key restores the input. The result
	 * is interned.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 243;
					break;
				case 1:
					mask = 51;
					break;
				case 2:
					mask = 240;
					break;
				case 3:
					mask = 147;
					break;
				case 4:
					mask = 141;
					break;
				case 5:
					mask = 87;
					break;
				default:
					mask = 59;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Static, so setColors on any tile changes the border for all tiles.
	 */
	static Color borderColor;
	static AlphaComposite borderComposite;
	
	static{
		borderColor = new Color(0xF4F4F4);
		borderComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
				0.55f);
	}
	
	@Override
	public void paintComponent(Graphics g) {
		// Selected: fills the tile with selectionColor at alpha 100 of 255, then draws an inner
		// border in selectionColor and an outer border in a brighter shade.
		if (foldersSelectionModel.isSelectedIndex(getIndex())) {
			Graphics2D g2 = (Graphics2D) g;
			g2.getStroke();
			Color selectionColorTransparent = new Color(selectionColor.getRed(), selectionColor.getGreen(), selectionColor.getBlue(), 100);
			g2.setColor(selectionColorTransparent);
			g2.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
			g2.setColor(selectionColor);
			g2.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
			g2.setColor(selectionColor.brighter());
			g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		} else {
			// Unselected: the borders and the fill are drawn at 0.55 alpha, and the white inner
			// border is translucent too, because the composite is still set. The fill uses
			// basicColor at luma 100 when dark and 200 when light.
			Graphics2D g2 = (Graphics2D) g;
			Composite c = g2.getComposite();
			
			g2.setComposite(borderComposite);
			g2.setColor(borderColor);
			g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

			g2.setColor(Color.white);
			g2.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
			
			g2.setComposite(borderComposite);
			g2.setColor(ColorUtils.setLuma(basicColor, 
					isDark ? 100 : 200));
			g2.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
			// Restores the composite so the caption and the children are not drawn translucent.
			g2.setComposite(c);
		}
		
		super.paintComponent(g);
		
		Graphics2D g2 = (Graphics2D) g;
		
		// Keeps the caption's orientation matched to the tile, so icon and text follow
		// right-to-left layouts.
		if (caption.getComponentOrientation() != getComponentOrientation()) {
			caption.setComponentOrientation(getComponentOrientation());
		}
		
		caption.setForeground(isDark ? Color.white : 
			ColorUtils.setLuma(basicColor, 40));
		// Refreshed on every paint, so renaming the folder shows up on the next repaint.
		caption.setText(folder.toString());
		float concreteScreenResolutionFactor = SwingUtils.getScreenResolutionFactor();
		caption.setBounds(0, 0, getWidth() - 
				Math.round(8f * concreteScreenResolutionFactor), 
				Math.round(15f * concreteScreenResolutionFactor));
		caption.setIcon(folderIcon);
		// The caption is not a child component, so it is painted through a translated Graphics. At
		// factor 1 it is offset by (3, 10) with bounds of width minus 8 by 15. The reverse
		// translate keeps later drawing on this Graphics in place.
		g2.translate(Math.round(3f * concreteScreenResolutionFactor), 
				Math.round(10f * concreteScreenResolutionFactor));
		caption.paint(g2);
		g2.translate(-Math.round(3f * concreteScreenResolutionFactor), 
				-Math.round(10f * concreteScreenResolutionFactor));
	}
	
	/**
	 * Outside sticky mode this follows list conventions. With the right button, ctrl and shift are
	 * ignored. A non-left click on an already selected tile keeps the whole selection, so the
	 * popup acts on all selected folders.
	 */
	private void processSelection(boolean isControlDown, 
			boolean isShiftDown, int buttonPressed) {
		ViewerListSelectionModel docsSelectionModel = mdv.getFoldersSelectionModel();
		if (mdv.isStickySelectionMode()) {
			handleStickyFolderSelection(isControlDown, isShiftDown, buttonPressed);
			return;
		}
		int index = getIndex();
		boolean isCtrl = isControlDown && buttonPressed != MouseEvent.BUTTON3;
		boolean isShift = isShiftDown && buttonPressed != MouseEvent.BUTTON3;

		if (isCtrl) {
			if (docsSelectionModel.isSelectedIndex(index)) {
				docsSelectionModel.removeSelectionInterval(index, index);
			} else {
				docsSelectionModel.addSelectionInterval(index, index);
			}
		} else if (isShift) {
			// With the lead at 2, a shift-click on index 5 selects 2 through 5.
			docsSelectionModel.setSelectionInterval(index, 
					docsSelectionModel.getLeadSelectionIndex());
		} else if (buttonPressed != MouseEvent.BUTTON1 && 
				docsSelectionModel.isSelectedIndex(index)) {
			;// keep the current selection
		} else {
			docsSelectionModel.setSelectionInterval(index, index);
		}
	}
	
	/**
	 * In sticky mode folder selection changes only while no page or document is selected;
	 * otherwise it is only logged at debug level. A left click toggles the folder. Other buttons
	 * can add a folder but never remove one.
	 */
	private void handleStickyFolderSelection(boolean isControlDown, 
			boolean isShiftDown,
			int buttonPressed) {
		ListSelectionModel docsSelectionModel = mdv.getDocsSelectionModel();
		ListSelectionModel pagesSelectionModel = mdv.getPagesSelectionModel();
		ListSelectionModel foldersSelectionModel = mdv.getFoldersSelectionModel();
		
		if (!pagesSelectionModel.isSelectionEmpty() || 
				!docsSelectionModel.isSelectionEmpty()) {
			// The argument is chosen by whether the page selection is empty.
			logger.debug(String.format(lookupStrings[0], 
					pagesSelectionModel.isSelectionEmpty() ? lookupStrings[1] : 
						lookupStrings[3]));
			return;
		}
		
		int index = getIndex();

		if (foldersSelectionModel.isSelectedIndex(index)) {
			if (buttonPressed != MouseEvent.BUTTON1) {
				return;				
			}
			
			foldersSelectionModel.removeSelectionInterval(index, index);
		} else {
			foldersSelectionModel.addSelectionInterval(index, index);
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		setLayout(null);
	}

	/**
	 * Does not repaint by itself. borderColor is static, so the new border tone applies to every
	 * tile.
	 */
	public void setColors(Color basicColor, Color selectionColor, boolean isDark) {
		this.basicColor = basicColor;	
		this.selectionColor = selectionColor;
		this.isDark = isDark;
		borderColor = ColorUtils.setLuma(basicColor, 100);
	}

	/**
	 * paintComponent also resets the text on each paint. This call updates it without waiting for
	 * a paint.
	 */
	void updateCaption() {
		caption.setText(folder.toString());
	}

}
