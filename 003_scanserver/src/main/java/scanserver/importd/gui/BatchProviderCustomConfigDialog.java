/*
 * Shows a dialog, modal or not as the constructor flag says, in which the user edits a list of
 * ConfigurationProperty rows in a GenericParameterPanel. init hands the list to the panel, and
 * selecting a row shows that row's description in the status line. A script cell can be opened in
 * a separate viewer, and its text is written back only when the viewer leaves the holder flag
 * true. OK, which is also the default button, trims the list given to init to the panel's
 * parameters and hides the dialog; Cancel only hides it.
 */
package scanserver.importd.gui;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

import scanclient.util.Holder;

import daltetec.gui.components.DialogEx;
import daltetec.gui.components.GenericParameterPanel;
import daltetec.util.ConfigurationProperty;

public class BatchProviderCustomConfigDialog extends DialogEx
{
    private final static Logger logger = Logger.getLogger(BatchProviderCustomConfigDialog.class);
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cmdCancel;
    private JButton cmdOK;
    private JSeparator jSeparator1;
    private GenericParameterPanel pnlParams;
    // End of variables declaration//GEN-END:variables
    private List<ConfigurationProperty> configProps;

    /**
     * Creates new form BatchProviderCustomConfigDialog
     */
    public BatchProviderCustomConfigDialog(Window owner, boolean modal)
    {
        super(owner, modal);
        // The components must exist before translate, because translate calls into pnlParams.
        initComponents ();
        translate();
        // The status line starts as a single space, the same text setStatusLabel uses when no row
        // is selected.
        pnlParams.setStatusLabelText(" ");
        // Each change of table selection refreshes the status line with the selected row's
        // description.
        pnlParams.registerTableSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                setStatusLabel();
            }
        });

        pnlParams.setOnShowScriptEditorBtnClicked(new GenericParameterPanel.OnShowScriptEditorBtnClickedListener() {
            @Override
            public void onShowScriptEditorBtnClicked(String script, int row, int col) {
                // The flag starts false and is passed to the viewer; its value is read only after
                // the viewer closes.
                Holder<Boolean> okHolder = new Holder<>(false);

                final BatchProviderCustomConfigViewer batchProviderCustomConfigViewer =
                        new BatchProviderCustomConfigViewer(BatchProviderCustomConfigDialog.this, true, script, okHolder);
                batchProviderCustomConfigViewer.setLocationRelativeTo(BatchProviderCustomConfigDialog.this);
                batchProviderCustomConfigViewer.pack();
                // The viewer was created modal, so this call blocks until it closes, and okHolder
                // is checked only afterwards.
                batchProviderCustomConfigViewer.setVisible(true);

                if (okHolder.value)
                {
                    // Writes the edited script back into the same row and column whose button was
                    // clicked.
                    pnlParams.setTextFromScriptDialog(batchProviderCustomConfigViewer.getScript(), row, col);
                }
            }
        });

        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(cmdOK);

    }

    /**
     * Translates the dialog first, then the panel, then sets the panel's top label from a message
     * key.
     */
    public void translate()
    {
        super.translate();
        pnlParams.translate();
        pnlParams.setTopLabelText(getTransMsg("__rc_lblTop"));
    }

    /**
     * Keeps the caller's list itself so cmdOKActionPerformed can trim it in place. This turns off
     * the bold marking of non-default values that initComponents switched on. It must run before
     * OK is pressed, since configProps is null until then.
     */
    public void init(List<ConfigurationProperty> configProps)
    {
        this.configProps = configProps;
        pnlParams.init(configProps, null);
        pnlParams.setBoldForNonDefaultValues(false);
    }

    /**
     * Falls back to a single space when no property is selected.
     */
    private void setStatusLabel()
    {
        String text = " ";
        ConfigurationProperty configProp = pnlParams.getSelectedProperty();
        if (configProp != null)
            text = configProp.getDescription();
        pnlParams.setStatusLabelText(text);
    }
    /**
     * Returns true in every state, so OK never stops at this check.
     */
    private boolean checkDialog()
    {
        return true;
    }
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        cmdOK = new JButton();
        cmdCancel = new JButton();
        jSeparator1 = new JSeparator();
        pnlParams = new GenericParameterPanel(true);

        // Closing the window disposes the dialog, while both buttons only hide it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("BatchProviderCustomConfigDialog"); // NOI18N
        // The preferred size of 463x452 is set before pack, so pack uses it as the dialog's size.
        setPreferredSize(new Dimension(463, 452));

        cmdOK.setText("OK");
        cmdOK.setName("cmdOK"); // NOI18N
        cmdOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText("Cancel");
        cmdCancel.setName("cmdCancel"); // NOI18N
        cmdCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cmdCancelActionPerformed(evt);
            }
        });

        jSeparator1.setName("jSeparator1"); // NOI18N

        pnlParams.setBoldForNonDefaultValues(true);
        pnlParams.setClearButtonVisible(false);
        pnlParams.setName("pnlParams"); // NOI18N
        pnlParams.setResetParameterActionVisible(true);

            GroupLayout layout = new GroupLayout(getContentPane());
            getContentPane().setLayout(layout);
            // The parameter panel stretches in both directions, and the buttons sit right-aligned
            // below a separator.
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                    .addComponent(pnlParams, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(jSeparator1)
                                                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                            .addComponent(cmdOK)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                            .addComponent(cmdCancel))
                                    )
                                    .addContainerGap())
            );
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addComponent(pnlParams, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(cmdCancel)
                                            .addComponent(cmdOK))
                                    .addContainerGap())
            );

            pack();
    }//GEN-END:initComponents

    private void cmdCancelActionPerformed(ActionEvent evt)//GEN-FIRST:event_cmdCancelActionPerformed
    {//GEN-HEADEREND:event_cmdCancelActionPerformed
        // Hides the dialog without calling getParameters, so the list from init is not trimmed.
        setVisible(false);
    }//GEN-LAST:event_cmdCancelActionPerformed

    /**
     * Ends any active cell edit first, so the edit is part of what getParameters returns. The
     * panel edits the list given to init itself; the rows that getParameters leaves out as blank
     * are dropped from that list. The method then logs the property count and hides the dialog.
     */
    private void cmdOKActionPerformed(ActionEvent evt)//GEN-FIRST:event_cmdOKActionPerformed
    {//GEN-HEADEREND:event_cmdOKActionPerformed
        pnlParams.stopEditing();
        if (! checkDialog())
            return;

        List<ConfigurationProperty> props = pnlParams.getParameters();
        logger.debug("Saving "+ props.size() + " configuration properties to the server");
        // retainAll compares with equals and removes in place from the list passed to init, so the
        // caller that owns that list sees the result.
        configProps.retainAll(props);

        setVisible(false);
    }//GEN-LAST:event_cmdOKActionPerformed
}
