package scanclient.gui;

import java.awt.Point;

/**
 * The class implements java.lang.Runnable.
 * 
 */
class ZoomLevelViewUpdate implements Runnable {
  final ImagePanelPropertyListener parent;

  /**
   * The constructor of the ZoomLevelViewUpdate class.
   *
   * @param parent the parent ImagePanelPropertyListener object
   */
  ZoomLevelViewUpdate(ImagePanelPropertyListener parent) {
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
