package scanclient.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * The class extends javax.swing.AbstractAction.
 * 
 */
class SplitHorizontallyAction extends AbstractAction {
  final ImageViewerPanel panel;

  /** The Constant modeKey. */
  private static final String modeKey;

  // Decodes the action property key at class load.
  static {
    char[] chars = "".toCharArray();
    int seed = 143;
    for (int index = 0; index < chars.length; index++) {
      int mask = seed;
      switch (index % 7) {
        case 0:
          mask ^= 177;
          break;
        case 1:
          mask ^= 24;
          break;
        case 2:
          mask ^= 207;
          break;
        case 3:
          mask ^= 244;
          break;
        case 4:
          mask ^= 9;
          break;
        case 5:
          mask ^= 213;
          break;
        default:
          mask ^= 232;
          break;
      }
      chars[index] = (char) (chars[index] ^ mask);
    }
    modeKey = (new String(chars)).intern();
  }

  /**
   * The constructor of the SplitHorizontallyAction class.
   *
   * @param imageViewerPanel the image viewer panel
   * @param nm               the nm
   * @param icon             the icon
   */
  SplitHorizontallyAction(ImageViewerPanel imageViewerPanel, String nm, Icon icon) {
    super(nm, icon);
    panel = imageViewerPanel;
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    panel.splitHorizontally.putValue(modeKey, true);
    panel.splitVertically.putValue(modeKey, false);
    panel.crop.putValue(modeKey, false);
    panel.cropUI.setHorizontalSlicingMode();
  }
}
