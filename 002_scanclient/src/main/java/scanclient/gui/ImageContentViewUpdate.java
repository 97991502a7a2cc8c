package scanclient.gui;

/**
 * The class implements java.lang.Runnable.
 * 
 */
class ImageContentViewUpdate implements Runnable {
  final ImagePanelPropertyListener parent;

  /**
   * The constructor of the ImageContentViewUpdate class.
   *
   * @param parent the parent ImagePanelPropertyListener object
   */
  ImageContentViewUpdate(ImagePanelPropertyListener parent) {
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
