package scanclient.gui;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import scanclient.model.Page;
import scanclient.util.ImageUtils;

/**
 * The class implements java.lang.Runnable.
 * 
 */
class BlurredPreviewLoader implements Runnable {
  final BufferedImage img;
  final ImageViewerPanel panel;
  final Page page;

  /**
   * The constructor of the BlurredPreviewLoader class.
   *
   * @param imageViewerPanel the image viewer panel
   * @param img              the img
   * @param page             the page
   */
  BlurredPreviewLoader(ImageViewerPanel imageViewerPanel, BufferedImage img, Page page) {
    panel = imageViewerPanel;
    this.img = img;
    this.page = page;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    final BufferedImage bi = ImageUtils.blurImage(img);
    SwingUtilities.invokeLater(new BlurredPreviewDisplay(this, bi));
  }
}
