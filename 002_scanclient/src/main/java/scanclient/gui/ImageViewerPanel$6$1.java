package scanclient.gui;

import java.awt.Point;

/**
 * The class implements java.lang.Runnable.
 * 
 */
class ImageViewerPanel$6$1 implements Runnable {
  final ImageViewerPanel$6 parent;

  /**
   * The constructor of the ImageViewerPanel.$6.$1 class.
   *
   * @param parent the parent ImageViewerPanel.$6 object
   */
  ImageViewerPanel$6$1(ImageViewerPanel$6 parent) {
    this.parent = parent;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    parent.panel.thumbNav.displayZoomPerc(parent.panel.imgPnl.getZoomLevel());

    Point pt = parent.panel.imgPnl.getImageOrigin();
    if (parent.panel.annotationsHost != null) {
      parent.panel.annotationsHost.getCamera().setViewOffset(pt.x, pt.y);
      parent.panel.annotationsHost.getCamera().setViewScale(parent.panel.imgPnl.getZoomLevel());
    }
    parent.panel.m_rulerPanel.updateRulers();
    parent.panel.updateScrollbars();
  }
}
