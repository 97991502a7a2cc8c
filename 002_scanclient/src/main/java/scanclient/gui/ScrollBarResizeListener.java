package scanclient.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollBar;

/**
 * The class extends java.awt.event.ComponentAdapter.
 * 
 */
class ScrollBarResizeListener extends ComponentAdapter {
  final ImageViewerPanel panel;

  /**
   * The constructor of the ScrollBarResizeListener class.
   *
   * @param panel the panel
   */
  ScrollBarResizeListener(ImageViewerPanel panel) {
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
