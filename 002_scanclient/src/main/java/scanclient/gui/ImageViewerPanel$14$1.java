package scanclient.gui;

import java.awt.image.BufferedImage;

import daltetec.gui.DefaultImageContentProvider;

/**
 * The class implements java.lang.Runnable.
 * 
 */
class ImageViewerPanel$14$1 implements Runnable {
  final BufferedImage bi;
  final ImageViewerPanel$14 parent;

  /**
   * The constructor of the ImageViewerPanel.$14.$1 class.
   *
   * @param parent the parent ImageViewerPanel.$14 object
   * @param img    the img
   */
  ImageViewerPanel$14$1(ImageViewerPanel$14 parent, BufferedImage img) {
    this.parent = parent;
    bi = img;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    if (parent.panel.page == parent.page) {
      DefaultImageContentProvider cp = new DefaultImageContentProvider(bi);
      parent.panel.imgPnl.setContentProvider(cp);
    }
  }
}
