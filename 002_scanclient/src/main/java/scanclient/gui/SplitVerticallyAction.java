package scanclient.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * The class extends javax.swing.AbstractAction.
 * 
 */
class SplitVerticallyAction extends AbstractAction {
  final ImageViewerPanel panel;

  /** The Constant modeKey. */
  private static final String modeKey;

  // Decodes the action property key at class load.
  static {
    char[] chars = "".toCharArray();
    int seed = 170;
    for (int index = 0; index < chars.length; index++) {
      int mask = seed;
      switch (index % 7) {
        case 0:
          mask ^= 86;
          break;
        case 1:
          mask ^= 181;
          break;
        case 2:
          mask ^= 123;
          break;
        case 3:
          mask ^= 234;
          break;
        case 4:
          mask ^= 10;
          break;
        case 5:
          mask ^= 167;
          break;
        default:
          mask ^= 228;
          break;
      }
      chars[index] = (char) (chars[index] ^ mask);
    }
    modeKey = (new String(chars)).intern();
  }

  /**
   * The constructor of the SplitVerticallyAction class.
   *
   * @param imageViewerPanel the image viewer panel
   * @param nm               the nm
   * @param icon             the icon
   */
  SplitVerticallyAction(ImageViewerPanel imageViewerPanel, String nm, Icon icon) {
    super(nm, icon);
    panel = imageViewerPanel;
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    panel.splitHorizontally.putValue(modeKey, false);
    panel.splitVertically.putValue(modeKey, true);
    panel.crop.putValue(modeKey, false);
    panel.cropUI.setVerticalSlicingMode();
  }
}
