package scanclient.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * The class extends javax.swing.AbstractAction.
 * 
 */
class CancelCropAction extends AbstractAction {
  final ImageViewerPanel panel;

  /**
   * The constructor of the CancelCropAction class.
   *
   * @param imageViewerPanel the image viewer panel
   * @param nm               the nm
   * @param icon             the icon
   */
  CancelCropAction(ImageViewerPanel imageViewerPanel, String nm, Icon icon) {
    super(nm, icon);
    panel = imageViewerPanel;
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    panel.setCropMode(false);
  }
}
