package scanclient.gui;

import java.awt.image.BufferedImage;

import daltetec.gui.DefaultImageContentProvider;

/**
 * The class implements java.lang.Runnable.
 * 
 */
class BlurredPreviewDisplay implements Runnable {
  final BufferedImage bi;
  final BlurredPreviewLoader parent;

  /**
   * The constructor of the BlurredPreviewDisplay class.
   *
   * @param parent the parent BlurredPreviewLoader object
   * @param img    the img
   */
  BlurredPreviewDisplay(BlurredPreviewLoader parent, BufferedImage img) {
    this.parent = parent;
    bi = img;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    if (parent.panel.page == parent.page) {
      parent.panel.imgPnl.setContentProvider(new DefaultImageContentProvider(bi));
    }
  }
}
