/*
 * A fixed informational row shown inside the scan profile editor, with an icon and a multi-line
 * message between spacer struts. It holds no settings of its own: isInitialized always reports
 * true, and initialize and setProfile do nothing, so any profile passed in is ignored. The
 * constructor builds the components before calling translate, so the labels exist when translate
 * runs. The icon key, the resource path, the label name and the text all come from decodedStrings,
 * which the static block fills in two passes.
 */
package scanclient.gui;

import com.jidesoft.swing.MultilineLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import scanclient.model.ScanProfile;
import scanclient.util.ImageUtils;

public class FolderImportPanel extends ScanProfileConfigPnl {

  private JLabel infoIcon;
  private MultilineLabel lblFolderImportMessage;

  public FolderImportPanel(ScanProfileEditorDialog scanProfileEditorDialog) {
    super(scanProfileEditorDialog);

    initComponents();
    translate();

    // Only the height of 52 is fixed here. The message label reports a tiny size, so the width
    // mostly comes from the container.
    setPreferredSize(new Dimension(400, 52));
  }

  @Override
  public boolean isInitialized() {
    return true;
  }

  @Override
  public void initialize() {
  }

  public void initComponents() {
    // Columns from left to right are a 16 px strut, the icon, an 8 px strut, the message and a 16
    // px strut, all in row 0.
    setLayout(new GridBagLayout());

    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    add(Box.createHorizontalStrut(16), gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    add(getInfoIcon(), gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    add(Box.createHorizontalStrut(8), gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridheight = 1;
    // The message is the only cell with weightx above zero, so it takes all extra horizontal
    // space.
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    add(getMessage(), gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    add(Box.createHorizontalStrut(16), gridBagConstraints);
    setOpaque(false);
  }

  private JLabel getInfoIcon() {
    if (infoIcon == null) {
      infoIcon = new JLabel();
      String[] strings = decodedStrings;

      // The look-and-feel icon is tried first, and the bundled image resource is the fallback. If
      // reading the image fails, the trace is printed, icon stays null, and the label shows no
      // icon.
      Icon icon = UIManager.getIcon(strings[0]);
      if (icon == null) {
        try {
          icon = new ImageIcon(ImageUtils.toCompatibleImage(ImageIO.read(FolderImportPanel.class
              .getResource(strings[1]))));
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
      infoIcon.setIcon(icon);
      // Trailing alignment pushes the icon toward the message within its cell.
      infoIcon.setHorizontalAlignment(SwingConstants.TRAILING);
    }
    return infoIcon;
  }

  private MultilineLabel getMessage() {
    if (lblFolderImportMessage == null) {
      lblFolderImportMessage = new MultilineLabel() {
        @Override
        public Dimension getPreferredSize() {
          // A 10x10 preferred size keeps the message text from widening the panel. GridBag still
          // stretches the label through fill BOTH and weightx 1.0, and the text wraps to fit.
          return new Dimension(10, 10);
        }
      };
      lblFolderImportMessage.setName(decodedStrings[2]);
      lblFolderImportMessage.setText(decodedStrings[3]);
    }
    return lblFolderImportMessage;
  }

  @Override
  public void setProfile(ScanProfile profile) {
  }

  private static final String[] decodedStrings;

  // Decodes the obfuscated string table, stored in two encoded blocks
  static {
    // There are two passes over length-prefixed segments. The first starts with length 26 and XOR
    // constant 25, the second with length 22 and constant 10. Each char is XORed with that
    // constant ^ a mask chosen by position mod 7, and results fill decrypted in order.
    String[] decrypted = new String[4];
    int elemCount = 0;
    String holder = "";
    int key = -1;
    int holderSize = "".length();
    int charCount = '\u001a';
    int algoInput = 25;
    boolean secondBlock = false;
    while (true) {
      key++;
      char[] pasteBuffer = holder.substring(key, key + charCount).toCharArray();
      int lastIndex = 0;
      int index = pasteBuffer.length;
      while (index > lastIndex) {
        char cChar = pasteBuffer[lastIndex];
        int mask;
        switch (lastIndex % 7) {
          case 0:
            mask = 76;
            break;
          case 1:
            mask = 52;
            break;
          case 2:
            mask = 168;
            break;
          case 3:
            mask = 34;
            break;
          case 4:
            mask = 208;
            break;
          case 5:
            mask = 253;
            break;
          default:
            mask = 103;
            break;
        }
        pasteBuffer[lastIndex] = ((char) (cChar ^ (algoInput ^ mask)));
        ++lastIndex;
      }

      decrypted[(elemCount++)] = new String(pasteBuffer).intern();
      if ((key += charCount) < holderSize) {
        charCount = holder.charAt(key);
        continue;
      }
      // The table is published only after the second pass ends; the first time through, state is
      // reset to start the second block.
      if (secondBlock) {
        decodedStrings = decrypted;
        break;
      }
      // continue with the second block
      holder = "";
      holderSize = "".length();
      charCount = '\u0016';
      key = -1;
      algoInput = 10;
      secondBlock = true;
    }
  }

}
