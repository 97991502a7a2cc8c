package scanclient.gui.designer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import scanclient.gui.viewer.AsyncPageViewer;
import scanclient.gui.viewer.FloatingThumbnailEffect;
import scanclient.model.Page;

import daltetec.gui.SDVLayout;
import daltetec.gui.utils.SwingUtils;

@SuppressWarnings("serial")
public class ThumbnailsView extends JPanel implements Scrollable {
	public static final String PROP_COUNT;
	SDVLayout sdvLayout;

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return SwingUtils.adjustForScreenResolution(20);
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return SwingUtils.adjustForScreenResolution(20);
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
	
	DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
	List<ThumbViewer> TVs = new ArrayList<ThumbViewer>();
	Color selectionColor = Color.orange, defaultColor = Color.red;
	int	thumbHeight = SwingUtils.adjustForScreenResolution(120);
	Supplier<JPopupMenu> popupSupplier;
	/**
	 * Creates new form ThumbnailsView
	 */
	public ThumbnailsView() {
		initComponents();
		setOpaque (false);		
		int gap = SwingUtils.adjustForScreenResolution(5);
		sdvLayout = new SDVLayout (gap, gap);
		setLayout (sdvLayout);
		
		JLabel placeHolder = new JLabel ("");
		placeHolder.setHorizontalAlignment(JLabel.CENTER);
		placeHolder.setOpaque(true);
		placeHolder.setBackground(Color.WHITE);
		add (placeHolder);		
	}

	public ListSelectionModel getSelectionModel() {
		return selectionModel;
	}
	
	public void setPopupMenuSupplier (Supplier<JPopupMenu> popupSupplier) {
		this.popupSupplier = popupSupplier;
	}

	public void setThumbHeight(int thumbHeight) {
		sdvLayout.setMinimumHeight (thumbHeight + 40);
		for (ThumbViewer tv : TVs) {
			tv.setThumbHeight (thumbHeight);
		}
		this.thumbHeight = thumbHeight;
		if (TVs.size() == 0) 
			// refresh with add
			invalidate();
	}
	
	private void layoutTVs () {
		setVisible (false);
		// leave place holder behind
		for (int i = 1; i < getComponentCount(); i++)
			remove (1);
		
		for (ThumbViewer tv : TVs) {
			add (tv);
		}		
		setVisible (true);
	}	
	
	protected int templateIndex = -1;
	public void addPage (Page p) {
		addPages (Arrays.asList (p));
	}
	
	public void addPages (List<Page> pages) {
		pages.forEach(p->{
			ThumbViewer tv = new ThumbViewer (p, thumbHeight);
			tv.applyComponentOrientation(this.getComponentOrientation());
			TVs.add (tv);	
			pcs.firePropertyChange(PROP_COUNT, TVs.size()-1, TVs.size());
		});
		layoutTVs();
	}
	
	public void setTemplateIndex (int index) {
		templateIndex = index;
		repaint();
	}
	
	public void removePage (int i) {
		remove (TVs.get(i));
		TVs.remove(i);
		selectionModel.removeIndexInterval(i, i);
		pcs.firePropertyChange(PROP_COUNT, TVs.size()+1, TVs.size());
		layoutTVs();
	}
	
	public void removePages (List<Integer> selectedIndices) {
		selectedIndices.stream().map(i-> TVs.get(i).page).collect(Collectors.toList()).
				stream().forEach(p->removePage(p));
	}
	
	public List<Integer> getSelectedIndices () {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < TVs.size(); i++) {
			if (selectionModel.isSelectedIndex(i)) {
				list.add (i);
			}
		}
		return list;
	}
	
	public void removePage (Page page) {
		for (ThumbViewer tv : TVs) {
			if (tv.page == page) {
				remove (tv);
				int i = TVs.indexOf(tv);
				selectionModel.removeIndexInterval(i, i);
				TVs.remove (tv);
				pcs.firePropertyChange(PROP_COUNT, TVs.size()+1, TVs.size());
				layoutTVs();
				break;
			}
		}
	}
	
	public void clear() {
		setVisible (false);
		// leave place holder behind
		while (getComponentCount() > 1)
			remove (1);
		int prevCount = TVs.size();
		TVs.clear();
		selectionModel.clearSelection();
		pcs.firePropertyChange(PROP_COUNT, prevCount, 0);
		setVisible (true);
	}
	
	PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	class ThumbViewer extends JComponent {
		
		private Page page;
		private AsyncPageViewer imgPnl;
		int thumbHeight;

		private Timer timer;
		FloatingThumbnailEffect ftEffect;

		ThumbViewer (Page page, int height) {
			setOpaque(false);
			setBorder(BorderFactory.createEmptyBorder());
			this.page = page;
			this.thumbHeight = height;
			
			imgPnl = new AsyncPageViewer(page, thumbHeight, false);
			imgPnl.addMouseListener (new MouseAdapter () {
				@Override
				public void mouseExited(MouseEvent e) {
					handleMouseExited (e);
				}
				@Override
				public void mouseEntered(MouseEvent e) {
					handleMouseEntered(e);
				}
				@Override
				public void mouseClicked(MouseEvent e) {
					handleMouseClicked (e);
				}
				@Override
				public void mouseReleased(MouseEvent e) {
					handleMouseReleased(e);
				}
				@Override
				public void mousePressed(MouseEvent e) {
					handleMousePressed (e);
				}				
			});
			
			imgPnl.addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					handleMouseMoved (e);
				}
			});
			
			setLayout(new FlowLayout());
			add (imgPnl);
		}
		
		private void handleMouseEntered (MouseEvent e) {
			imgPnl.setHovering (true);
		}
		
		private boolean inZoomArea = false;		

		private void handleMouseExited (MouseEvent e) {
			if (!imgPnl.isOverZoomArea(e.getPoint())) {
				mouseExitedZoomArea();
				inZoomArea = false;
			}
			imgPnl.setHovering (false);
		}
		
		private void handleMouseReleased (MouseEvent e) {
			if (e.isPopupTrigger()) {
				adjustSelectionForEvent(e);
				showThumbPopup (e);
			}
		}
	
		public void handleMouseClicked (MouseEvent e) {
			if (currentThumbPopup != null && currentThumbPopup.isVisible())
				return;
			adjustSelectionForEvent (e);
		}
		
		public void handleMousePressed (MouseEvent e) {
			if (!page.isEDoc()) {
				mouseExitedZoomArea();
				inZoomArea = false;
			}
			adjustSelectionForEvent (e);
			if (e.isPopupTrigger()) {
				showThumbPopup (e);
			}
		}
		
		private void handleMouseMoved (MouseEvent e) {
			if (e.isConsumed()) return;
			if (e.getID() != MouseEvent.MOUSE_MOVED)
				return;
			if (inZoomArea == false && imgPnl.isOverZoomArea(e.getPoint())) {
				mouseEnteredZoomArea();
				inZoomArea = true;
			} else if (inZoomArea == true && imgPnl.isOverZoomArea(e.getPoint()) == false) {
				mouseExitedZoomArea();
				inZoomArea = false;
			}
		}
	
		void setThumbHeight(int thumbHeight) {
			this.thumbHeight = thumbHeight;
			imgPnl.setSize(thumbHeight);
		}

		private void mouseEnteredZoomArea() {
			Rectangle srcImgLocation = imgPnl.getZoomArea();
			if (srcImgLocation == null)
				return;
			float scale =  page.MAX_THUMB_SIZE/(float)(imgPnl.getWidth() > imgPnl.getHeight() ? imgPnl.getWidth() : imgPnl.getHeight());
			Point pz = new Point(0, 0);
			SwingUtilities.convertPointToScreen(pz, imgPnl);
			Rectangle srcImgLocationScaled = new Rectangle(pz.x, pz.y, imgPnl.getWidth(), imgPnl.getHeight());

			pz = new Point(srcImgLocation.x, srcImgLocation.y);
			SwingUtilities.convertPointToScreen(pz, imgPnl);

			Rectangle zoomAreaOnScreen = new Rectangle(pz.x, pz.y, srcImgLocation.width, srcImgLocation.height);
			ftEffect = new FloatingThumbnailEffect(page, srcImgLocationScaled, zoomAreaOnScreen, 
							MouseInfo.getPointerInfo().getDevice(), imgPnl.isDrawingAnnotations());
			ftEffect.getThumbnailWindow().setAlwaysOnTop(true);
			timer = new Timer (300, e -> {
				if (ftEffect == null)
					return;
				ftEffect.start();
			});
			timer.setRepeats(false);
			timer.start();
		}
	
		private void mouseExitedZoomArea() {
			if (ftEffect != null)
				ftEffect.terminate();
			ftEffect = null;
			if (timer != null) 
				timer.stop();
			timer = null;
		}
		
		@Override
		protected void paintComponent (Graphics g) {
			super.paintComponent(g);
			int index = getIndex();
			if (index == -1) return;
			if (selectionModel.isSelectedIndex(index)) {
				Graphics2D g2D = (Graphics2D)g;
				Color selectedColorMod = new Color (selectionColor.getRed(), selectionColor.getGreen(), selectionColor.getBlue(), 150);
				g2D.setColor (selectedColorMod);
				int gap = SwingUtils.adjustForScreenResolution(1);
				g2D.fillRect (gap, gap, getWidth()-(2*gap+1), getHeight()-(2*gap+1));
				g2D.setColor (selectionColor);
				g2D.setColor(selectionColor.brighter());
				g2D.drawRect (gap, gap, getWidth()-(2*gap+1), getHeight()-(2*gap+1));
			}
			
			if (index == templateIndex) {
				Graphics2D g2D = (Graphics2D)g;
				g2D.setColor (defaultColor);
				int width = SwingUtils.adjustForScreenResolution(2);
				SwingUtils.adjustForScreenResolution(5);
				Stroke stroke = new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.5f, new float[]{5f}, 5f);
				g2D.setStroke(stroke);
				g2D.drawRect (width/2, width/2, getWidth()-(2*width)/2 - 1, getHeight()-(2*width)/2 - 1);	
			}
		}
		
		private void adjustSelectionForEvent(MouseEvent e) {
			ListSelectionModel lsm = selectionModel;
			if (e.getID() == MouseEvent.MOUSE_CLICKED ||
					e.getID() == MouseEvent.MOUSE_RELEASED ||
					(e.getID() == MouseEvent.MOUSE_PRESSED && (e.getButton() == MouseEvent.BUTTON3))) {
				boolean controlDown = e.isControlDown() && e.getButton() != MouseEvent.BUTTON3;
				boolean shiftDown = e.isShiftDown() && e.getButton() != MouseEvent.BUTTON3;
				int i = getIndex();
				if (controlDown) {
					if (lsm.isSelectedIndex(i)) {
						lsm.removeSelectionInterval(i, i);	
					} else {
						lsm.addSelectionInterval(i, i);
					}
				} else if (shiftDown) {
					lsm.setSelectionInterval(i, lsm.getLeadSelectionIndex());
				} else if ((e.getButton() != MouseEvent.BUTTON1) &&  lsm.isSelectedIndex(i)) {
					// keep the current selection for the contextual popup
				} else {
					lsm.setSelectionInterval(i, i);
				}
			}		
			ThumbnailsView.this.repaint();
		}
		
		private int getIndex () {
			return ThumbnailsView.this.TVs.indexOf(ThumbViewer.this);
		}
		
		private JPopupMenu currentThumbPopup = null;
		
		void showThumbPopup (MouseEvent e) {
			JPopupMenu thumbPopupMenu = getThumbPopupMenu();
			if (!SwingUtils.hasVisibleItems(thumbPopupMenu))
				return;
			thumbPopupMenu.addPopupMenuListener(new PopupMenuListener() {
				
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					currentThumbPopup = (JPopupMenu)e.getSource();
				}
				
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					currentThumbPopup = null;
				}
				
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
					currentThumbPopup = null;
				}
			});
			SwingUtils.showPopup(thumbPopupMenu, imgPnl, e.getX(), e.getY());			
		}

	}	

	JPopupMenu getThumbPopupMenu () {
		return popupSupplier.get();
	}
	
	public static void main (String [] args) throws Exception {
		UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName());
		Function<File, Page> toPageFunc = (file)->{
			Page p = new Page ();
			p.setBaseFolderEarly(file.getParent(), false);
			p.setBaseFolderOverride(file.getParent());
			p.setFileName(file.getName());
			p.setFullImageExists();
			return p;
		};
		AsyncPageViewer.CLR_BACKGDOUND_ITEM_HOVER = new Color (20, 200, 200,  50);
		ThumbnailsView tv = new ThumbnailsView ();
		tv.setTemplateIndex(0);
		JScrollPane sp = new JScrollPane (tv);
		
		tv.setPopupMenuSupplier(()->{
			JPopupMenu popupMenu = new JPopupMenu ();		
			popupMenu.add(new JMenuItem (lookupStrings[2]));
			return popupMenu;

		});
		File folder = new File(lookupStrings[1]);
		
		for (int k = 0; k < 20; k++) {
			for (int i = 1; i <= 100; i++) {
				Page p = toPageFunc.apply(new File (folder, i + lookupStrings[3]));
				tv.addPage(p);
			}
		}
		JFrame frame = new JFrame ();
		frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(sp);
		frame.setSize (1500, 800);
		frame.getContentPane().setBackground(Color.white);
		SwingUtilities.invokeLater (()->frame.setVisible (true));
	}
	
	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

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
	}// </editor-fold>

	private static final String [] lookupStrings;
	// decodes the string table
	static {
		String decodedStrings [] = new String [4];
		int stringIndex = 0;
		String source = "";
		int sourceLength = source.length();
		char partLength = '\u0005';
		int position = -1;
		int key = 96;
		boolean lastSource = false;
		while (true) {
			position++;
			char charArray[] = source.substring(position, position + partLength).toCharArray ();
			for (int index = 0; index < charArray.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 133;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 84;
						break;
					case 4:
						mask = 123;
						break;
					case 5:
						mask = 176;
						break;
					default:
						mask = 61;
						break;
				}
				charArray[index] = (char)(charArray[index] ^ (key ^ mask));
			}
			decodedStrings[stringIndex++] = new String (charArray).intern();
			if ((position += partLength) < sourceLength) {
				partLength = source.charAt(position);
				continue;
			}
			if (lastSource)
				break;
			source = "";
			sourceLength = source.length();
			partLength = '\t';
			position = -1;
			key = 203;
			lastSource = true;
		}
		lookupStrings = decodedStrings;
		PROP_COUNT = lookupStrings[0];
	}
}
