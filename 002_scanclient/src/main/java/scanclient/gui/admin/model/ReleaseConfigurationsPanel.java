/*
 * Shows the release configurations of one index class in a checkbox list, where a checked box
 * marks a configuration as active, and lets the user add, edit, delete and reorder them. The list
 * model keeps no data of its own: it reads the index class handed to setIndexClass on every call,
 * so each model change edits that object directly. Row selection drives the Edit, Delete and
 * reorder buttons, while checkbox selection is copied straight onto each configuration's active
 * flag. init must run before the New, Edit or Define buttons are used, because their handlers read
 * allData and parent. saveIndexClass finally writes the configurations and their active flags into
 * a target class.
 */
package scanclient.gui.admin.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import scanclient.gui.release.ReleaseDestinationSelectorDialog;
import scanclient.gui.release.ReleaseSetupHostDialog;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.gui.theme.ThemeManager;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.IndexClass;

import daltetec.gui.components.PanelEx;
import daltetec.gui.utils.SwingUtils;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;

/**
 * Implements ThemableComponent, but applyTheme hands the theme only to the reorder toolbar.
 */
public class ReleaseConfigurationsPanel extends PanelEx implements ThemableComponent {

    /**
     * Shared setup data, null until init; the New and Define handlers dereference it.
     */
    private ObservableJobSetupData allData = null;
    /**
     * Supplies the modification permission and notification string for the setup dialog; null
     * until init.
     */
    private EntityDialog parent;

    private RelConfigsListModel model;
    /**
     * Starts as an empty IndexClass so the list model can answer getSize before setIndexClass
     * runs; afterwards it is the caller's own object, so edits made here change it in place.
     */
    private IndexClass workingCopy = new IndexClass();

    /** Creates new form ReleaseConfigurationsPanel */
    public ReleaseConfigurationsPanel() {
        // Must run first, since it creates lst and tlbReorder, which the lines below use; its
        // placeholder model is replaced right after.
        initComponents();

        model = new RelConfigsListModel();
        lst.setModel(model);
        SwingUtils.prepareJList(lst);

        // Row selection, not checkbox state, decides which buttons are usable, so every selection
        // change re-evaluates them.
        lst.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateButtonStates();
            }
        });

        // The event only gives a range of rows that may have changed, so each row in that range is
        // read back and its active flag set to match its checkbox.
        lst.getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                for (int i = e.getFirstIndex(); i <= e.getLastIndex(); ++i) {
                    // Event bounds can fall outside the current model, for example after rows were
                    // removed, so such indices are skipped.
                    if (i < 0 || i >= lst.getModel().getSize()) continue;
                    boolean shouldBeActive = lst.getCheckBoxListSelectionModel().isSelectedIndex(i);
                    ReleaseConfiguration relCfg = (ReleaseConfiguration) lst.getModel().getElementAt(i);
                    relCfg.setActive(shouldBeActive);
                }
            }
        });

        // Each reorder button computes a target row and leaves range checks to
        // moveSelectedListItem: Up with row 0 selected gives -1, and Down on the last row gives
        // size, so neither moves anything.
        tlbReorder.addTopActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveSelectedListItem(0);
            }
        });

        tlbReorder.addUpActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveSelectedListItem(lst.getSelectedIndex() - 1);
            }
        });

        tlbReorder.addDownActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveSelectedListItem(lst.getSelectedIndex() + 1);
            }
        });

        tlbReorder.addBottomActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveSelectedListItem(lst.getModel().getSize() - 1);
            }
        });
    }

    @Override
    public void applyTheme(GuiTheme t) {
        tlbReorder.applyTheme(t);
    }

    /**
     * Stores the shared data and owning dialog used by the button handlers.
     */
    public void init(ObservableJobSetupData allData, EntityDialog parent) {
        this.allData = allData;
        this.parent = parent;
    }

    /**
     * Adopts ic as the list's data source, restores checkbox state from the active flags and
     * selects the first row.
     */
    public void setIndexClass(IndexClass ic) {
        workingCopy = ic;

        // The non-deleted configurations are what the model shows; only the active ones among them
        // are passed to the list.
        List<ReleaseConfiguration> source = workingCopy.getNonDeletedReleaseConfigurations();
        List<ReleaseConfiguration> relCfgs = new ArrayList<ReleaseConfiguration>();
        for (ReleaseConfiguration relCfg : source) {
            if (relCfg.isActive()) relCfgs.add(relCfg);
        }
        
        lst.setSelectedObjects(new Vector(relCfgs));

        // On an empty list no row is selected, so updateButtonStates then disables Edit, Delete
        // and every reorder button.
        if (source.size() > 0) 
            lst.setSelectedIndex(0);        
        
        updateButtonStates();
    }

    /**
     * Maps each configuration to its row and selects those rows; null or empty input leaves the
     * selection unchanged, and a configuration that is not among the non-deleted ones maps to -1.
     */
    public void setSelectedReleaseConfigurations(Collection<ReleaseConfiguration> relCfgs) {
        if (relCfgs == null || relCfgs.isEmpty()) return;
        
        final int[] indices = new int[relCfgs.size()];
        int i = 0;
        for (ReleaseConfiguration relCfg : relCfgs) {
            indices[i++] = model.indexOf(relCfg);
        }
        
        lst.setSelectedIndices(indices);
    }

    /**
     * Edit needs exactly one selected row and Delete at least one. The four reorder flags come in
     * two pairs: the first pair needs a single selection below row 0, the second a single
     * selection above the last row. With 3 rows and row 2 selected, 2 > 0 enables the first pair,
     * and 2 < 2 fails, disabling the second.
     */
    private void updateButtonStates() {
        int index = lst.getSelectedIndex();
        int size = lst.getModel().getSize();
        int numSelected = lst.getSelectedIndices().length;

        this.cmdEdit.setEnabled(numSelected == 1);
        this.cmdDelete.setEnabled(numSelected > 0);
        this.tlbReorder.setEnabledButtons(
            numSelected == 1 && index > 0,
            numSelected == 1 && index > 0,
            numSelected == 1 && index >= 0 && index < size - 1,
            numSelected == 1 && index >= 0 && index < size - 1);
    }

    /**
     * Moves the selected row to targetIndex; targets outside 0 to size - 1 and an empty selection
     * are ignored.
     */
    private void moveSelectedListItem(int targetIndex) {
        if (targetIndex < 0 || targetIndex >= lst.getModel().getSize()) return;

        int srcIndex = lst.getSelectedIndex();
        if (srcIndex < 0) return;

        // The check state is read before the model moves the row and put back on the same object
        // afterwards, so it travels with the configuration to its new position.
        boolean isActive = lst.getCheckBoxListSelectionModel().isSelectedIndex(srcIndex);
        ReleaseConfiguration relCfg = model.getElementAt(srcIndex);

        model.moveRelConfig(srcIndex, targetIndex);
        // Selection follows the moved item, so repeated Up or Down clicks keep moving the same
        // configuration.
        lst.setSelectedIndex(targetIndex);

        if (isActive) {
            lst.addCheckBoxListSelectedValue(relCfg, true);
        }

        lst.repaint();
    }

    /**
     * Row indices are positions in workingCopy's non-deleted configurations, fetched afresh on
     * each call; deleted ones are hidden from the list but stay in the index class.
     */
    private class RelConfigsListModel extends AbstractListModel {

        @Override
        public int getSize() {
            return workingCopy.getNonDeletedReleaseConfigurations().size();
        }

        @Override
        public ReleaseConfiguration getElementAt(int index) {
            return workingCopy.getNonDeletedReleaseConfigurations().get(index);
        }

        public void addRelConfig(ReleaseConfiguration relCfg) {
            workingCopy.addReleaseConfiguration(relCfg);
            // The event reports the last row, which is correct only if addReleaseConfiguration
            // puts the new entry last among the non-deleted ones.
            fireIntervalAdded(this, getSize() - 1, getSize() - 1);
        }

        /**
         * Remove then insert, with destIndex counted in the shortened list: with 4 rows, moving
         * row 1 to 3 leaves 3 rows after removal, and inserting at 3 makes it last. Listeners
         * receive the removal event before the insertion event.
         */
        public void moveRelConfig(int srcIndex, int destIndex) {
            ReleaseConfiguration relCfg = workingCopy.getNonDeletedReleaseConfigurations().get(srcIndex);
            workingCopy.removeReleaseConfiguration(relCfg);
            fireIntervalRemoved(this, srcIndex, srcIndex);

            workingCopy.addReleaseConfiguration(destIndex, relCfg);
            fireIntervalAdded(this, destIndex, destIndex);
        }

        /**
         * Deletion only sets the deleted flag, so the configuration drops out of the list but
         * stays in getAllReleaseConfigurations for saveIndexClass.
         */
        public void deleteRelConfig(ReleaseConfiguration relCfg) {
            // The row must be looked up before the flag is set, because afterwards indexOf no
            // longer finds it.
            int index = indexOf(relCfg);

            // A configuration that is already deleted or not in this class produces no event.
            if (index < 0) return;

            relCfg.setDeleted(true);
            fireIntervalRemoved(this, index, index);
        }

        public int indexOf(ReleaseConfiguration relCfg) {
            return workingCopy.getNonDeletedReleaseConfigurations().indexOf(relCfg);
        }
    }

    /**
     * Twenty strings built once when the class loads, used as component names, label texts and
     * message keys.
     */
    private static final String[] TEXTS = decodeStrings(20, "", 22, 22, "", 7, 73,
            new int[] {206, 15, 39, 243, 231, 112, 68});

    /**
     * Creates the components, wires their handlers and lays out the list, reorder toolbar, button
     * column and the two labels.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        jScrollPane1 = new javax.swing.JScrollPane();
        lst = new com.jidesoft.swing.CheckBoxList();
        lblDest = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        cmdNew = new javax.swing.JButton();
        cmdEdit = new javax.swing.JButton();
        cmdDelete = new javax.swing.JButton();
        cmdDefine = new javax.swing.JButton();
        lblCheck = new javax.swing.JLabel();
        tlbReorder = new scanclient.gui.utils.ListReorderToolbar();

        jScrollPane1.setName(TEXTS[10]); // NOI18N

        // Placeholder model of five fixed items; the constructor replaces it with
        // RelConfigsListModel.
        lst.setModel(new javax.swing.AbstractListModel() {
            private static final String[] ITEMS = decodeStrings(5, "", 6, 200, "", 6, 219,
                    new int[] {36, 68, 156, 14, 30, 19, 205});
            String[] key = { ITEMS[0], ITEMS[4], ITEMS[3], ITEMS[2], ITEMS[1] };
            public int getSize() { return key.length; }
            public Object getElementAt(int i) { return key[i]; }
        });
        lst.setName(TEXTS[5]); // NOI18N
        // Double-clicks are routed to lstMouseClicked, which triggers Edit.
        lst.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lstMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(lst);

        lblDest.setText(TEXTS[0]); // NOI18N
        lblDest.setName(TEXTS[15]); // NOI18N

        jPanel1.setName(TEXTS[14]); // NOI18N
        jPanel1.setOpaque(false);

        cmdNew.setText(TEXTS[17]); // NOI18N
        cmdNew.setName(TEXTS[11]); // NOI18N
        cmdNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdNewActionPerformed(evt);
            }
        });

        cmdEdit.setText(TEXTS[4]); // NOI18N
        cmdEdit.setName(TEXTS[18]); // NOI18N
        cmdEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdEditActionPerformed(evt);
            }
        });

        cmdDelete.setText(TEXTS[9]); // NOI18N
        cmdDelete.setName(TEXTS[8]); // NOI18N
        cmdDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdDeleteActionPerformed(evt);
            }
        });

        cmdDefine.setText(TEXTS[7]); // NOI18N
        cmdDefine.setName(TEXTS[19]); // NOI18N
        cmdDefine.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdDefineActionPerformed(evt);
            }
        });

        // Buttons stretch to a common width; New and Edit sit 4 pixels apart, and the stretchable
        // gap above Define pushes it to the bottom.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(cmdDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(cmdEdit, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(cmdNew, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(cmdDefine, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(cmdNew)
                .addGap(4, 4, 4)
                .addComponent(cmdEdit)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdDelete)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(cmdDefine))
        );

        // Same font as before, bold and one point smaller.
        lblCheck.setFont(lblCheck.getFont().deriveFont(lblCheck.getFont().getStyle() | java.awt.Font.BOLD, lblCheck.getFont().getSize()-1));
        lblCheck.setText(TEXTS[2]); // NOI18N
        lblCheck.setName(TEXTS[3]); // NOI18N

        tlbReorder.setFloatable(false);
        tlbReorder.setName(TEXTS[13]); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // List, toolbar and buttons share one row, with both labels left-aligned beneath the list
        // in the same column.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tlbReorder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblDest)
                    .addComponent(lblCheck))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // lblDest sits above the list row and lblCheck below it; the gap after the toolbar
        // (minimum 0, preferred 71, unbounded) keeps the toolbar at the top of its column.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblDest)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(tlbReorder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 71, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblCheck))
        );

    }//GEN-END:initComponents

    private void lstMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lstMouseClicked
        // doClick has no effect while Edit is disabled, so a double-click only edits when exactly
        // one row is selected.
        if (evt.getClickCount() == 2) cmdEdit.doClick();
    }//GEN-LAST:event_lstMouseClicked

    /**
     * Lets the user pick a destination, builds a configuration named after it and opens the setup
     * dialog; cancelling either dialog, or a destination without all init params filled, adds
     * nothing.
     */
    private void cmdNewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdNewActionPerformed
        ReleaseDestinationSelectorDialog dlg = new ReleaseDestinationSelectorDialog(SwingUtilities.getWindowAncestor(this), true);        
        dlg.setReleaseDestinations(allData.releaseDestinations, false);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        // Reads the selector dialog's public OK flag, which records whether the user confirmed.
        if (!dlg.OK) return;
        
        ReleaseDestination relDest = dlg.getSelectedReleaseDestination();
        if (relDest == null || !relDest.hasAllInitParamsFilled()) return;
        
        ReleaseConfiguration relCfg = new ReleaseConfiguration(relDest.getName(), relDest);
        relCfg.setDescription(relDest.getDescription());
        // The configuration joins the model, and is checked as active, only after the setup dialog
        // reports OK, so cancelling leaves workingCopy untouched.
        boolean OK = ReleaseSetupHostDialog.displayForReleaseConfiguration(SwingUtilities.getWindowAncestor(this), allData, workingCopy, relCfg, true, false, parent.isAllowModifications(), null);
        if (OK) {        
            model.addRelConfig(relCfg);
            lst.addCheckBoxListSelectedValue(relCfg, true);
        }
    }//GEN-LAST:event_cmdNewActionPerformed

    private void cmdEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdEditActionPerformed
        // Uses the lead selected row; getSelectedValue returns null when nothing is selected.
        ReleaseConfiguration relCfg = (ReleaseConfiguration) lst.getSelectedValue();
        if (relCfg == null) return;

        relCfg.mergeParamsWithDestination();

        boolean OK = ReleaseSetupHostDialog.displayForReleaseConfiguration(SwingUtilities.getWindowAncestor(this), allData, workingCopy, relCfg, false, false,
                parent.isAllowModifications(), parent.getNotificationString());
        // The configuration is edited in place rather than replaced, so a repaint is enough to
        // show the change.
        if (OK) lst.repaint();
    }//GEN-LAST:event_cmdEditActionPerformed

    private void cmdDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdDeleteActionPerformed
        // An empty selection shows a message; a single selection gets a prompt naming the
        // configuration, several get a generic prompt.
        Object[] objs = lst.getSelectedValues();
        if (objs.length == 0) {
            JOptionPane.showMessageDialog(this, getTransMsg(TEXTS[6], new Object[0]));
            return;
        }

        String text = objs.length == 1
            ? getTransMsg(TEXTS[12], new Object[] {((ReleaseConfiguration) objs[0]).getName()})
            : getTransMsg(TEXTS[1], new Object[0]);
        String title = getTransMsg(TEXTS[16], new Object[0]);

        int confirm = JOptionPane.showConfirmDialog(this, text, title, JOptionPane.YES_NO_OPTION);

        if (confirm == JOptionPane.YES_OPTION) {
            // deleteRelConfig looks up each row index afresh, so rows shifting after earlier
            // deletions in this loop do not matter.
            for (Object obj : objs) {
                model.deleteRelConfig((ReleaseConfiguration) obj);
            }
            lst.repaint();
        }
    }//GEN-LAST:event_cmdDeleteActionPerformed

    /**
     * Opens the modal admin dialog for ReleaseDestination entries using the shared data and the
     * current theme.
     */
    private void cmdDefineActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdDefineActionPerformed
        GlobalEntityAdminDialog dlg = new GlobalEntityAdminDialog(SwingUtilities.getWindowAncestor(this), true);
        dlg.loadData(allData, ReleaseDestination.class);
        dlg.applyTheme(ThemeManager.getInstance().getCurrentTheme());
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
    }//GEN-LAST:event_cmdDefineActionPerformed

    /**
     * No checks; always reports the panel as valid.
     */
    public boolean checkPanel() {
        return true;
    }

    /**
     * Clears cls and re-adds every configuration from workingCopy, deleted ones included, with
     * active set from checkbox state at save time.
     */
    public void saveIndexClass(IndexClass cls) {
        cls.clearReleaseConfigurations();
        List<Object> activeConfigs = Arrays.asList(lst.getCheckBoxListSelectedValues());
        for (ReleaseConfiguration relCfg : (List<ReleaseConfiguration>) (List) workingCopy.getAllReleaseConfigurations()) {
            // A configuration with id 0 that has been deleted is dropped entirely; deleted ones
            // with any other id are kept with their deleted flag set.
            if (relCfg.getId() == 0L && relCfg.isDeleted()) continue;
            relCfg.setActive(activeConfigs.contains(relCfg));
            cls.addReleaseConfiguration(relCfg);
        }
    }

    /**
     * No checks; every index class is accepted.
     */
    public boolean validateSingleObject(IndexClass obj) {
        return true;

    }
// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cmdDefine;
    private javax.swing.JButton cmdDelete;
    private javax.swing.JButton cmdEdit;
    private javax.swing.JButton cmdNew;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblCheck;
    private javax.swing.JLabel lblDest;
    /**
     * Two separate selections: row selection for Edit, Delete and reordering, and checkbox
     * selection for active state.
     */
    private com.jidesoft.swing.CheckBoxList lst;
    private scanclient.gui.utils.ListReorderToolbar tlbReorder;
    // End of variables declaration//GEN-END:variables

    /**
     * Decodes a string table stored as two blocks of length-prefixed,
     * XOR-masked segments.
     */
    private static String[] decodeStrings(int count, String firstData, int firstLength, int firstKey,
            String secondData, int secondLength, int secondKey, int[] mask) {
        // result is sized by count; the first block fills from index 0, and the second continues
        // at the index the first returns.
        final String[] result = new String[count];
        int next = decodeSegments(firstData, firstLength, firstKey, mask, result, 0);
        decodeSegments(secondData, secondLength, secondKey, mask, result, next);
        return result;
    }

    /**
     * Cuts data into segments, XORs each character with key ^ mask[k % 7], where k restarts at 0
     * in each segment, and stores the interned strings from result[next] on, returning the next
     * free index. Only the first segment's length comes from a parameter.
     */
    private static int decodeSegments(String data, int firstLength, int key, int[] mask, String[] result, int next) {
        int length = firstLength;
        // Starting at -1 makes the increment at the loop top land on 0 for the first segment and
        // step past the length character afterwards: a first segment of length 3 covers 0 to 2,
        // its length character is read at 3, and the next segment starts at 4.
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int k = 0; k < chars.length; ++k) {
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
            }
            result[next++] = new String(chars).intern();
            pos += length;
            // Decoding stops once a segment ends at or past the end of data.
            if (pos >= data.length()) {
                return next;
            }
            // the next segment's length is stored in the character preceding it
            length = data.charAt(pos);
        }
    }
}
