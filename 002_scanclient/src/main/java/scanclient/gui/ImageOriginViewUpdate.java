package scanclient.gui;

import java.awt.Point;

/**
 * The class implements java.lang.Runnable.
 * 
 */
class ImageOriginViewUpdate implements Runnable {
  final ImagePanelPropertyListener parent;

  /**
   * The constructor of the ImageOriginViewUpdate class.
   *
   * @param parent the parent ImagePanelPropertyListener object
   */
  ImageOriginViewUpdate(ImagePanelPropertyListener parent) {
    this.parent = parent;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    parent.panel.thumbNav.updateZoomRect();
    Point pt = parent.panel.imgPnl.getImageOrigin();
    parent.panel.m_rulerPanel.setPosition(pt);
    if (parent.panel.annotationsHost != null) {
      parent.panel.annotationsHost.getCamera().setViewOffset(pt.x, pt.y);
      parent.panel.annotationsHost.getCamera().setViewScale(parent.panel.imgPnl.getZoomLevel());
    }
    if (parent.panel.shouldUpdateScrollbars) {
      parent.panel.updateScrollbars();
    }
  }
}
