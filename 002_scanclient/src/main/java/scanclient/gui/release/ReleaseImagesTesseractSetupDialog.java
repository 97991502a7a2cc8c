package scanclient.gui.release;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import scanclient.gui.admin.model.EntityDialog;
import scanclient.gui.admin.model.TesseractOcrConfigPanel;

import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.TesseractOcrConfig;

public class ReleaseImagesTesseractSetupDialog extends EntityDialog<ReleaseDestination>
{

    // <editor-fold defaultstate="collapsed" desc=" Methods ">

    public ReleaseImagesTesseractSetupDialog(Dialog parent, boolean modal)
    {
        super(parent, modal);

        initComponents();

        EntityDialog parentDialog = (EntityDialog) SwingUtilities.getAncestorOfClass(EntityDialog.class, this);
        init(false, parentDialog == null || parentDialog.isAllowModifications(), parentDialog == null ? null : parentDialog.getNotificationString());
        translate();

        getRootPane().setDefaultButton(cmdOK);
    }

    void setConfig(TesseractOcrConfig config)
    {
        cPanel.setConfig(config);
    }

    TesseractOcrConfig getConfig()
    {
        return cPanel.getConfig();
    }

    private void initComponents()
    {

        cmdOK = new JButton();
        cmdCancel = new JButton();
        cPanel = new TesseractOcrConfigPanel();
        jSeparator1 = new JSeparator();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName(STRINGS[0]);
        cmdOK.setText(STRINGS[1]);
        cmdOK.setName(STRINGS[7]);
        cmdOK.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText(STRINGS[2]);
        cmdCancel.setName(STRINGS[3]);
        cmdCancel.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                cmdCancelActionPerformed(evt);
            }
        });

        cPanel.setName(STRINGS[6]);

        jSeparator1.setName(STRINGS[4]);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(cmdOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel))
                    .addComponent(jSeparator1)
                    .addComponent(cPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(cPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdOK))
                .addContainerGap())
        );
        pack();
    }// </editor-fold>

    private void cmdOKActionPerformed(ActionEvent evt)
    {
        OK = true;
        setVisible(false);
    }

    private void cmdCancelActionPerformed(ActionEvent evt)
    {
        setVisible(false);
    }

    @Override
    protected JButton getOKButton()
    {
        return cmdOK;
    }

    @Override
    protected boolean checkDialog()
    {
        throw new UnsupportedOperationException(STRINGS[5]);
    }

    @Override
    protected void saveSingleObject(ReleaseDestination obj)
    {
        throw new UnsupportedOperationException(STRINGS[5]);
    }

    @Override
    protected boolean validateSingleObject(ReleaseDestination object)
    {
        throw new UnsupportedOperationException(STRINGS[5]);
    }

    @Override
    protected boolean isObjectModified(ReleaseDestination original, ReleaseDestination compare)
    {
        throw new UnsupportedOperationException(STRINGS[5]);
    }

    /**
     * Decodes one segment of length-prefixed, XOR-masked strings into the target array
     * and returns the next free index.
     */
    private static int decodeStrings(String[] target, int index, String data, char firstLength, int key)
    {
        int[] mask = {110, 175, 69, 208, 25, 76, 146};
        int length = firstLength;
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length())
            {
                return index;
            }
            length = data.charAt(pos);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Members declaration ">
    private static final String[] STRINGS;

    static
    {
        String[] strings = new String[8];
        int count = decodeStrings(strings, 0, "", '!', 83);
        decodeStrings(strings, count, "", '\u0006', 126);
        STRINGS = strings;
    }

    private JButton cmdOK;
    private JButton cmdCancel;

    private TesseractOcrConfigPanel cPanel;
    private JSeparator jSeparator1;

}
// </editor-fold>
