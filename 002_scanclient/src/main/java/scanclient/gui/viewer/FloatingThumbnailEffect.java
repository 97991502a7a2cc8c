/*
 * Animates a floating copy of a page image from a source rectangle to a target area on the screen,
 * beside or above/below a rectangle that is kept clear. setTime maps a fraction from 0 to 1 onto
 * the position, size and, where available, opacity of a lazily created FloatingThumbnail window.
 * start and terminate build animators on this object that head toward 1 and 0. terminate either
 * disposes the window at once or first plays the reverse animation. The pre-scaled image is
 * rebuilt when the page reports a change, and for binary pages a blurred copy is made on a
 * background thread and swapped in on the event dispatch thread.
 */
package scanclient.gui.viewer;

import com.miriria.tc.model.object.ImageColorMode;

import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

import scanclient.gui.annotations.PageAnnotationRenderer;
import scanclient.model.Page;
import scanclient.util.ImageUtils;

public class FloatingThumbnailEffect implements PropertyChangeListener {

	/**
	 * Found by reflection in the static block and invoked statically with the window and an
	 * opacity. It stays null when the lookup fails, and setTime then skips fading.
	 */
	private static Method setWindowOpacityMethod;
	private static float ALPHA_LOW;
	private static float ALPHA_HIGH;
	private Rectangle sourceRect;
	private Rectangle clearRect;
	private Rectangle finalRect;
	private Page page;
	/**
	 * Version of the page image that finalImage was built from. getThumbnailWindow compares it
	 * with the page's current version.
	 */
	private int imageVersion = -1;
	/**
	 * The page image scaled to the size of the final rectangle, with annotations drawn on top when
	 * drawAnnotations is set.
	 */
	private BufferedImage finalImage;
	/**
	 * Page image dimensions captured at construction. Every scale and ratio below uses them, not
	 * the size of later images.
	 */
	private int imageWidth;
	private int imageHeight;
	private GraphicsDevice screen;
	private final boolean drawAnnotations;
	private float time;
	/**
	 * Gap in pixels kept between the clear rectangle and the target area.
	 */
	private static final int HORIZONTAL_CLEARANCE = 8;
	private static final int VERTICAL_CLEARANCE = 8;
	private Animator timer;

	public FloatingThumbnailEffect(Page page, Rectangle sourceRect, Rectangle clearRect, GraphicsDevice screen, boolean drawAnnotations) {
		this.page = page;
		this.sourceRect = sourceRect;
		this.clearRect = clearRect;
		this.screen = screen;
		this.drawAnnotations = drawAnnotations;

		// Lets propertyChange rebuild the image. unregisterFromPage removes this listener once the
		// window is disposed.
		page.addHierarchyPropertyChangeListener(this);

		imageVersion = page.getImageVersion();
		BufferedImage compatibleImage = page.getCompatibleImage();
		// The dimensions must be set before createFinalImage, because it calls getFinalRectangle,
		// which reads them and caches finalRect.
		imageWidth = compatibleImage.getWidth();
		imageHeight = compatibleImage.getHeight();
		finalImage = createFinalImage(compatibleImage);
	}

	private void updateFinalImage(BufferedImage image) {
		finalImage = image;
		// If no window exists yet, the one created later picks up finalImage when it is
		// constructed.
		if (thumbnailWindow != null) {
			thumbnailWindow.setImage(finalImage);
			thumbnailWindow.repaint();
		}
	}

	private BufferedImage createFinalImage(BufferedImage image) {
		BufferedImage createCompatibleImage = screen.getDefaultConfiguration().createCompatibleImage(getFinalRectangle().width, getFinalRectangle().height);
		Graphics2D g2 = (Graphics2D) createCompatibleImage.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Scale large images down through an intermediate thumbnail
		if (createCompatibleImage.getWidth(null) < image.getWidth() / 2) {
			// For example, a final width of 400 against a 1200-pixel-wide image gives 400 < 600,
			// so this intermediate-thumbnail path is taken.
			BufferedImage createThumbnail2 = ImageUtils.createThumbnail2(image, createCompatibleImage.getWidth(null));
			g2.drawImage(createThumbnail2, 0, 0, null);
		} else {
			g2.drawImage(image, 0, 0, createCompatibleImage.getWidth(null), createCompatibleImage.getHeight(null), null);
		}
		if (drawAnnotations) {
			// Annotations are scaled from original-image coordinates, for example 400 / 1200 ≈
			// 0.33.
			double scale = (double) createCompatibleImage.getWidth(null) / imageWidth;
			new PageAnnotationRenderer(page).render(g2, 0, 0, scale);
		}

		return createCompatibleImage;
	}

	public float getTime() {
		return time;
	}

	/**
	 * Interpolates linearly. With source x = 100, final x = 500 and time 0.5, x = 300. With a
	 * source width of 120, a final width of 600 and imageWidth = 1200, the scale goes from 0.1 to
	 * 0.5, so at 0.5 it is 0.3 and the width is 360. The height always follows the image's aspect
	 * ratio, not the heights of the two rectangles.
	 */
	public void setTime(float time) {
		double startX = sourceRect.x;
		double startY = sourceRect.y;
		double endX = getFinalRectangle().x;
		double endY = getFinalRectangle().y;
		double startScale = (float) sourceRect.width / imageWidth;
		double endScale = (float) getFinalRectangle().width / imageWidth;

		int x = (int) Math.round(startX + (endX - startX) * time);
		int y = (int) Math.round(startY + (endY - startY) * time);
		double scale = startScale + (endScale - startScale) * time;
		int width = (int) Math.round(scale * imageWidth);
		int height = (int) Math.round(scale * imageHeight);

		try {
			if (setWindowOpacityMethod != null) {
				// Opacity runs from ALPHA_LOW at time 0 to ALPHA_HIGH at time 1. Any exception
				// from the reflective call is swallowed, so the window still moves without fading.
				setWindowOpacityMethod.invoke(null, getThumbnailWindow(), ALPHA_LOW + (ALPHA_HIGH - ALPHA_LOW) * time);
			}
		} catch (Exception e) {
		}

		// The first call creates the window through getThumbnailWindow.
		getThumbnailWindow().setBounds(x, y, width, height);
		this.time = time;
	}

	/**
	 * Cached in finalRect until start clears it. The result is measured against the usable screen
	 * area from getScreen.
	 */
	public Rectangle getFinalRectangle() {
		if (finalRect != null) {
			return finalRect;
		}
		Rectangle screen = getScreen();

		// For example, a screen at x 0 that is 1920 wide and a clear rectangle at x 600 that is
		// 300 wide give width1 = 592 and width2 = 1012, so r1 becomes the strip to the right,
		// starting at 908.
		int width1 = Math.abs(clearRect.x - HORIZONTAL_CLEARANCE - screen.x);
		int width2 = Math.abs(clearRect.x + clearRect.width + HORIZONTAL_CLEARANCE - (screen.x + screen.width));
		Rectangle r1 = new Rectangle();
		if (width1 > width2) {
			r1.x = screen.x;
			r1.y = screen.y;
			r1.width = width1;
			r1.height = screen.height;
		} else {
			r1.x = clearRect.x + clearRect.width + HORIZONTAL_CLEARANCE;
			r1.y = screen.y;
			r1.width = width2;
			r1.height = screen.height;
		}
		int height1 = Math.abs(clearRect.y - VERTICAL_CLEARANCE - screen.y);
		int height2 = Math.abs(clearRect.y + clearRect.height + VERTICAL_CLEARANCE - (screen.y + screen.height));
		Rectangle r2 = new Rectangle();
		if (height1 > height2) {
			r2.y = screen.y;
			r2.x = screen.x;
			r2.width = screen.width;
			r2.height = height1;
		} else {
			r2.y = clearRect.y + clearRect.height + VERTICAL_CLEARANCE;
			r2.x = screen.x;
			r2.width = screen.width;
			r2.height = height2;
		}

		float pageRatio = getPageRatio();
		// Each ratio is height over width, so a tall strip has a ratio above 1. The strip whose
		// ratio is nearer the page's ratio is chosen.
		float r1Ratio = (float) r1.height / r1.width;
		float r2Ratio = (float) r2.height / r2.width;
		
		int finalWidth = 0;
		int finalHeight = 0;
		int finalX = 0;
		int finalY = 0;

		// Place the image beside or above/below the clear area, whichever fits the page ratio better
		if (Math.abs(r1Ratio - pageRatio) <= Math.abs(r2Ratio - pageRatio)) {
			int newWidth = r1.width;
			// Fits to the strip's height first, then clamps to its width. The same factor is
			// computed a second time for the height. With a 1012 × 1040 strip and a 1200 × 1600
			// image, the factor is 0.65, which gives 780 × 1040 because 780 ≤ 1012.
			float factor = (float) r1.height / imageHeight;
			if (factor * imageWidth > newWidth) {
				factor = (float) newWidth / imageWidth;
			}
			factor = factor * imageWidth;
			finalWidth = Math.round(factor);
			factor = (float) r1.height / imageHeight;
			if (factor * imageWidth > newWidth) {
				factor = (float) newWidth / imageWidth;
			}
			factor = factor * imageHeight;
			finalHeight = Math.round(factor);

			if (width1 > width2) {
				// On the left side the rectangle ends one clearance gap before the clear
				// rectangle. Either way it is centred vertically on the screen.
				finalX = clearRect.x - HORIZONTAL_CLEARANCE - finalWidth;
			} else {
				finalX = clearRect.x + clearRect.width + HORIZONTAL_CLEARANCE;
			}
			finalY = screen.y + (screen.height - finalHeight) / 2;
		} else {

			int newWidth = r2.width;
			int newHeight = r2.height;
			// Here the width is fitted first and then clamped to the strip's height, and the
			// result is centred horizontally.
			float factor = (float) newWidth / imageWidth;
			if (factor * imageHeight > newHeight) {
				factor = (float) newHeight / imageHeight;
			}
			factor = factor * imageWidth;

			finalWidth = Math.round(factor);

			factor = (float) newWidth / imageWidth;
			if (factor * imageHeight > newHeight) {
				factor = (float) newHeight / imageHeight;
			}

			factor = factor * imageHeight;
			finalHeight = Math.round(factor);

			if (height1 > height2) {
				finalY = clearRect.y - VERTICAL_CLEARANCE - finalHeight;
			} else {
				finalY = clearRect.y + clearRect.height + VERTICAL_CLEARANCE;
			}
			finalX = screen.x + (screen.width - finalWidth) / 2;
		}

		finalRect = new Rectangle(finalX, finalY, finalWidth, finalHeight);
		return finalRect;

	}
	private boolean zoomingIn = false;
	private FloatingThumbnail thumbnailWindow;

	/**
	 * Create a new animator that moves the floating image from the source thumbnail to the area that clears the mouse.
	 */
	public void start() {
		// Forces the target rectangle to be recomputed on its next use.
		finalRect = null;

		blurIfNeeded();

		// A 200 ms animator moves a property of this object, named by lookupStrings[1], toward
		// 1.0.
		timer = PropertySetter.createAnimator(200, this, lookupStrings[1], new Float[]{1.0f});

		timer.addTarget(new TimingTarget() {

			public void timingEvent(float fraction) {
			}

			public void begin() {
				getThumbnailWindow().setVisible(true);

				getThumbnailWindow().addMouseMotionListener(new MouseMotionAdapter() {

					public void mouseMoved(MouseEvent e) {
						// The event gives screen coordinates, so clearRect must be given in screen
						// coordinates.
						if (!clearRect.contains(e.getLocationOnScreen())) {
							terminate();
						}
					}
				});
			}

			public void end() {
			}

			public void repeat() {
			}
		});

		// Timing events arrive every 20 ms.
		timer.setResolution(20);
		// Lets terminate start the reverse animation only once. Later calls do nothing until start
		// runs again.
		zoomingIn = true;
		timer.start();
	}

	public void terminate() {
		// When the window was never shown, it is disposed without animating. getThumbnailWindow
		// creates a window here if none exists.
		if (!getThumbnailWindow().isVisible()) {
			getThumbnailWindow().setVisible(false);
			getThumbnailWindow().dispose();
			unregisterFromPage();
		} else if (timer != null && zoomingIn) {
			timer.stop();
			// The reverse animation takes 300 ms toward 0. The window is disposed and unregistered
			// only when it ends.
			timer = PropertySetter.createAnimator(300, this, lookupStrings[1], new Float[]{0.0f});

			timer.addTarget(new TimingTarget() {

				public void timingEvent(float fraction) {
				}

				public void begin() {
				}

				public void end() {
					getThumbnailWindow().setVisible(false);
					getThumbnailWindow().dispose();
					unregisterFromPage();
				}

				public void repeat() {
				}
			});

			timer.setResolution(20);
			zoomingIn = false;
			timer.start();
		}
	}

	/**
	 * Synchronized with propertyChange. The window is assigned before updateFinalImage runs, so a
	 * rebuilt image is pushed into it when the page image changed after construction.
	 */
	public synchronized FloatingThumbnail getThumbnailWindow() {
		if (thumbnailWindow != null) {
			return thumbnailWindow;
		}

		thumbnailWindow = new FloatingThumbnail(finalImage, page);
		if (imageVersion != page.getImageVersion()) {
			imageVersion = page.getImageVersion();
			updateFinalImage(createFinalImage(page.getCompatibleImage()));
		}

		return thumbnailWindow;
	}

	private float getPageRatio() {
		// For example, 1600 / 1200 ≈ 1.33 for a portrait page.
		return (float) imageHeight / imageWidth;
	}

	private Rectangle getScreen() {
		// Subtracts screen insets such as taskbars, so the target stays in the usable area.
		Rectangle bounds = screen.getDefaultConfiguration().getBounds();
		Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(screen.getDefaultConfiguration());
		bounds.x += screenInsets.left;
		bounds.width -= screenInsets.left + screenInsets.right;
		bounds.y += screenInsets.top;
		bounds.height -= screenInsets.bottom + screenInsets.top;
		return bounds;
	}

	public Page getPage() {
		return page;
	}

	public synchronized void propertyChange(PropertyChangeEvent event) {
		if (event.getPropertyName().equals(lookupStrings[3])) {
			// Without a window there is nothing to update, and getThumbnailWindow checks the
			// version when it creates one.
			if (thumbnailWindow == null) {
				return;
			}

			imageVersion = page.getImageVersion();
			finalImage = createFinalImage(page.getCompatibleImage());
			thumbnailWindow.setImage(finalImage);
			thumbnailWindow.repaint();
			// The fresh image has replaced any blurred one, so binary pages are blurred again.
			blurIfNeeded();
		}
	}

	public void unregisterFromPage() {
		page.removeHierarchyPropertyChangeListener(this);
	}
	private Thread blurThread;

	private void blurIfNeeded() {
		// Only pages scanned in binary colour mode are blurred.
		if (page.getImageScanMode() != ImageColorMode.BINARY) {
			return;
		}

		// Blur the image on a background thread and swap it in on the event dispatch thread
		Runnable blurTask = new Runnable() {

			public void run() {
				BufferedImage blurImage = ImageUtils.blurImage(page.getCompatibleImage());
				final BufferedImage blurredFinal = createFinalImage(blurImage);

				// The check comes after the expensive work, so a task replaced by a newer one does
				// not overwrite the newer image. Interruption is not seen while the blur is
				// running.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {

						updateFinalImage(blurredFinal);

					}

				});
			}
		};

		// Any running task is interrupted and a new one is started. The priority is two below the
		// calling thread's, but never below 1.
		if (blurThread == null || !blurThread.isAlive()) {
			blurThread = new Thread(blurTask);
			blurThread.setPriority(Math.max(1, Thread.currentThread().getPriority() - 2));
			blurThread.start();
		} else {
			blurThread.interrupt();
			blurThread = new Thread(blurTask);
			blurThread.setPriority(Math.max(1, Thread.currentThread().getPriority() - 2));
			blurThread.start();
		}
	}

	/**
	 * Four entries filled by the static block. Indexes 0 and 2 feed the opacity lookup, 1 names
	 * the animated property, and 3 is compared with change-event property names.
	 */
	private static final String[] lookupStrings;

	// Decodes the string table, then looks up the window opacity method by reflection
	static {
		String[] strings = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 16;
		int offset = -1;
		int key = 112;
		boolean secondBlock = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 36;
						break;
					case 1:
						mask = 42;
						break;
					case 2:
						mask = 144;
						break;
					case 3:
						mask = 56;
						break;
					case 4:
						mask = 241;
						break;
					case 5:
						mask = 212;
						break;
					default:
						mask = 219;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 24;
			offset = -1;
			key = 87;
			secondBlock = true;
		}
		lookupStrings = strings;

		// The opacity range is 0.2 to 1.0. The method is looked up with a (Window, float)
		// signature, and if it is not found the field stays null.
		setWindowOpacityMethod = null;
		ALPHA_LOW = 0.2f;
		ALPHA_HIGH = 1.0f;
		try {
			setWindowOpacityMethod = Class.forName(lookupStrings[2]).getMethod(lookupStrings[0], Window.class, float.class);
		} catch (Exception e) {
		}
	}
}
