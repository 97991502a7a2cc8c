/*
 * Paints one page thumbnail inside a drop-shadow border, with a hover tint and zoom glyph, a lock
 * for encrypted electronic documents and a review-status icon, and loads the thumbnail away from
 * the event thread. paint() looks the page up in a shared LRU cache; on a miss it calls
 * schedule(), which queues a task on a shared daemon Timer. That task checks that the viewer is
 * still visible in its viewport, renders annotations onto the image if needed, stores it in the
 * cache and posts revalidate and repaint to the EDT, so the next paint finds it. Cache entries are
 * valid only for the same size and the same image and annotation versions, and the whole cache is
 * dropped when the thumbnail size changes. The timer, the pending-task map, the cache and the
 * themed icons are static and shared by every viewer.
 */
package scanclient.gui.viewer;

import com.miriria.tc.model.object.ImagePaintSource;
import com.jidesoft.tooltip.BalloonTip;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;

import scanclient.gui.ImagesDisplayCallback;
import scanclient.gui.annotations.PageAnnotationRenderer;
import scanclient.gui.review.ReviewGUIUtils;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemeManager;
import scanclient.model.Page;
import scanclient.model.PageEDoc;
import scanclient.util.ColorUtils;
import scanclient.util.Holder;
import scanclient.util.ImageUtils;

import daltetec.gui.utils.DropShadowBorderEx;
import daltetec.gui.utils.SwingUtils;

public class AsyncPageViewer extends JComponent {

	// Masked string constants, unmasked once at class load.
	private static final String[] STRINGS;

	static {
		// Four slots are reserved; each unmaskSegments call fills slots from the running count and
		// returns the next free index, so these calls must keep their order for the STRINGS
		// indexes used below to stay the same.
		String[] decoded = new String[4];
		int count = 0;
		count = unmaskSegments("", '\u001d', 111, new int[] {249, 222, 94, 145, 40, 245, 251}, decoded, count);
		count = unmaskSegments("", '\u0018', 103, new int[] {249, 222, 94, 145, 40, 245, 251}, decoded, count);
		STRINGS = decoded;
	}

	/**
	 * STRINGS must already be filled here; Java runs static initializers in textual order, so the
	 * block above runs first.
	 */
	private static final Logger logger = Logger.getLogger(STRINGS[1]);
	private Page page;
	/**
	 * Computed from page geometry by calculateSize; paintedImageSize is measured from the fetched
	 * image, wins in getPreferredSize and is reset to null whenever prefSize changes.
	 */
	private Dimension prefSize;
	private Dimension paintedImageSize;
	/**
	 * Padding on every side for the image offset and the shadow; each preferred dimension gets
	 * 2*borderWidth added, e.g. 5 adds 10.
	 */
	private int borderWidth = 5;
	/**
	 * Daemon timer (second argument true) that runs every fetch task; schedule and cancelAll
	 * replace it once it has been cancelled.
	 */
	private static Timer timer = new Timer(STRINGS[0], true);
	/**
	 * Serializes fetches across all viewers; cancelAll also takes it, so its second cancel waits
	 * until no fetch is inside its block.
	 */
	private static final Object timerSync = new Object();
	private boolean imageSizeAvailable = false;
	/**
	 * Target length of the longer thumbnail side, or of the height while page dimensions are
	 * unknown; also the size that cache entries must match.
	 */
	private int size;
	// flag for drawing annotations (defaults to true).
	private boolean drawAnnotations = true;
	/**
	 * At most one pending task per viewer, keyed by the viewer itself; clearing the map does not
	 * cancel those tasks, it only drops their entries.
	 */
	private static Map<AsyncPageViewer, TimerTask> scheduledTasks = Collections.synchronizedMap(new HashMap());
	/**
	 * Cache capacity, recomputed from the screen size by checkThumbCache whenever size differs
	 * from cacheSizeForThumbSize; the -1 forces the first computation.
	 */
	private static int cacheSize = 10;
	private static int cacheSizeForThumbSize = -1;
	// Map from Page to ThumbVerHolder
	private static Map<Page, Page.ThumbVerHolder> thumbsCache = null;
	private ImagesDisplayCallback imageDisplayListener;
	private boolean mouseOver;
	private Rectangle zoomAreaRect = null;
	private static BufferedImage zoomImg;
    public static Color CLR_BACKGDOUND_ITEM_HOVER = new Color(128, 128, 128, 50);

	static {


		// A theme change reloads the zoom glyph and drops the cached lock icon; the direct call
		// below sets them up for the current theme.
		ThemeManager.getInstance().addThemeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                applyTheme();
            }
        });

		applyTheme();

			// Cache: simple LRU cache, valid only as long as the thumb size remains unchanged
		thumbsCache = new LinkedHashMap<Page, Page.ThumbVerHolder>(cacheSize+1, .75F, true) {
			private static final long serialVersionUID = 1L;	// supress eclipse warning
		    // The map was built in access order (third argument true), so get moves an entry to
		    // the end and removing the eldest after a put drops the least recently used entry;
		    // cacheSize is read on every put, and checkThumbCache clears the map whenever it
		    // changes cacheSize.
		    public boolean removeEldestEntry(Map.Entry eldest) {
		       return size() > cacheSize;
		    }
		};

		// synchronize
		thumbsCache = Collections.synchronizedMap(thumbsCache);

		// Lower the priority of the Timer thread.

		timer.schedule(new TimerTask() {

                private static final String priorityErrorPrefix;

                static {
                priorityErrorPrefix = unmask("", 19, new int[] {21, 43, 223, 199, 37, 149, 8});
            }

		    public void run() {
		    	// This task runs on the timer thread itself, so lowering the priority by 2 affects
		    	// the thread that runs every fetch; setPriority throws IllegalArgumentException
		    	// outside the allowed range, and that is only printed.
		    	try	{	Thread.currentThread().setPriority(Thread.currentThread().getPriority()-2);	}
		    	catch (Exception x) { System.err.println(priorityErrorPrefix+ x.getMessage());};
		    }
		}, 0);	// immediately;

			// Clear the map of pending tasks periodically
		timer.schedule(new TimerTask() {
                private static final String clearMessage;

                static {
                clearMessage = unmask("", 77, new int[] {195, 130, 56, 217, 75, 198, 80});
            }

		    public void run() {
		    	// Runs every 160000 ms.
		    	scheduledTasks.clear();
		    	logger.debug(clearMessage);
		    }
		}, 0, 160000L);
	}

	// Each blob holds segments: the first has the given length, every following one is prefixed by its length.
	private static int unmaskSegments(String blob, int firstLength, int key, int[] mask, String[] target, int count) {
		// Returns the index after the last segment written, and target must have room for every
		// segment; e.g. a 7-char blob with firstLength 2 whose char at position 2 is 4 gives a
		// second segment at positions 3 to 6, then pos reaches 7 and count has grown by 2.
		int length = firstLength;
		int pos = 0;
		while (true) {
			target[count++] = unmask(blob.substring(pos, pos + length), key, mask);
			pos += length;
			if (pos >= blob.length()) {
				return count;
			}
			length = blob.charAt(pos);
			pos++;
		}
	}

	/**
	 * Each char is XORed with key ^ mask[i % 7], so mask needs at least seven entries and index 8
	 * uses mask[1]; applying it twice gives back the input; the result is interned.
	 */
	private static String unmask(String masked, int key, int[] mask) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
		}
		return new String(chars).intern();
	}

	/**
	 * Loads the resource named by STRINGS[2] relative to SingleDocViewer and colorizes it for the
	 * theme; nulling encryptedIcon makes getEncryptedIcon rebuild the lock in the new colors. On
	 * IOException, zoomImg keeps its earlier value and encryptedIcon is not reset.
	 */
	static void applyTheme() {
		try {
			GuiTheme theme = ThemeManager.getInstance().getCurrentTheme();
			zoomImg = ImageUtils.toCompatibleImage(ImageIO.read(SingleDocViewer.class.getResource(STRINGS[2])));
			if (theme != null) {
				zoomImg = theme.colorizeImage(zoomImg, 1.0F);
			}
			encryptedIcon = null;
		} catch (IOException ex) {
			java.util.logging.Logger.getLogger(AsyncPageViewer.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * The size is worked out before any listener is added; the mouse handling only shows and hides
	 * the review-status tip.
	 */
	public AsyncPageViewer(Page p, int size, boolean drawAnnotations) {
		page = p;
		this.size = size;
		this.drawAnnotations = drawAnnotations;
		calculateSize();

		MouseInputAdapter mouseInputListener = new MouseInputAdapter() {
			@Override
			public void mouseExited(MouseEvent e) {
				hideReviewStatusTip();
			}

			@Override
			public void mouseMoved(MouseEvent e) {

				// Recomputed on every move because the page's status icon can appear or change.
				Rectangle statusIndRect = getReviewStatusIndicatorRect();
				if (statusIndRect == null) {
					return;
				}
				// The hit test uses the ellipse inside the icon rectangle, so its corners do not
				// open the tip.
				Ellipse2D.Float ellipse = new Ellipse2D.Float(statusIndRect.x, statusIndRect.y, statusIndRect.width, statusIndRect.height);
				if (!ellipse.contains(e.getPoint())) {
					hideReviewStatusTip();
					return;
				}

				// A tip already showing is kept rather than rebuilt on every move.
				if (statusTip != null) {
					return;
				}

				showReviewStatusTip(statusIndRect);
			}
		};

		this.addMouseListener(mouseInputListener);
		this.addMouseMotionListener(mouseInputListener);

	}

    private void hideReviewStatusTip() {
        if (statusTip == null) {
            return;
        }
        statusTip.hide();
        statusTip = null;
    }

    private void showReviewStatusTip(Rectangle statusIndRect) {
        BalloonTip t = ReviewGUIUtils.getTipForNode(page, this);
        if (t == null) {
            return;
        }
        this.statusTip = t;
        // Places the tip to the left of the indicator and one tip height below its top.
        statusTip.show(this, statusIndRect.x - statusTip.getPreferredSize().width, statusIndRect.y + statusTip.getPreferredSize().height);
    }

	/**
	 * The whole shared cache is cleared because cache entries record size and versions but not
	 * whether annotations were drawn.
	 */
	public void setDrawAnnotations(boolean drawAnnotations) {
		if (drawAnnotations != this.drawAnnotations) {
			this.drawAnnotations = drawAnnotations;
			clearThumbCache();
			repaint();
		}
	}

	public boolean isDrawingAnnotations() {
		return drawAnnotations;
	}

	public static void clearThumbCache() {
		if (thumbsCache != null) {
			thumbsCache.clear();
		}
	}

	public void resetSize() {
		calculateSize();
	}

	/**
	 * Known 2000x1000 at size 200 gives w 200, h 200*1000/2000 = 100 and a preferred size of
	 * 210x110; portrait 1000x1400 at size 140 gives h 140, w 100. With unknown size, height is
	 * size and width comes from the cached thumbnail's aspect ratio or size/1.4, e.g. 140 gives
	 * 100. Integer division truncates.
	 */
	private void calculateSize() {
		int pageW = page.getImageWidth();
		int pageH = page.getImageHeight();

		imageSizeAvailable = (pageW != -1);

		int w;
		int h;

		if (!imageSizeAvailable) {
			h = size;
			// getFromCache may evict a stale entry or clear the whole cache through
			// checkThumbCache.
			BufferedImage thumbImage = getFromCache(page, size);
			if ( thumbImage != null ) {
				double ratio = (double) thumbImage.getHeight() / (double) thumbImage.getWidth();
				w = (int)(size / ratio);
			}
			else {
				w = (int)(size / 1.4);
			}
		}
		else {
			if (pageW > pageH) {
				w = size;
				h = w * pageH / pageW;
			}
			else {
				h = size;
				w = h * pageW / pageH;
			}
		}

		Dimension prefSize = new Dimension(w + 2*borderWidth, h + 2*borderWidth);
		// paint calls this method, so returning early on an unchanged size avoids a revalidate on
		// every paint.
		if (this.prefSize != null && this.prefSize.equals(prefSize)) {
			return;
		}
		this.prefSize = prefSize;
		this.paintedImageSize = null;
		revalidate();
	}

	Border border = null;

	long lastRepaint = 0;

    private static Icon encryptedIcon;

	@Override
    public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		notifyImageDisplayListener(page);

		if (imageSizeAvailable) {
			// pass.
		}
		else if (page.getImageWidth() != -1) {
			calculateSize();
		}
		else {
			// The task's repaint brings paint back, and calculateSize runs once the width is
			// known. If the cache also misses below, schedule(0) replaces this 25 ms task, since
			// schedule keeps only one pending task per viewer.
			schedule(25); // will repaint later by itself
		}

			// Fetch image !
		BufferedImage thumbImage = getFromCache(page, size);
		if (thumbImage == null) {
			schedule(0);	// fetch later, urgency
		}
		else {
			// Drawn unscaled at the border offset, so the image's own size sets the painted area.
			g2.drawImage(thumbImage, null, borderWidth, borderWidth);	// draw inside the borders.
		}

		// border with shadow
		int shadowSize = borderWidth;
		if (border == null) {
			border = new DropShadowBorderEx(new Color(240, 240, 240), shadowSize, .8f, 20, true, true, true, true);
		}
		border.paintBorder(this, g2, 0, 0, this.getWidth()-1, this.getHeight()-1);

        // Hover decoration only for pages that are not electronic documents; zoomAreaRect is
        // recorded here for isOverZoomArea. If margin is 5 with a 16x16 glyph in a 210x110 viewer,
        // left-to-right gives x 189, y 89, and right-to-left puts it bottom-left.
        if (mouseOver && !page.isEDoc()) {

			int W = getWidth();
			int H = getHeight();
			int margin = SwingUtils.adjustForScreenResolution(5);

			int x;
			int y;
			if (this.getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT) {
				x = W - zoomImg.getWidth() - margin;
				y = H - zoomImg.getHeight() - margin;
				zoomAreaRect = new Rectangle(x, y, zoomImg.getWidth(), zoomImg.getHeight());
			} else {
				x = margin;
				y = H - zoomImg.getHeight() - margin;
				zoomAreaRect = new Rectangle(x, y, zoomImg.getWidth(), zoomImg.getHeight());
			}
			g2.setColor(CLR_BACKGDOUND_ITEM_HOVER);
			g2.fillRect(0, 0, this.getWidth()-1, this.getHeight()-1);
			g2.drawImage(zoomImg, x, y, null);
		}

        // The lock goes bottom-right whatever the orientation.
        if (page instanceof PageEDoc) {
            PageEDoc eDoc = (PageEDoc) page;
            if (eDoc.isEncrypted()) {
                Rectangle encryptedIndicatorRect = getEncryptedIndicatorRect();
                getEncryptedIcon().paintIcon(this, g, encryptedIndicatorRect.x, encryptedIndicatorRect.y);
            }
        }

        // These early returns come last, so skipping the status icon skips nothing else.
        Icon pvStatusIcon = ReviewGUIUtils.getPVStatusIconForNode(page);
        if (pvStatusIcon == null) {
            return;
        }
        Rectangle statusIndRect = getReviewStatusIndicatorRect();
        if (statusIndRect == null) {
            return;
        }
        pvStatusIcon.paintIcon(this, g, statusIndRect.x, statusIndRect.y);
    }

    private BalloonTip statusTip;

    /**
     * Top-right for left-to-right, top-left otherwise, inset by 5 pixels; null when the page has
     * no status icon, which mouseMoved treats as nothing to show.
     */
    private Rectangle getReviewStatusIndicatorRect() {
        Icon statusIcon = ReviewGUIUtils.getPVStatusIconForNode(page);

        if (statusIcon == null) {
            return null;
        }

        int W = getWidth();
        int H = getHeight();
        int x;
        int y;

        if (this.getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT) {
            x = W - statusIcon.getIconWidth() - 5;
            y = 5;

        } else {
            x = 5;
            y = 5;
        }

        return new Rectangle(x, y, statusIcon.getIconWidth(), statusIcon.getIconHeight());
    }

    private Rectangle getEncryptedIndicatorRect() {
        Icon eIcon = getEncryptedIcon();
        if (eIcon == null) {
            return null;
        }
        int W = getWidth();
        int H = getHeight();
        int margin = 5;
        int x;
        int y;

        x = W - eIcon.getIconWidth() - margin;
        y = H - eIcon.getIconHeight() - margin;

        return new Rectangle(x, y, eIcon.getIconWidth(), eIcon.getIconHeight());
    }

    /**
     * Built lazily as an 18x18 lock in the theme base color set to luma 100; shared by all viewers
     * until applyTheme nulls it.
     */
    private Icon getEncryptedIcon() {
        if (encryptedIcon == null) {
            Lock icon = new Lock(18, 18);
            GuiTheme t = ThemeManager.getInstance().getCurrentTheme();
            icon.setColor(ColorUtils.setLuma(t.getBaseColor(), 100));
            encryptedIcon = icon;
        }
        return encryptedIcon;
    }

	public void setHovering(boolean mouseIn) {
		mouseOver = mouseIn;
		// paintImmediately makes the hover change show at once instead of waiting for a coalesced
		// repaint.
		paintImmediately(0, 0, getWidth(), getHeight());
	}

    public boolean isHovering() {
        return mouseOver;
    }

	/**
	 * The point is in this viewer's coordinates; false until a hovered paint has set zoomAreaRect.
	 */
	public boolean isOverZoomArea(Point pointInPageViewer) {
		if (!mouseOver) {
			return false;
		}
		if (zoomAreaRect == null) {
			return false;
		}

		return zoomAreaRect.contains(pointInPageViewer);
	}

	public Rectangle getZoomArea() {
		return zoomAreaRect;
	}

	@Override
	public Dimension getPreferredSize() {
		// Minimum and maximum return this value too, so layouts keep the viewer at one fixed size.
		if (this.paintedImageSize != null) {
			return this.paintedImageSize;
		}
		return prefSize;
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	/**
	 * First viewport ancestor found; once set it is never looked up again.
	 */
	JViewport saveVP = null;

	/**
	 * Called from the timer thread, so Swing state is read on the EDT while this thread waits. The
	 * bounds are converted into the viewport's view coordinates and tested against its visible
	 * rectangle; with no viewport ancestor the result is false and nothing is fetched.
	 */
	private boolean stillInView() {
		final Holder result = new Holder(Boolean.valueOf(false));
		SwingUtils.runOnEdtAndWait(new Runnable() {
			public void run() {
				if (saveVP == null) {
					saveVP = (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, AsyncPageViewer.this);
				}
				if (saveVP == null) {
					result.set(false);
					return;
				}
				Rectangle viewingRectOfScrollPane = saveVP.getViewRect();
				Rectangle ptb = getBounds();
				Rectangle ptbInRefToVP = SwingUtilities.convertRectangle(AsyncPageViewer.this, ptb, saveVP.getView());
				result.set(ptbInRefToVP.intersects(viewingRectOfScrollPane));
			}
		});
		return ((Boolean) result.get()).booleanValue();
	}

	/**
	 * Cancels any pending task for this viewer before adding the new one, so repeated paints
	 * collapse into a single fetch; if scheduling throws IllegalStateException, a new timer is
	 * created and used.
	 */
	private void schedule(long delay) {
		TimerTask timerter = new TimerTask() {
			private static final String errorMessage;

			static {
				errorMessage = unmask("", 241, new int[] {140, 32, 232, 216, 108, 213, 79});
			}

		    @Override
            public void run() {
				scheduledTasks.remove(AsyncPageViewer.this);
				try {

					// don't waste CPU if the page is not in any view
					if (!stillInView()) {
						return;
					}

		    		// add annotations; adjust size according to actual image width/height.
			    	synchronized (timerSync) {
		    			// The cache is checked again under the lock because another task may have
		    			// filled it while this one waited; localSize keeps the check, the fetch
		    			// and the stored entry on one size.
		    			int localSize = size;	// size may change concurrently
		    			if (getFromCache(page, localSize) == null) {
		    	    		Page.ThumbVerHolder vh = page.getThumbnailAndVersion(localSize);
		    	    		BufferedImage thumbImage = vh.image;
		    	    		if (drawAnnotations && page.hasAnnotations()) {
		    	    			// Annotations are drawn onto the image returned by copyImage
		    	    			// rather than onto vh.image directly.
		    	    			thumbImage = ImageUtils.copyImage(thumbImage);
		    	    			PageAnnotationRenderer renderer = new PageAnnotationRenderer(page);
		    	    			renderer.render(thumbImage.createGraphics(), 0, 0, thumbImage.getWidth(), thumbImage.getHeight());
		    	    		}
		    	    		// The holder's size and version fields are what getFromCache later
		    	    		// compares.
		    	    		vh.image = thumbImage;
		    	    		thumbsCache.put(page, vh);
		    	    		if (thumbImage != null) {
			    	    		paintedImageSize = new Dimension(thumbImage.getWidth() + 2*borderWidth, thumbImage.getHeight() + 2*borderWidth);
		    	    		}
		    	    		// Layout and painting are posted to the EDT, as this runs on the timer
		    	    		// thread.
		    	    		SwingUtilities.invokeLater(new Runnable() {
		    	    		    @Override
                            public void run() {
		    	    		    	revalidate();	// image may have larger dimension,
		    	    				repaint();
		    	    		    }
		    	    		});
		    	    	}
			    	}
				}
				catch (Exception x) {
					// An exception escaping a TimerTask would cancel the whole java.util.Timer, so
					// it is logged here instead.
					logger.error(errorMessage, x);
				}
		    }
		};

		synchronized(getClass()) {
			try {
				TimerTask f = scheduledTasks.remove(this);
				if (f != null) {
					f.cancel();
				}
				scheduledTasks.put(this, timerter);
				timer.schedule(timerter, delay);
			} catch (IllegalStateException ise) {
				// Timer may have been cancelled. Create a new one then.
				timer = new Timer(STRINGS[0], true);
				timer.schedule(timerter, delay);
			}
		}
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Cached thumbnails of the old size fail the size check and are fetched again on the next
	 * paint.
	 */
	public void setSize(int size) {
		this.size = size;
		calculateSize();
		repaint();
	}

	/**
	 * Cancelling discards every task still queued; the second cancel under timerSync waits for a
	 * running fetch to leave its block. The new timer does not get the priority-lowering or
	 * periodic-clear tasks of the first one.
	 */
	public static void cancelAll() {
		timer.cancel();
		scheduledTasks.clear();
		synchronized(timerSync) {
			timer.cancel();
		}
		timer = new Timer(STRINGS[0], true);
	}

	void setImageDisplayListener(ImagesDisplayCallback imageDisplayListener2) {
		this.imageDisplayListener = imageDisplayListener2;
	}

	private void notifyImageDisplayListener(Page p) {
		if ( imageDisplayListener == null ) {
			return;
		}
		if ( p instanceof PageEDoc )
			return;
		// Electronic-document pages are never reported.
		imageDisplayListener.thumbPaint(p, ImagePaintSource.BATCH_OVERVIEW);
	}

	private void checkThumbCache() {
		// With a 1920x1080 screen and size 150: 150/1.5 = 100, 1920/100 = 19 columns, 1080/150 = 7
		// rows, 19*7*2 = 266 entries.
		if ( cacheSizeForThumbSize != size ) {
			Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
			cacheSize = (ss.width/(int)((float)size/1.5)) // about 2/3 longer than wide
				* (ss.height/size) // no of pages we can see at one
				* 2  // what we come from to what we go to
				;
			logger.debug(String.format(STRINGS[3], cacheSize));
			cacheSizeForThumbSize = size;
			clearThumbCache();
		}
	}

	// makesure thumbnail has correct size and image is current.
	private BufferedImage getFromCache(Page p, int size) {
		// An entry counts only if size, image version and annotation version all match; a stale
		// one is removed and null is returned, and paint then schedules a new fetch.
		checkThumbCache();

    	Page.ThumbVerHolder vh = thumbsCache.get(p);
    	if (vh == null) {
    		return null;
    	}
    	else if (vh.size != size || p.getImageVersion() != vh.version || p.getAnnotVersion() != vh.annotVersion) {
    		thumbsCache.remove(p);
    		return null;
    	}
    	else {
    		return vh.image;
    	}

	}

}
