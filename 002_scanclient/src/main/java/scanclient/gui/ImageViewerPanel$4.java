package scanclient.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollBar;

/**
 * The class extends java.awt.event.ComponentAdapter.
 * 
 */
class ImageViewerPanel$4 extends ComponentAdapter {
  final ImageViewerPanel panel;

  /**
   * The constructor of the ImageViewerPanel.$4 class.
   *
   * @param panel the panel
   */
  ImageViewerPanel$4(ImageViewerPanel panel) {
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
    JScrollBar comp = (JScrollBar) e.getComponent();
    comp.updateUI();
    panel.updateScrollbars();
  }
}
