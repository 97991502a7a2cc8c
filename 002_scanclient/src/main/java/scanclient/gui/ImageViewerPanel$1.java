package scanclient.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * The class extends java.awt.event.ComponentAdapter.
 * 
 */
class ImageViewerPanel$1 extends ComponentAdapter {
  final ImageViewerPanel panel;

  /**
   * The constructor of the ImageViewerPanel.$1 class.
   *
   * @param panel the panel
   */
  ImageViewerPanel$1(ImageViewerPanel panel) {
    super();
    this.panel = panel;
  }

  /**
   * The method calls when the component is resized.
   *
   * @param e the component event
   */
  @Override
  public void componentResized(ComponentEvent e) {
    panel.thumbNav.updateLocation();
    panel.thumbNav.updateZoomRect();
  }
}
