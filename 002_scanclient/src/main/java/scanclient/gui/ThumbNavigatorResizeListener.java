package scanclient.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * The class extends java.awt.event.ComponentAdapter.
 * 
 */
class ThumbNavigatorResizeListener extends ComponentAdapter {
  final ImageViewerPanel panel;

  /**
   * The constructor of the ThumbNavigatorResizeListener class.
   *
   * @param panel the panel
   */
  ThumbNavigatorResizeListener(ImageViewerPanel panel) {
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
