package scanclient.gui;

import java.awt.AlphaComposite;
import java.awt.ComponentOrientation;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import scanclient.AppConfig;

import daltetec.gui.RulerClient;

/**
 * The class extends scanclient.gui.RulerPanel.
 * 
 */
class OverlayRulerPanel extends RulerPanel {
  final ImageViewerPanel panel;

  /**
   * The constructor of the OverlayRulerPanel class.
   *
   * @param slave    the slave class for ruler panel
   * @param centered the centrated component
   */
  OverlayRulerPanel(ImageViewerPanel imageViewerPanel, RulerClient slave, JComponent centered) {
    super(slave, centered);
    panel = imageViewerPanel;
  }

  /* (non-Javadoc)
   * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
   */
  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    BufferedImage img = AppConfig.getOverlayImage();
    if (img != null) {
      int margin = 5;
      // semi-transparent overlay in the bottom corner on the trailing side
      int x = getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT
          ? getWidth() - img.getWidth() - margin
          : margin;
      int y = getHeight() - img.getHeight() - margin;
      Graphics2D g2d = (Graphics2D) g;
      Composite oldComposite = g2d.getComposite();
      g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4F));
      g2d.drawImage(img, x, y, null);
      g2d.setComposite(oldComposite);
    }
  }
}
