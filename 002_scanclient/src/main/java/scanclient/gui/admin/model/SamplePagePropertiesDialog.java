/*
 * Edits one SamplePage in a dialog whose controls live in SamplePagePropertiesPanel, while this
 * class fits that panel into the EntityDialog hooks. setSamplePage must be called before OK is
 * pressed. It stores the page that the OK handler hands on, and it loads that page into the panel.
 * The overrides below give the inherited dialog logic its panel check, its change test and its
 * save step. Cancel only hides the dialog.
 */
package scanclient.gui.admin.model;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import scanclient.model.index.FormType;
import scanclient.model.index.SamplePage;

public class SamplePagePropertiesDialog extends EntityDialog<SamplePage> {

    /**
     * Page from the last setSamplePage call. The OK handler passes it on, so it stays null until
     * that call.
     */
    private SamplePage samplePage;
    private FormType formType;
    /**
     * Filled once by the static block below. Its entries serve as component names and button texts
     * in initComponents.
     */
    private final static String[] dialogStrings;
    private JButton cmdCancel;
    private JButton cmdOK;
    private SamplePagePropertiesPanel pnlProps;
    private JSeparator sep;

    // Decodes the obfuscated string table, stored as two length-prefixed parts.
    static {
        String[] strings = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 8;
        int key = 207;
        boolean secondPart = false;
        int pos = -1;
        // Each character is XORed with key XOR mask[index % 7], so the mask repeats every seven
        // characters of a chunk.
        int[] mask = {69, 194, 192, 23, 173, 65, 130};
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
            }
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                // The character right after a chunk holds the length of the next chunk, so the
                // chunks sit back to back in data.
                chunkLength = data.charAt(pos);
                continue;
            }
            // When the first part runs out, the loop restarts on the second part with its own
            // first length and key. Running out of the second part ends the loop.
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = 3;
            key = 193;
            pos = -1;
        }
        dialogStrings = strings;
    }

    /**
     * Creates new form SamplePagePropertiesDialog
     */
    public SamplePagePropertiesDialog(Window parent, boolean modal,
            boolean showPageList, boolean locked, String lockMessage) {
        super(parent, modal);
        // Must run first, because cmdOK and the other fields are null until initComponents creates
        // them.
        initComponents();
        init(showPageList, locked, lockMessage);
        translate();
        // Making OK the root pane's default button lets Enter trigger it from anywhere in the
        // dialog.
        getRootPane().setDefaultButton(cmdOK);
    }

    public void setSamplePage(SamplePage samplePage, FormType formType) {
        this.samplePage = samplePage;
        this.formType = formType;
        // Keeps both references and loads the panel at once, so the radios, spinner and alias show
        // this page when the dialog appears.
        pnlProps.setSamplePage(samplePage, formType);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    @SuppressWarnings("unchecked")
    private void initComponents() {

        cmdOK = new JButton();
        cmdCancel = new JButton();
        pnlProps = new SamplePagePropertiesPanel();
        sep = new JSeparator();

        // Closing through the window frame disposes the dialog, while Cancel below only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName(dialogStrings[4]); // NOI18N

        cmdOK.setText(dialogStrings[3]); // NOI18N
        cmdOK.setName(dialogStrings[1]); // NOI18N
        cmdOK.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText(dialogStrings[6]); // NOI18N
        cmdCancel.setName(dialogStrings[2]); // NOI18N
        cmdCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        pnlProps.setName(dialogStrings[0]); // NOI18N

        sep.setName(dialogStrings[5]); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(pnlProps, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(cmdOK)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdCancel))
                .addComponent(sep, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlProps, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(sep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cmdOK)
                .addComponent(cmdCancel))
                .addContainerGap())
                );

        pack();
    }// </editor-fold>

    private void cmdOKActionPerformed(ActionEvent evt) {
        // Wraps the single page in a one-element list, the form the inherited handler takes.
        handleOKEvent(evt, Arrays.asList(samplePage));
    }

    private void cmdCancelActionPerformed(ActionEvent evt) {
        // Hides without disposing, and this path calls no save step.
        setVisible(false);
    }

    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }

    @Override
    protected boolean checkDialog() {
        // Only alias mode can fail here. The panel then needs a non-empty alias and shows its own
        // message before returning false.
        return pnlProps.checkPanel();

    }

    @Override
    protected void saveSingleObject(SamplePage entity) {
        // Writes the panel's current choice into the entity, replacing both its page number and
        // its alias.
        pnlProps.saveSamplePage(entity);
    }

    @Override
    protected boolean validateSingleObject(SamplePage entity) {
        if (entity.getPageNumber() < 0) {

        }
        return true;
    }

    @Override
    protected boolean isObjectModified(SamplePage samplePage, SamplePage old) {
        // Counts as modified whenever equalsWithSamplePage reports a difference from the old copy.
        return !samplePage.equalsWithSamplePage(old);
    }

}
