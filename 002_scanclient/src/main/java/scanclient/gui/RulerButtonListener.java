package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The class implements java.awt.event.ActionListener.
 * 
 */
class RulerButtonListener implements ActionListener {
  final ImageViewerPanel panel;

  /**
   * The constructor of the RulerButtonListener class.
   *
   * @param panel the image viewer panel
   */
  RulerButtonListener(ImageViewerPanel panel) {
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
