/*
 * A Swing panel that shows a bold heading above an indented line of text, and either can be
 * replaced after construction through its two setters. initComponents builds a GridBagLayout with
 * the heading in row 0 and the text in row 1. An empty panel in row 2 takes the spare height, so
 * both labels stay at the top. A second empty panel spans all three rows in column 1 and takes the
 * spare width, so the labels stay on the left. The starting label texts come from the static
 * strings table, which is filled when the class loads, before any instance can exist.
 */
package scanclient.admintool.gui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GenericInfoPanel extends JPanel
{
    public GenericInfoPanel()
    {
        initComponents();
    }
    
    public void setHeading( String heading )
    {
        lblHeading.setText( heading );
    }
    
    public void setText( String text )
    {
        lblText.setText( text );
    }
    
    private void initComponents()
    {
      lblHeading = new JLabel();
      lblText = new JLabel();
      jPanel1 = new javax.swing.JPanel();
      jPanel2 = new javax.swing.JPanel();

      setLayout( new GridBagLayout() );

      // ORs BOLD into the label's current style rather than replacing it, so any other style bits
      // of the default font are kept.
      lblHeading.setFont( lblHeading.getFont().deriveFont( lblHeading.getFont().getStyle() | Font.BOLD ) );
      // The heading starts as entry 1 of the static table and the text as entry 0.
      lblHeading.setText(strings[1]); // NOI18N
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      // The heading gets a 12-pixel inset on top, left and bottom, while the text row uses a left
      // inset of 24, so the text sits 12 pixels further right than the heading.
      gridBagConstraints.insets = new Insets(12, 12, 12, 0);
      add( lblHeading, gridBagConstraints );

      lblText.setText(strings[0]); // NOI18N
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 24, 0, 0);
      add( lblText, gridBagConstraints );      
      
      javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);
      jPanel1Layout.setHorizontalGroup(
          jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGap(0, 0, Short.MAX_VALUE)
      );
      jPanel1Layout.setVerticalGroup(
          jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGap(0, 0, Short.MAX_VALUE)
      );
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
      // With weighty 1.0 this empty cell takes all extra height, which pushes rows 0 and 1 to the
      // top of the panel.
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(0, 0, 12, 0);
      add(jPanel1, gridBagConstraints);

      javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
      jPanel2.setLayout(jPanel2Layout);
      jPanel2Layout.setHorizontalGroup(
          jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGap(0, 0, Short.MAX_VALUE)
      );
      jPanel2Layout.setVerticalGroup(
          jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGap(0, 0, Short.MAX_VALUE)
      );
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      // Spanning rows 0 to 2 with weightx 1.0 lets this empty panel take all extra width, so
      // column 0 keeps only the labels' preferred width.
      gridBagConstraints.gridheight = 3;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 12);
      add(jPanel2, gridBagConstraints);
    }
    
    private JLabel lblHeading;
    private JLabel lblText;
    private JPanel jPanel1;
    private JPanel jPanel2;
    
    /**
     * Index 0 holds the starting body text and index 1 the starting heading, as read by
     * initComponents.
     */
    private static final String[] strings;
    // Decodes the encoded UI strings chunk by chunk
    static {
        final String[] decoded = new String[2];
        final String data = "";
        final int dataLength = "".length();
        // Offset starts at -1 so the pre-increment in substring begins at 0; the first chunk spans
        // chars 0 to 50, offset then becomes 51, the char at 51 gives the next chunk's length, and
        // the next chunk starts at 52.
        char chunkLength = 51;
        int offset = -1;
        int i = 0;
        do {
            char[] chars = data.substring(++offset, offset + chunkLength).toCharArray();
            // A chunk of one char gets an extra XOR with 0xb8 before the per-position loop.
            if (chars.length < 2) {
                chars[0] ^= 0xb8;
            }
            for (int j = 0; j < chars.length; j++) {
                // The XOR key repeats every seven positions, with j % 7 choosing one of seven
                // values; position 9, for example, uses the value for 2, which is 193.
                chars[j] ^= j % 7 == 0 ? 8 : j % 7 == 1 ? 222 : j % 7 == 2 ? 193 : j % 7 == 3 ? 7 : j % 7 == 4 ? 132 : j % 7 == 5 ? 63 : 184;
            }

            // Interning makes equal decoded strings share one instance.
            decoded[i++] = new String(chars).intern();
            // The loop stops once offset reaches or passes the data length, so the number of
            // chunks must equal the array size of 2.
            if ((offset += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(offset);
        } while (true);

        strings = decoded;
    }
}
