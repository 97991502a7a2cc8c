package scanclient.gui;

/**
 * The class implements java.lang.Runnable.
 * 
 */
class ImageViewerPanel$6$3 implements Runnable {
  final ImageViewerPanel$6 parent;

  /**
   * The constructor of the ImageViewerPanel.$6.$3 class.
   *
   * @param parent the parent ImageViewerPanel.$6 object
   */
  ImageViewerPanel$6$3(ImageViewerPanel$6 parent) {
    this.parent = parent;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    parent.panel.thumbNav.displayZoomPerc(parent.panel.imgPnl.getZoomLevel());
    parent.panel.thumbNav.updateZoomRect();
    parent.panel.m_rulerPanel.updateRulers();
    parent.panel.updateScrollbars();
  }
}
