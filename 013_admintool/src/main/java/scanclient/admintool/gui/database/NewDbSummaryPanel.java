package scanclient.admintool.gui.database;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class NewDbSummaryPanel
  extends JPanel
{
  private JLabel subtitleLbl;
  private JLabel titleLbl;
  private JLabel lblSummary;
  private JLabel lblMessage;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private static final String[] STRINGS;

  // Unpacks the encoded string table of length-prefixed chunks
  static
  {
    String[] decoded = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    char chunkLength = '\u0007';
    int pos = -1;
    while (true) {
      pos++;
      String value = decode(toChars(packed.substring(pos, pos + chunkLength)));
      decoded[count++] = value;
      if ((pos += chunkLength) >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(pos);
    }
    STRINGS = decoded;
  }

  public NewDbSummaryPanel()
  {
    initComponents();
  }


  public void setTitle(String title)
  {
    if (title == null) {
      titleLbl.setVisible(false);
    } else {
      titleLbl.setText(title);
      titleLbl.setVisible(true);
    }
  }


  public void setSubtitle(String subtitle)
  {
    this.subtitleLbl.setText(subtitle);
  }


  public void setSummary(String summary)
  {
    this.lblSummary.setText(summary);
  }


  public void setMessage(String message)
  {
    this.lblMessage.setText(message);
  }
  private void initComponents() {
    this.subtitleLbl = new JLabel();
    this.lblMessage = new JLabel();
    this.lblSummary = new JLabel();
    this.titleLbl = new JLabel();
    this.jPanel1 = new JPanel();
    this.jPanel2 = new JPanel();
    setLayout(new GridBagLayout());
    
    this.subtitleLbl.setText(STRINGS[1]);
    GridBagConstraints gd0 = new GridBagConstraints();
    gd0.gridx = 0;
    gd0.gridy = 1;
    gd0.anchor = GridBagConstraints.NORTHWEST;
    gd0.insets = new Insets(12, 24, 0, 0);
    add(this.subtitleLbl, gd0);
    
    GridBagConstraints gd1 = new GridBagConstraints();
    gd1.gridx = 0;
    gd1.gridy = 3;
    gd1.anchor = GridBagConstraints.NORTHWEST;
    gd1.insets = new Insets(12, 24, 0, 0);
    add(this.lblMessage, gd1);
    
    GridBagConstraints gd2 = new GridBagConstraints();
    gd2.gridx = 0;
    gd2.gridy = 2;
    gd2.anchor = GridBagConstraints.NORTHWEST;
    gd2.insets = new Insets(12, 36, 0, 0);
    add(this.lblSummary, gd2);
    
    this.titleLbl.setFont(this.titleLbl.getFont().deriveFont(this.titleLbl
          .getFont().getStyle() | Font.BOLD));
    this.titleLbl.setText(STRINGS[0]);
    GridBagConstraints gd3 = new GridBagConstraints();
    gd3.gridx = 0;
    gd3.gridy = 0;
    gd3.fill = GridBagConstraints.HORIZONTAL;
    gd3.anchor = GridBagConstraints.NORTHWEST;
    gd3.insets = new Insets(12, 12, 0, 0);
    add(this.titleLbl, gd3);
    
    GridBagConstraints gd4 = new GridBagConstraints();
    gd4.gridx = 0;
    gd4.gridy = 4;
    gd4.fill = GridBagConstraints.VERTICAL;
    gd4.weighty = 1.0D;
    gd4.insets = new Insets(0, 0, 12, 0);
    add(this.jPanel1, gd4);
    
    GridBagConstraints gd5 = new GridBagConstraints();
    gd5.gridx = 1;
    gd5.gridy = 0;
    gd5.gridheight = 5;
    gd5.fill = GridBagConstraints.HORIZONTAL;
    gd5.weightx = 1.0D;
    gd5.insets = new Insets(0, 0, 0, 12);
    add(this.jPanel2, gd5);
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0xc1;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 125;
          break;
        case 1:
          key = 177;
          break;
        case 2:
          key = 85;
          break;
        case 3:
          key = 212;
          break;
        case 4:
          key = 42;
          break;
        case 5:
          key = 229;
          break;
        default:
          key = 193;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
