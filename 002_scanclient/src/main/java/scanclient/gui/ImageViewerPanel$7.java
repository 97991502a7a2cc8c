package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The class implements java.awt.event.ActionListener.
 * 
 */
class ImageViewerPanel$7 implements ActionListener {
  final ImageViewerPanel panel;

  /**
   * The constructor of the ImageViewerPanel.$7 class.
   *
   * @param panel the panel
   */
  ImageViewerPanel$7(ImageViewerPanel panel) {
    this.panel = panel;
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (this.panel.page.isEDoc()) {
      panel.setPage(this.panel.page);
    }
  }
}
