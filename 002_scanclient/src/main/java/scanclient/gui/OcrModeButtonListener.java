package scanclient.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The class implements java.awt.event.ActionListener.
 * 
 */
class OcrModeButtonListener implements ActionListener {
  final ImageViewerPanel panel;

  /**
   * The constructor of the OcrModeButtonListener class.
   *
   * @param panel the image viewer panel
   */
  OcrModeButtonListener(ImageViewerPanel panel) {
    this.panel = panel;
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    panel.ocrMode = panel.imgTools.getRBOcrButton().isButtonSelected();
    panel.setOcrMode(panel.ocrMode);
  }
}
