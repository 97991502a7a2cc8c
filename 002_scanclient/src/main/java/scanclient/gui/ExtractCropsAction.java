package scanclient.gui;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * The class extends javax.swing.AbstractAction.
 * 
 */
class ExtractCropsAction extends AbstractAction {
  final ImageViewerPanel panel;

  /**
   * The constructor of the ExtractCropsAction class.
   *
   * @param imageViewerPanel the image viewer panel
   * @param s                the first constructor's argument of the
   *                         javax.swing.AbstractAction class
   * @param icon             the icon
   */
  ExtractCropsAction(ImageViewerPanel imageViewerPanel, String s, Icon icon) {
    super(s, icon);
    panel = imageViewerPanel;
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    List crops = panel.cropUI.getCropRegions();
    if ((crops == null) || (crops.isEmpty())) {
      panel.setCropMode(false);
      return;
    }
    panel.batchActionsImpl.extractPages(panel.page, panel.cropUI.getCropRegions());
  }
}
