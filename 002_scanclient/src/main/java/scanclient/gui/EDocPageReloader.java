package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The class implements java.awt.event.ActionListener.
 * 
 */
class EDocPageReloader implements ActionListener {
  final ImageViewerPanel panel;

  /**
   * The constructor of the EDocPageReloader class.
   *
   * @param panel the panel
   */
  EDocPageReloader(ImageViewerPanel panel) {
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
