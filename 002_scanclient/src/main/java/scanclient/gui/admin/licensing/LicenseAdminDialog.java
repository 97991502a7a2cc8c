/*
 * Shows a dialog that holds a license administration panel above a close button. The constructor
 * builds the components first. It then initializes the panel, which reads the license and queries
 * the server, and applies translations last. The title, the button text and the component names
 * come from a static string table that is built once when the class loads. Closing the dialog,
 * either with the button or with the window frame, disposes it.
 */
package scanclient.gui.admin.licensing;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import daltetec.gui.components.DialogEx;

public class LicenseAdminDialog extends DialogEx {

    /**
     * Filled once by the static initializer. Only indices 0 to 4 are read, all of them in
     * initComponents.
     */
    private static final String[] STRINGS;

    // Decodes the encoded string table used for the title and component names
    static {
        String[] decoded = new String[5];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u0012';
        int pos = -1;
        int key = 11;
        boolean secondSource = false;
        // Each pass reads chunkLength characters after pos and XORs each one with key combined
        // with a mask picked by the character's index modulo 7. It stores the interned result, and
        // the character right after a chunk gives the next chunk's length.
        while (true) {
            pos++;
            char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 173;
                        break;
                    case 1:
                        mask = 135;
                        break;
                    case 2:
                        mask = 194;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 139;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 230;
                        break;
                }
                // For example, index 8 gives 8 % 7 = 1, so mask 135 is XORed with key before it is
                // applied to the character.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < sourceLength) {
                chunkLength = source.charAt(pos);
                continue;
            }
            // When the first source runs out, the loop resets pos, the chunk length and the key
            // for a second source. It exits only after that second source also runs out.
            if (secondSource) {
                break;
            }
            source = "";
            sourceLength = ""
                    .length();
            chunkLength = '\u0018';
            pos = -1;
            key = 78;
            secondSource = true;
        }
        STRINGS = decoded;
    }

    public LicenseAdminDialog(Window parent, boolean modal) {
        super(parent, modal);

        // pnlAdmin exists only after initComponents, so initialize has to come after it. translate
        // runs last so the panel retitles only the tabs that initialize kept.
        initComponents();
        
        pnlAdmin.initialize();
        
        translate();
    }

    @Override
    public void translate() {
        super.translate();
        pnlAdmin.translate();
    }
    
    private void initComponents() {

        cmdClose = new JButton();
        pnlAdmin = new LicenseAdminPanel();

        // Closing from the window frame therefore releases the dialog just as the close button
        // does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(STRINGS[3]);
        setName(STRINGS[0]); // NOI18N
        
        
        cmdClose.setText(STRINGS[1]);
        cmdClose.setName(STRINGS[4]); // NOI18N
        
        cmdClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdCloseActionPerformed(evt);
            }
        });

        pnlAdmin.setName(STRINGS[2]); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 470, Short.MAX_VALUE)
                        .addComponent(cmdClose))
                    .addComponent(pnlAdmin, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlAdmin, GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cmdClose)
                .addContainerGap())
        );

        pack();
    }

    private void cmdCloseActionPerformed(ActionEvent evt) {
        // Hides the dialog, then releases its native resources.
        setVisible(false);
        dispose();
    }

    private LicenseAdminPanel pnlAdmin;
    private JButton cmdClose;
}
