/*
 * Builds the page viewer from a scrolling image panel wrapped in a JXLayer, whose layer UI is
 * swapped between the viewer layer (annotations, zones, page info, mouse routing) and the crop
 * layer. The viewer's own scrollbars drive a scroll offset held in ScrollingImagePanel. The
 * shouldUpdateScrollbars flag keeps bar changes and origin changes from feeding back into each
 * other. Image-panel property changes reach ImagePanelPropertyListener, which refreshes navigator,
 * rulers, annotation camera and bars. Zones are turned into image rectangles by getRect with the
 * image size, then into panel coordinates through imageToPanel, on every paint and hit test.
 */
package scanclient.gui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

import edu.umd.cs.piccolo.PCamera;
import scanclient.AppConfig;
import scanclient.gui.annotations.AnnotationEditor;
import scanclient.gui.annotations.ExtendedOffscreenCanvas;
import scanclient.gui.event.ZoneEvent;
import scanclient.gui.event.ZoneListener;
import scanclient.gui.event.ZoneMouseListener;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.model.Page;
import scanclient.model.index.Zone;

import daltetec.gui.DefaultImageContentProvider;
import daltetec.gui.GuiConfig;
import daltetec.gui.RulerClient;
import daltetec.gui.components.ImagePanel;

/**
 * The viewer of one page: its image under the image toolbar, with rulers, scrollbars, a thumbnail
 * navigator, the page's annotations, the index zones of a form, and the crop and split modes that
 * cut a page into new ones.
 */
public class ImageViewerPanel extends JPanel implements RulerClient, ThemableComponent {
  static final Logger logger = Logger.getLogger(ImageViewerPanel.class);

  private static final String PREF_STYLE = "imageViewer.style";
  private static final String PREF_ZOOM = "imageViewer.zoom";

  /** Turns a zone drawn in the new-zone mode into the zone that the viewer keeps and shows. */
  public interface ZoneAddedCallback {
    Zone zoneAdded(Zone zone);
  }

  /**
   * Gives the popup menu for a right click that no zone listener took, inZone telling whether it
   * fell on the page image; null for none.
   */
  public interface PopupCallback {
    JPopupMenu doPopup(MouseEvent e, boolean inZone);
  }

  final IBatchActions batchActionsImpl;
  final ImageToolsPanel imgTools;
  final ScrollingImagePanel imgPnl = new ScrollingImagePanel();
  final CropLayerUI<ImagePanel> cropUI;
  final JXLayer<ImagePanel> imgLayer;
  final RulerPanel m_rulerPanel;
  final JScrollBar rightSB = new JScrollBar(JScrollBar.VERTICAL);
  final JScrollBar bottomSB = new JScrollBar(JScrollBar.HORIZONTAL);
  final JToggleButton rulerButton = new JToggleButton();
  final ThumbnailNavigator thumbNav = new ThumbnailNavigator();
  final Action crop;
  final Action splitHorizontally;
  final Action splitVertically;
  private final JToolBar cropToolbar = new JToolBar();
  private final ViewerLayerUI viewerUI = new ViewerLayerUI();

  Page page;
  ExtendedOffscreenCanvas annotationsHost;
  private AnnotationEditor annotationEditor;
  boolean ocrMode;
  /**
   * Checked by scrollFromBars and by the origin update; cleared while the viewer itself sets the
   * bars or scrolls.
   */
  boolean shouldUpdateScrollbars = true;
  private boolean indexMode;
  private boolean allowRBOCRAlways;
  private boolean showPageInfo;
  private boolean annotationsVisible = true;
  private boolean annotationEditMode;
  private boolean zoneEditMode;
  private boolean newZoneMode;
  /**
   * List order is paint order: later zones draw on top and also win hit tests in zoneAt.
   */
  private final List<Zone> zones = new ArrayList<Zone>();
  private Zone selectedZone;
  private ZoneAddedCallback zoneAddedCallback;
  private PopupCallback popupCallback;
  /**
   * In image pixels; non-null only between the press and the release of a new-zone drag.
   */
  private Rectangle newZoneRect;
  private Point newZoneStart;
  private final EventListenerList zoneListeners = new EventListenerList();
  /**
   * Any new value other than Boolean.TRUE, null included, turns the index mode off.
   */
  private final PropertyChangeListener indexModeListener = evt -> setIndexMode(Boolean.TRUE.equals(evt.getNewValue()));

  public ImageViewerPanel(IBatchActions batchActionsImpl) {
    super(new BorderLayout());
    this.batchActionsImpl = batchActionsImpl;
    addComponentListener(new ThumbNavigatorResizeListener(this));

    cropUI = new CropLayerUI<ImagePanel>(this);
    // The layer starts with the viewer UI; setCropMode swaps cropUI in and back.
    imgLayer = new JXLayer<ImagePanel>(imgPnl, viewerUI);
    // A null layout on the glass pane lets updateLocation place the navigator by setBounds.
    imgLayer.getGlassPane().setLayout(null);
    imgLayer.getGlassPane().add(thumbNav);
    m_rulerPanel = new OverlayRulerPanel(this, this, imgLayer);

    rulerButton.setToolTipText(GuiConfig.getTransMsg("rulers", "ImageViewerPanel"));
    rulerButton.addActionListener(new RulerButtonListener(this));
    rightSB.addComponentListener(new ScrollBarResizeListener(this));
    bottomSB.addComponentListener(new ScrollBarResizeListener(this));
    // Either bar scrolls to both bars' current values; scrollFromBars skips the changes that
    // updateScrollbars makes itself.
    rightSB.addAdjustmentListener(e -> scrollFromBars());
    bottomSB.addAdjustmentListener(e -> scrollFromBars());
    imgPnl.addMouseWheelListener(new WheelScrollListener(this));
    // Zoom, origin and content changes of the image panel reach navigator, rulers, annotations and
    // bars through this listener.
    imgPnl.addPropertyChangeListener(new ImagePanelPropertyListener(this));

    imgTools = new ImageToolsPanel(batchActionsImpl);
    imgTools.setImgPnl(imgPnl);
    imgTools.getEDocViewButton().addActionListener(new EDocPageReloader(this));
    imgTools.getRBOcrButton().addActionListener(new OcrModeButtonListener(this));

    splitHorizontally = new SplitHorizontallyAction(this, GuiConfig.getTransMsg("splitHorizontally", "ImageViewerPanel"), null);
    splitVertically = new SplitVerticallyAction(this, GuiConfig.getTransMsg("splitVertically", "ImageViewerPanel"), null);
    crop = new CropModeAction(this, GuiConfig.getTransMsg("crop", "ImageViewerPanel"), null);
    cropToolbar.setFloatable(false);
    cropToolbar.add(crop);
    cropToolbar.add(splitHorizontally);
    cropToolbar.add(splitVertically);
    cropToolbar.addSeparator();
    cropToolbar.add(new ExtractCropsAction(this, GuiConfig.getTransMsg("extract", "ImageViewerPanel"), null));
    cropToolbar.add(new CancelCropAction(this, GuiConfig.getTransMsg("cancel", "ImageViewerPanel"), null));
    // The crop bar stays hidden until setCropMode(true).
    cropToolbar.setVisible(false);

    JPanel bottom = new JPanel(new BorderLayout());
    bottom.setOpaque(false);
    bottom.add(bottomSB, BorderLayout.CENTER);
    bottom.add(rulerButton, BorderLayout.EAST);
    bottom.add(cropToolbar, BorderLayout.SOUTH);
    // The ruler button fills the corner between the bars, as wide as the vertical bar and as tall
    // as the horizontal one.
    rulerButton.setPreferredSize(new Dimension(rightSB.getPreferredSize().width, bottomSB.getPreferredSize().height));
    add(imgTools, BorderLayout.NORTH);
    add(m_rulerPanel, BorderLayout.CENTER);
    add(rightSB, BorderLayout.EAST);
    add(bottom, BorderLayout.SOUTH);

    // Runs last, once panel, layer, rulers, navigator and bars all exist.
    restorePageViewStyleAndZoomPreferences();
  }

  // ------------------------------------------------------------------ page

  public Page getPage() {
    return page;
  }

  /** Shows the page (null shows none): its image, or a blurred thumbnail while the image is not there yet. */
  public void setPage(Page page) {
    this.page = page;
    imgTools.setPage(page);
    // The annotation canvas and editor belong to the old page, so they are dropped; a content
    // change or setAnnotationEditMode builds new ones.
    annotationEditor = null;
    annotationsHost = null;
    if (page == null) {
      imgPnl.setContentProvider(null);
      thumbNav.setImage(null);
    } else if (page.isEDoc() && page.getFullPath().toLowerCase().endsWith(".pdf")) {
      imgPnl.setContentProvider(new PDFContentProvider(page.getFullPath(), 0));
    } else if (page.getFullImageExists()) {
      imgPnl.setContentProvider(new DefaultImageContentProvider(page.getImage()));
    } else {
      // Without the full image the current content provider is left as it is; a new thread builds
      // a blurred preview from the thumbnail, and nothing starts when the page has none.
      BufferedImage thumb = page.getThumbnail(Page.MAX_THUMB_SIZE);
      if (thumb != null) {
        new Thread(new BlurredPreviewLoader(this, thumb, page), "page-preview").start();
      }
    }
    // With no page the rulers get 0 DPI; the content size comes from the provider, so it is 0 x 0
    // while none is set.
    m_rulerPanel.setDPI(page != null ? page.getDpiX() : 0, page != null ? page.getDpiY() : 0);
    m_rulerPanel.setContentSize(getClientSize());
    updateScrollbars();
    repaint();
  }

  public int getImageWidth() {
    return imgPnl.getContentProvider() != null ? imgPnl.getContentProvider().getContentWidth() : 0;
  }

  public int getImageHeight() {
    return imgPnl.getContentProvider() != null ? imgPnl.getContentProvider().getContentHeight() : 0;
  }

  public ImageToolsPanel getImageToolsPanel() {
    return imgTools;
  }

  public void fitPage() {
    imgPnl.setStyle(ImagePanel.Style.FIT_PAGE);
  }

  /** Scrolls so that the rectangle (in image pixels) stands in the middle of the view. */
  public void centerToRect(Rectangle r) {
    // Example: a rectangle centred at (500, 400) at zoom 0.5 in an 800 x 600 panel asks for (250 -
    // 400, 200 - 300) = (-150, -100), which scrollTo clamps to (0, 0) when content is shown.
    float zoom = imgPnl.getZoomLevel();
    imgPnl.scrollTo((int) (r.getCenterX() * zoom) - imgPnl.getWidth() / 2, (int) (r.getCenterY() * zoom) - imgPnl.getHeight() / 2);
    updateScrollbars();
  }

  /** Lets go of the page and the listeners the viewer holds. */
  public void close() {
    // setPage(null) also drops the content provider, annotation canvas and thumbnail; the zone
    // list is cleared without a repaint.
    setPage(null);
    zones.clear();
    imgTools.cleanup();
  }

  // ------------------------------------------------------------------ geometry

  /** Where a rectangle of image pixels shows in the image panel. */
  Rectangle imageToPanel(Rectangle r) {
    // Example: at zoom 2 with origin (-100, 50), image rectangle (10, 20, 30, 40) lands at (-80,
    // 90, 60, 80).
    float zoom = imgPnl.getZoomLevel();
    Point o = imgPnl.getImageOrigin();
    return new Rectangle(o.x + Math.round(r.x * zoom), o.y + Math.round(r.y * zoom), Math.round(r.width * zoom),
        Math.round(r.height * zoom));
  }

  /** The image pixel under a point of the image panel. */
  Point panelToImage(Point p) {
    float zoom = imgPnl.getZoomLevel();
    Point o = imgPnl.getImageOrigin();
    // Inverse of imageToPanel, truncating toward zero: at zoom 2 with origin (-100, 50), panel
    // point (-80, 90) gives (10, 20); points above or left of the origin give negative values.
    return new Point((int) ((p.x - o.x) / zoom), (int) ((p.y - o.y) / zoom));
  }

  @Override
  public float getZoomLevel() {
    return imgPnl.getZoomLevel();
  }

  @Override
  public Point getRulerPosition() {
    return imgPnl.getImageOrigin();
  }

  @Override
  public Dimension getClientSize() {
    return new Dimension(getImageWidth(), getImageHeight());
  }

  /** Sets the scrollbars to the shown part of the zoomed image; a bar stays off while all of it shows. */
  void updateScrollbars() {
    // Example: a 1000 x 800 image at zoom 1.5 is 1500 x 1200; in a 600 x 1300 panel the horizontal
    // bar gets extent 600 of 1500 and is enabled, the vertical bar extent 1200 of 1300 and is
    // disabled.
    float zoom = imgPnl.getZoomLevel();
    int cw = (int) (getImageWidth() * zoom);
    int ch = (int) (getImageHeight() * zoom);
    // Clamping first keeps the bar values in range after a zoom-out or resize shrinks the content.
    Point s = imgPnl.clampScroll(cw, ch);
    // setValues fires adjustment events; the cleared flag keeps scrollFromBars from scrolling the
    // image back while the bars are set.
    shouldUpdateScrollbars = false;
    bottomSB.setValues(s.x, Math.min(cw, imgPnl.getWidth()), 0, Math.max(cw, imgPnl.getWidth()));
    rightSB.setValues(s.y, Math.min(ch, imgPnl.getHeight()), 0, Math.max(ch, imgPnl.getHeight()));
    bottomSB.setEnabled(cw > imgPnl.getWidth());
    rightSB.setEnabled(ch > imgPnl.getHeight());
    bottomSB.setUnitIncrement(20);
    rightSB.setUnitIncrement(20);
    shouldUpdateScrollbars = true;
    // The navigator's visibility and place depend on the same zoomed size, so it is refreshed here
    // too.
    thumbNav.updateLocation();
  }

  private void scrollFromBars() {
    if (shouldUpdateScrollbars) {
      // The cleared flag stops the origin update that scrollTo fires from calling updateScrollbars
      // back into the bars being dragged.
      shouldUpdateScrollbars = false;
      imgPnl.scrollTo(bottomSB.getValue(), rightSB.getValue());
      shouldUpdateScrollbars = true;
    }
  }

  // ------------------------------------------------------------------ preferences

  void savePageViewStyleAndZoomPreferences() {
    // Called by the property listener on zoom and style changes, so the next viewer starts with
    // the last style and zoom.
    AppConfig.getPreferences().put(PREF_STYLE, imgPnl.getStyle().name());
    AppConfig.getPreferences().putFloat(PREF_ZOOM, imgPnl.getZoomLevel());
  }

  private void restorePageViewStyleAndZoomPreferences() {
    try {
      // A stored name matching no style throws IllegalArgumentException and falls back to
      // FIT_PAGE; ZOOM restores the saved factor, default 1.
      ImagePanel.Style style = ImagePanel.Style.valueOf(AppConfig.getPreferences().get(PREF_STYLE, ImagePanel.Style.FIT_PAGE.name()));
      if (style == ImagePanel.Style.ZOOM) {
        imgPnl.setZoomLevel(AppConfig.getPreferences().getFloat(PREF_ZOOM, 1f));
      } else {
        imgPnl.setStyle(style);
      }
    } catch (IllegalArgumentException e) {
      imgPnl.setStyle(ImagePanel.Style.FIT_PAGE);
    }
  }

  // ------------------------------------------------------------------ modes

  public boolean isIndexMode() {
    return indexMode;
  }

  public void setIndexMode(boolean indexMode) {
    this.indexMode = indexMode;
    // setPage is called again with the same page to refresh the tools panel after the mode change.
    imgTools.setPage(page);
  }

  /** Follows the index mode of the main window (a property change carrying a Boolean). */
  public PropertyChangeListener getIndexModeListener() {
    return indexModeListener;
  }

  public boolean isAllowRBOCRAlways() {
    return allowRBOCRAlways;
  }

  public void setAllowRBOCRAlways(boolean allowRBOCRAlways) {
    this.allowRBOCRAlways = allowRBOCRAlways;
  }

  /** In the OCR mode a rectangle drawn on the page is read; the cursor shows it. */
  public void setOcrMode(boolean ocrMode) {
    this.ocrMode = ocrMode;
    imgTools.setModeOCR(ocrMode);
    imgPnl.setCursor(Cursor.getPredefinedCursor(ocrMode ? Cursor.CROSSHAIR_CURSOR : Cursor.DEFAULT_CURSOR));
  }

  /** Shows the page's name and size in a corner of the image. */
  public void setShowPageInfo(boolean showPageInfo) {
    this.showPageInfo = showPageInfo;
    imgLayer.repaint();
  }

  /** Turns the crop mode on (marking regions to cut out, the crop bar shown) or off. */
  public void setCropMode(boolean on) {
    imgTools.setModeCrop(on);
    cropToolbar.setVisible(on);
    if (on) {
      // Entering crop mode clears earlier regions and runs the crop action with a null event
      // before the layer switches to the crop UI.
      cropUI.reset();
      crop.actionPerformed(null);
      imgLayer.setUI(cropUI);
    } else {
      imgLayer.setUI(viewerUI);
      imgPnl.setCursor(Cursor.getDefaultCursor());
    }
    revalidate();
  }

  public void setAnnotationViewMode(boolean visible) {
    annotationsVisible = visible;
    imgLayer.repaint();
  }

  public void setAnnotationEditMode(boolean edit) {
    annotationEditMode = edit;
    // The canvas is created on demand when editing starts; with no page it stays null and the
    // editor is not touched.
    if (edit && annotationEditor == null) {
      createAnnotationsCanvas();
    }
    if (annotationEditor != null) {
      annotationEditor.setEditMode(edit);
    }
    imgLayer.repaint();
  }

  /** Puts the page's annotations on a canvas of the viewer's size, laid over the image. */
  void createAnnotationsCanvas() {
    if (page == null) {
      return;
    }
    // Width and height are at least 1, since the image panel can still be 0 x 0 before layout.
    annotationsHost = new ExtendedOffscreenCanvas(Math.max(1, imgPnl.getWidth()), Math.max(1, imgPnl.getHeight()), imgPnl);
    annotationEditor = new AnnotationEditor(page, annotationsHost);
    annotationEditor.setEditMode(annotationEditMode);
  }

  /** Opens the brightness and contrast controls by the button (screen rectangle), previewing on the shown image. */
  public void showImageAdjustmentControls(Rectangle rc) {
    // Only pages with a full image can be adjusted; a page shown by its preview returns without a
    // dialog.
    if (page == null || !page.getFullImageExists()) {
      return;
    }
    // The original is kept so each preview starts from it rather than from the last preview, and
    // cancel restores it.
    final BufferedImage original = page.getImage();
    BrightnessContrastAdjustmentDialog dlg = new BrightnessContrastAdjustmentDialog(
        SwingUtilities.getWindowAncestor(this), new BrightnessContrastAdjustmentListener() {
          @Override
          public void previewBrightnessContrastChange(int brightness, int contrast) {
            // Previews only change what is shown; the page itself changes only through
            // adjustBrightnessContarst on apply.
            BufferedImage img = new RescaleOp(contrastFactor(contrast), brightnessOffset(brightness), null).filter(
                Page.toRescalable(original), null);
            imgPnl.setContentProvider(new DefaultImageContentProvider(img));
          }

          @Override
          public void applyBrightnessContrastChange(int brightness, int contrast) {
            batchActionsImpl.adjustBrightnessContarst(Collections.singletonList(page), brightnessOffset(brightness),
                contrastFactor(contrast));
          }

          @Override
          public void cancelled() {
            imgPnl.setContentProvider(new DefaultImageContentProvider(original));
          }
        });
    if (rc != null) {
      dlg.setLocation(rc.x, rc.y + rc.height);
    }
    dlg.setVisible(true);
  }

  /** The rescale offset of a brightness from -100 to 100. */
  static float brightnessOffset(int brightness) {
    // Example: 40 gives 102.0 and -100 gives -255.0, a full swing across the 0 to 255 range.
    return brightness * 255f / 100f;
  }

  /** The rescale factor of a contrast from -100 (flat) to 100 (doubled). */
  static float contrastFactor(int contrast) {
    // Example: 25 gives 1.25; 0 gives 1, leaving pixels as they are.
    return 1f + contrast / 100f;
  }

  // ------------------------------------------------------------------ zones

  public void setZoneEditMode(boolean zoneEditMode) {
    this.zoneEditMode = zoneEditMode;
  }

  /** In the new-zone mode the next rectangle drawn on the page becomes a zone, through the callback. */
  public void setNewZoneMode(boolean newZoneMode) {
    this.newZoneMode = newZoneMode;
    imgPnl.setCursor(Cursor.getPredefinedCursor(newZoneMode ? Cursor.CROSSHAIR_CURSOR : Cursor.DEFAULT_CURSOR));
  }

  public void setZoneAddedCallback(ZoneAddedCallback zoneAddedCallback) {
    this.zoneAddedCallback = zoneAddedCallback;
  }

  public void setPopupCallback(PopupCallback popupCallback) {
    this.popupCallback = popupCallback;
  }

  public void addZones(Collection<? extends Zone> newZones) {
    zones.addAll(newZones);
    imgLayer.repaint();
  }

  public void clearZones() {
    zones.clear();
    selectedZone = null;
    imgLayer.repaint();
  }

  public void setSelectedZone(Zone zone) {
    selectedZone = zone;
    imgLayer.repaint();
  }

  public void addZoneListener(ZoneListener l) {
    zoneListeners.add(ZoneListener.class, l);
  }

  public void addZoneMouseListener(ZoneMouseListener l) {
    zoneListeners.add(ZoneMouseListener.class, l);
  }

  private void selectZone(Zone zone) {
    Zone prev = selectedZone;
    setSelectedZone(zone);
    // Listeners hear only real changes; choosing the same zone again just repaints.
    if (prev != zone) {
      ZoneEvent ev = new ZoneEvent(this, prev, zone);
      for (ZoneListener l : zoneListeners.getListeners(ZoneListener.class)) {
        l.selectionChanged(ev);
      }
    }
  }

  private Zone zoneAt(Point panelPoint) {
    // Searched from last to first, so the zone painted on top wins where zones overlap.
    for (int i = zones.size() - 1; i >= 0; i--) {
      if (imageToPanel(zones.get(i).getRect(getImageWidth(), getImageHeight())).contains(panelPoint)) {
        return zones.get(i);
      }
    }
    return null;
  }

  private void zoneMouseEvent(MouseEvent e) {
    Zone zone = zoneAt(e.getPoint());
    // A press in zone-edit mode selects the zone under it or clears the selection on empty space;
    // new-zone mode turns this off so drawing leaves the selection alone.
    if (e.getID() == MouseEvent.MOUSE_PRESSED && zoneEditMode && !newZoneMode) {
      selectZone(zone);
    }
    // Zone mouse listeners get presses, releases and clicks on a zone, never drags or moves;
    // consuming the event there keeps the popup below from opening.
    if (zone != null && (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED
        || e.getID() == MouseEvent.MOUSE_CLICKED)) {
      for (ZoneMouseListener l : zoneListeners.getListeners(ZoneMouseListener.class)) {
        l.mouseEvent(e, zone);
      }
    }
    if (e.isPopupTrigger() && !e.isConsumed() && popupCallback != null) {
      boolean onPage = new Rectangle(getImageWidth(), getImageHeight()).contains(panelToImage(e.getPoint()));
      JPopupMenu menu = popupCallback.doPopup(e, onPage);
      if (menu != null) {
        menu.show(e.getComponent(), e.getX(), e.getY());
      }
    }
    // Only left-button events in new-zone mode go on to draw a rectangle.
    if (!newZoneMode || !SwingUtilities.isLeftMouseButton(e)) {
      return;
    }
    Point p = panelToImage(e.getPoint());
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      // The press anchors a 0 x 0 rectangle; drags stretch it from that anchor in any direction
      // via setFrameFromDiagonal.
      newZoneRect = new Rectangle(p);
      newZoneStart = p;
    } else if (e.getID() == MouseEvent.MOUSE_DRAGGED && newZoneRect != null) {
      newZoneRect.setFrameFromDiagonal(newZoneStart.x, newZoneStart.y, p.x, p.y);
      imgLayer.repaint();
    } else if (e.getID() == MouseEvent.MOUSE_RELEASED && newZoneRect != null) {
      // The drawn rectangle is cut to the image bounds; one pixel wide or high or less, as from a
      // plain click, it is dropped, though new-zone mode ends either way.
      Rectangle r = newZoneRect.intersection(new Rectangle(getImageWidth(), getImageHeight()));
      newZoneRect = null;
      setNewZoneMode(false);
      if (r.width > 1 && r.height > 1 && zoneAddedCallback != null) {
        Zone drawn = new Zone();
        drawn.setRect(r, getImageWidth(), getImageHeight());
        // The callback may return its own zone or null to refuse; only a returned zone is stored
        // and selected.
        Zone added = zoneAddedCallback.zoneAdded(drawn);
        if (added != null) {
          zones.add(added);
          selectZone(added);
        }
      }
      imgLayer.repaint();
    }
  }

  // ------------------------------------------------------------------ theme

  @Override
  public void applyTheme(GuiTheme theme) {
    setBackground(theme.getContentPanelBackground());
    imgTools.applyTheme(theme);
    cropUI.setHandleColor(theme.getBaseColor());
  }

  /** The image panel, scrolled by the viewer's bars: its image origin moves by the scroll offset. */
  static class ScrollingImagePanel extends ImagePanel {
    private final Point scroll = new Point();

    @Override
    public Point getImageOrigin() {
      Point p = super.getImageOrigin();
      // Example: a base origin of (20, 0) with scroll (300, 100) gives (-280, -100), moving the
      // image up and left.
      p.translate(-scroll.x, -scroll.y);
      return p;
    }

    /** Keeps the scroll offset inside the zoomed content of the given size, and gives it. */
    Point clampScroll(int contentWidth, int contentHeight) {
      // Example: content 1500 wide in a 600 wide panel allows 0 to 900, so 1000 becomes 900;
      // content narrower than the panel gives a negative bound, so the offset becomes 0.
      scroll.x = Math.max(0, Math.min(scroll.x, contentWidth - getWidth()));
      scroll.y = Math.max(0, Math.min(scroll.y, contentHeight - getHeight()));
      return new Point(scroll);
    }

    void scrollTo(int x, int y) {
      // The old origin is read first so the property change carries both values; with no content
      // the offset is stored unclamped.
      Point old = getImageOrigin();
      scroll.setLocation(x, y);
      float zoom = getZoomLevel();
      if (getContentProvider() != null) {
        clampScroll((int) (getContentProvider().getContentWidth() * zoom), (int) (getContentProvider().getContentHeight() * zoom));
      }
      firePropertyChange("imageOrigin", old, getImageOrigin());
      repaint();
    }
  }

  /**
   * The small picture of the page in the corner of the viewer while the zoomed image is larger than
   * the view: the shown part framed, the zoom in per cent; a click there moves the view.
   */
  class ThumbnailNavigator extends JComponent {
    private BufferedImage image;
    private String zoomText = "";
    private Rectangle zoomRect;

    ThumbnailNavigator() {
      addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
          if (image != null) {
            float zoom = imgPnl.getZoomLevel();
            // The click is scaled from thumbnail to zoomed image pixels and centred in the view:
            // click (50, 40) on a 100 x 80 thumbnail of a 1000 x 800 image at zoom 2 scrolls to
            // (1000 - w/2, 800 - h/2).
            int x = (int) (e.getX() * getImageWidth() * zoom / image.getWidth()) - imgPnl.getWidth() / 2;
            int y = (int) (e.getY() * getImageHeight() * zoom / image.getHeight()) - imgPnl.getHeight() / 2;
            imgPnl.scrollTo(x, y);
            updateScrollbars();
          }
        }
      });
    }

    void setImage(BufferedImage image) {
      this.image = image;
      updateLocation();
    }

    void displayZoomPerc(float zoom) {
      zoomText = Math.round(zoom * 100) + "%";
      repaint();
    }

    /** Sits in the lower trailing corner, shown only while the image does not fit the view. */
    void updateLocation() {
      Dimension view = imgPnl.getSize();
      float zoom = imgPnl.getZoomLevel();
      // Shown only when the zoomed image overflows the view in either direction.
      boolean larger = getImageWidth() * zoom > view.width || getImageHeight() * zoom > view.height;
      setVisible(image != null && larger);
      if (image != null) {
        int m = 10;
        // Right-to-left orientation puts it 10 pixels from the left edge instead of the right; it
        // always sits 10 pixels above the bottom.
        int x = getComponentOrientation().isLeftToRight() ? view.width - image.getWidth() - m : m;
        setBounds(x, view.height - image.getHeight() - m, image.getWidth(), image.getHeight());
      }
      updateZoomRect();
    }

    /** Frames the part of the image that the view shows. */
    void updateZoomRect() {
      if (image == null || getImageWidth() == 0 || getImageHeight() == 0) {
        zoomRect = null;
      } else {
        Point o = imgPnl.getImageOrigin();
        float zoom = imgPnl.getZoomLevel();
        // sx and sy map zoomed image pixels onto thumbnail pixels: thumbnail 100 wide, image 1000,
        // zoom 2 gives 0.05, so origin x -400 puts the frame at 20 and a 600 wide view makes it 30
        // wide; intersecting keeps it inside the thumbnail.
        double sx = image.getWidth() / (getImageWidth() * (double) zoom);
        double sy = image.getHeight() / (getImageHeight() * (double) zoom);
        zoomRect = new Rectangle((int) (-o.x * sx), (int) (-o.y * sy), (int) (imgPnl.getWidth() * sx), (int) (imgPnl.getHeight() * sy))
            .intersection(new Rectangle(image.getWidth(), image.getHeight()));
      }
      repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
      if (image == null) {
        return;
      }
      g.drawImage(image, 0, 0, null);
      g.setColor(Color.RED);
      if (zoomRect != null) {
        // Width and height less one keep the frame's right and bottom lines inside the rectangle.
        g.drawRect(zoomRect.x, zoomRect.y, zoomRect.width - 1, zoomRect.height - 1);
      }
      g.setColor(Color.DARK_GRAY);
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
      g.drawString(zoomText, 3, getHeight() - 4);
    }
  }

  /** The layer over the image outside the crop mode: annotations, zones, page info, and their mouse input. */
  class ViewerLayerUI extends AbstractLayerUI<ImagePanel> {
    @Override
    protected void paintLayer(Graphics2D g, JXLayer<? extends ImagePanel> layer) {
      super.paintLayer(g, layer);
      if (annotationsHost != null && annotationsVisible) {
        PCamera camera = annotationsHost.getCamera();
        // The camera is resized to the layer on each paint, since the canvas was sized only once
        // when created.
        camera.setBounds(0, 0, layer.getWidth(), layer.getHeight());
        annotationsHost.render(g);
      }
      for (Zone z : zones) {
        Rectangle r = imageToPanel(z.getRect(getImageWidth(), getImageHeight()));
        Color c = z.getBackColor() != null ? z.getBackColor() : Color.BLUE;
        // Each zone is filled with its back colour at alpha 48 of 255 and then outlined opaque,
        // blue when it has none, with a 3-pixel line for the selected zone.
        g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 48));
        g.fill(r);
        g.setColor(c);
        g.setStroke(new BasicStroke(z == selectedZone ? 3f : 1f));
        g.draw(r);
      }
      // The rectangle being drawn in new-zone mode is shown live as a thin blue outline.
      if (newZoneRect != null) {
        g.setColor(Color.BLUE);
        g.setStroke(new BasicStroke(1f));
        g.draw(imageToPanel(newZoneRect));
      }
      if (showPageInfo && page != null) {
        String info = page.getName() + "  " + getImageWidth() + " x " + getImageHeight();
        g.setColor(new Color(0, 0, 0, 128));
        // The half-transparent backdrop is the text's size plus 10 pixels across and 6 down, so
        // the text sits 5 in from the left and 3 down from the top.
        g.fillRect(0, 0, g.getFontMetrics().stringWidth(info) + 10, g.getFontMetrics().getHeight() + 6);
        g.setColor(Color.WHITE);
        g.drawString(info, 5, g.getFontMetrics().getAscent() + 3);
      }
    }

    @Override
    protected void processMouseEvent(MouseEvent e, JXLayer<? extends ImagePanel> layer) {
      dispatch(e);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e, JXLayer<? extends ImagePanel> layer) {
      dispatch(e);
    }

    private void dispatch(MouseEvent e) {
      if (e.isConsumed()) {
        return;
      }
      // In annotation edit mode every mouse event goes to the annotation canvas in imgPnl
      // coordinates, and zones get none.
      if (annotationsHost != null && annotationEditMode) {
        MouseEvent me = SwingUtilities.convertMouseEvent(e.getComponent(), e, imgPnl);
        PCamera camera = annotationsHost.getCamera();
        camera.getRoot().getDefaultInputManager().processEventFromCamera(me, me.getID(), camera);
        camera.getRoot().processInputs();
        return;
      }
      // Converting to the image panel's coordinates lets zoneMouseEvent use imgPnl's origin
      // through panelToImage and imageToPanel directly.
      zoneMouseEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, imgPnl));
    }
  }
}
