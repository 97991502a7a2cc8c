/*
 * Shows a small undecorated wait dialog with a bold heading label above an indented description
 * label, both filled from strings decoded once when the class loads. The static initializer splits
 * a packed string into length-prefixed chunks and passes each through unmask and then decode,
 * before any constructor builds the layout.
 */
package scanclient.admintool.gui;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

/**
 * General purpose waiting dialog
 *
 */
public class PleaseWaitDialog extends JDialog
{
    // Encoded strings of this class, decoded once at class load
    private static final String[] strings;

    static
    {
        // Sized for exactly two chunks, so a third chunk would overflow the array.
        String[] decoded = new String[2];
        int count = 0;
        int length = '6';
        int pos = 0;
        String packed = "";
        while (true)
        {
            decoded[count++] = decode(unmask(packed.substring(pos, pos + length)));
            pos += length;
            // Stops once the position reaches the end, so the packed text must end exactly on a
            // chunk boundary.
            if (pos >= packed.length())
                break;
            length = packed.charAt(pos);
            pos++;
        }
        strings = decoded;
    }

    /**
     * Creates new form PleaseWaitDialog
     */
    public PleaseWaitDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
    }

    @SuppressWarnings("unchecked")
    private void initComponents()
    {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // With no title bar, the code that shows this dialog must also hide or dispose of it.
        setUndecorated(true);

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel1.setText(strings[1]);
        jLabel2.setText(strings[0]);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Indents the description 12 pixels past the heading, after the shared leading container
        // gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(jLabel2))
                    .addComponent(jLabel1))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    // Single char strings get an extra XOR before decoding
    private static char[] unmask(String s)
    {
        char[] chars = s.toCharArray();
        // Only one-char chunks get this extra mask, and no chunk may be empty because index zero
        // is read.
        if (chars.length < 2)
            chars[0] ^= 0x53;
        return chars;
    }

    // XOR decoding with a 7 byte rolling key
    private static String decode(char[] chars)
    {
        // XORs each char in place with a key chosen by its position modulo 7, so the key repeats
        // every seven chars.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 7)
            {
                case 0: key = 213; break;
                case 1: key = 11; break;
                case 2: key = 19; break;
                case 3: key = 59; break;
                case 4: key = 109; break;
                case 5: key = 115; break;
                default: key = 83; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Variables declaration - do not modify
    private JLabel jLabel1;
    private JLabel jLabel2;
    // End of variables declaration
    
}
