package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The class implements java.awt.event.ActionListener.
 * 
 */
class ImageViewerPanel$3 implements ActionListener {
  final ImageViewerPanel panel;

  /**
   * The constructor of the ImageViewerPanel.$3 class.
   *
   * @param panel the image viewer panel
   */
  ImageViewerPanel$3(ImageViewerPanel panel) {
    this.panel = panel;
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (this.panel.rulerButton.isSelected()) {
      this.panel.m_rulerPanel.showRulers(true);
    } else {
      this.panel.m_rulerPanel.hideRulers(true);
    }
  }
}
