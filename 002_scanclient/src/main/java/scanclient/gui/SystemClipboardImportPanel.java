/*
 * Panel for the scan profile editor that shows an info icon and a fixed message, with no settings
 * to edit. `isInitialized` always returns true, while `initialize` and `setProfile` do nothing, so
 * the editor can use it like any other config panel. The constructor builds one `GridBagLayout`
 * row: a 16-pixel strut, the icon, an 8-pixel strut, the message and a final 16-pixel strut. The
 * icon and message are created lazily by their getters and cached in fields.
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

@SuppressWarnings("serial")
public class SystemClipboardImportPanel extends ScanProfileConfigPnl {

  private JLabel infoIcon;
  private MultilineLabel lblFolderImportMessage;
  private static final String[] resourceStrings;

  // decodes the resource strings, which are stored in two XOR-masked data blocks
  static {
    // Holds exactly four strings: index 0 is the `UIManager` icon key, 1 the fallback image
    // resource, 2 the message label's name and 3 its text.
    String[] decoded = new String[4];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int partLength = 26;
    int pos = -1;
    int key = 13;
    boolean secondBlock = false;
    // Each segment's chars are XORed with `key ^ mask`, and the mask repeats every 7 positions.
    // For example, with key 13 and j = 3, mask 143 gives 13 ^ 143 = 130. The char after each
    // segment gives the next segment's length.
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + partLength).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 33;
            break;
          case 1:
            mask = 194;
            break;
          case 2:
            mask = 248;
            break;
          case 3:
            mask = 143;
            break;
          case 4:
            mask = 184;
            break;
          case 5:
            mask = 116;
            break;
          default:
            mask = 168;
            break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += partLength;
      if (pos < dataLength) {
        partLength = data.charAt(pos);
        continue;
      }
      if (secondBlock)
        break;
      // Switches to the second block, with segment length 25 and key 253; the loop stops once that
      // block is used up.
      data = "";
      dataLength = data.length();
      partLength = 25;
      pos = -1;
      key = 253;
      secondBlock = true;
    }
    resourceStrings = decoded;
  }

  public SystemClipboardImportPanel(ScanProfileEditorDialog owner) {
    super(owner);
    initComponents();
    translate();
    // Set after `initComponents`, so the panel asks for 400x52 whatever its children report.
    setPreferredSize(new Dimension(400, 52));
  }

  @Override
  public boolean isInitialized() {
    // There is nothing to load, so the panel always reports itself ready.
    return true;
  }

  @Override
  public void initialize() {

  }

  public void initComponents() {  

    setLayout(new GridBagLayout());
    // One constraints object is reused for every cell. `GridBagLayout` copies the constraints when
    // a component is added, so each block must set every field again before its `add`.
    GridBagConstraints gridBagConstraints0 = new GridBagConstraints();

    gridBagConstraints0.gridx = 0;
    gridBagConstraints0.gridy = 0;
    gridBagConstraints0.gridwidth = 1;
    gridBagConstraints0.gridheight = 1;
    gridBagConstraints0.weightx = 0.0;
    gridBagConstraints0.weighty = 1.0;
    gridBagConstraints0.fill = GridBagConstraints.BOTH;
    gridBagConstraints0.anchor = GridBagConstraints.LINE_START;
    add(Box.createHorizontalStrut(16),gridBagConstraints0);

    gridBagConstraints0.gridx = 1;
    gridBagConstraints0.gridy = 0;
    gridBagConstraints0.gridwidth = 1;
    gridBagConstraints0.gridheight = 1;
    gridBagConstraints0.weightx = 0.0;
    gridBagConstraints0.weighty = 1.0;
    gridBagConstraints0.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints0.anchor = GridBagConstraints.LINE_START;
    add(getInfoIcon(),gridBagConstraints0);

    gridBagConstraints0.gridx = 2;
    gridBagConstraints0.gridy = 0;
    gridBagConstraints0.gridwidth = 1;
    gridBagConstraints0.gridheight = 1;
    gridBagConstraints0.weightx = 0.0;
    gridBagConstraints0.weighty = 1.00d;
    gridBagConstraints0.fill = GridBagConstraints.BOTH;
    gridBagConstraints0.anchor = GridBagConstraints.LINE_START;
    add(Box.createHorizontalStrut(8),gridBagConstraints0);

    gridBagConstraints0.gridx = 3;
    gridBagConstraints0.gridy = 0;
    gridBagConstraints0.gridwidth = 1;
    gridBagConstraints0.gridheight = 1;
    // Only the message cell has a nonzero `weightx`, so it takes all the extra width while the
    // struts and icon keep theirs.
    gridBagConstraints0.weightx = 1.00d;
    gridBagConstraints0.weighty = 1.00d;
    gridBagConstraints0.fill = GridBagConstraints.BOTH;
    gridBagConstraints0.anchor = GridBagConstraints.CENTER;

    add(getMessage(), gridBagConstraints0);

    gridBagConstraints0.gridx = 4;
    gridBagConstraints0.gridy = 0;
    gridBagConstraints0.gridwidth = 1;
    gridBagConstraints0.gridheight = 1;
    gridBagConstraints0.weightx = 0.0;
    gridBagConstraints0.weighty = 1.0;
    gridBagConstraints0.fill = GridBagConstraints.BOTH;
    gridBagConstraints0.anchor = GridBagConstraints.LINE_START;
    add(Box.createHorizontalStrut(16),gridBagConstraints0);  

    // Lets the editor's background show through the panel.
    setOpaque(false);
  }

  private JLabel getInfoIcon() {
    if (infoIcon!=null)
      return infoIcon;

    infoIcon = new JLabel();
    // The current look and feel's icon is tried first. Only when that gives null is an image
    // loaded from a class resource; on an `IOException` the trace is printed and the label is left
    // with no icon.
    Icon icon = UIManager.getIcon(resourceStrings[0]);
    if (icon==null) {
      try {
        icon = new ImageIcon(ImageUtils.toCompatibleImage(ImageIO.read(FolderImportPanel.class.getResource( resourceStrings[1] ))));
      } 
      catch (IOException ex) { ex.printStackTrace(); }
    }
    infoIcon.setIcon(icon);
    // Pushes the icon to the right edge of its cell, toward the message.
    infoIcon.setHorizontalAlignment(SwingConstants.TRAILING);
    return infoIcon;
  }

  private MultilineLabel getMessage() {
    if (lblFolderImportMessage!=null)
      return lblFolderImportMessage;

    lblFolderImportMessage = new MultilineLabel() {
      @Override
      public Dimension getPreferredSize() {
        // The tiny preferred size stops the message text from setting the panel's size. The
        // label's width comes instead from `weightx` and `fill = BOTH`.
        return new Dimension(10, 10);
      }
    };
    lblFolderImportMessage.setName(resourceStrings[2]);
    lblFolderImportMessage.setText(resourceStrings[3]);
    return lblFolderImportMessage;
  }

  /**
   * The panel holds no profile data, so a new profile changes nothing.
   */
  @Override
  public void setProfile(ScanProfile profile) {
    //nothing to do
  } 

}
