/*
 * Edits the database actions of one IndexClass in a checkbox list: each box mirrors an action's
 * active flag, and the highlighted rows drive Edit, Delete and the reorder toolbar. setIndexClass
 * binds the IndexClass whose action list the inner list model reads and changes in place, firing
 * list events so the view follows each change. New and Edit open a modal IndexDbActionDialog,
 * Delete asks for confirmation first, and saveIndexClass copies the final order into a target
 * IndexClass. init must run before New or Edit, because both read allData and call methods on
 * parent. The texts used in the UI come from decodeTexts when the class loads.
 */
package scanclient.gui.admin.model;

import com.jidesoft.swing.CheckBoxList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import scanclient.AppConfig;
import scanclient.gui.IndexDbActionDialog;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.gui.utils.ListReorderToolbar;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.DbAction;
import scanclient.model.index.IndexClass;

import daltetec.gui.components.PanelEx;
import daltetec.gui.utils.SwingUtils;

public class DbActionsPanel extends PanelEx implements ThemableComponent {
    private ObservableJobSetupData allData;
    private EntityDialog parent;
    private DbActionsListModel model;
    /**
     * Starts as an empty IndexClass so the list model can answer size queries before setIndexClass
     * runs; afterwards it is the very object passed in, so every edit lands directly in the
     * caller's IndexClass.
     */
    private IndexClass workingCopy = new IndexClass();

    private JButton cmdDelete;
    private JButton cmdEdit;
    private JButton cmdNew;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JLabel lblCheck;
    private JLabel lblDatabase;
    private CheckBoxList lstDbActions;
    private ListReorderToolbar tlbReorder;

    /**
     * Twenty texts decoded once at class load; initComponents and the message calls pick them by
     * index, so the order of the chunks fixes what each index means.
     */
    private static final String[] TEXTS = decodeTexts(20,
            "", 7, 118,
            "", 18, 200,
            new int[]{219, 181, 112, 187, 192, 26, 206});

    public DbActionsPanel() {
        initComponents();

        // Replaces the model that initComponents installed, so this has to come after
        // initComponents and before any listener reads the model.
        model = new DbActionsListModel();
        lstDbActions.setModel(model);
        SwingUtils.prepareJList(lstDbActions);
        // Highlighting rows changes which actions are allowed, so each change in row selection
        // refreshes the buttons.
        lstDbActions.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                updateButtonStates();
            }
        });
        // Copies each changed checkbox state into the matching DbAction's active flag; checking a
        // box is the only way the UI turns an action on or off.
        lstDbActions.getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // The event interval can name rows that no longer exist (for example just after a
                // delete), so indices outside 0..size-1 are skipped rather than read.
                for (int i = e.getFirstIndex(); i <= e.getLastIndex(); i++) {
                    // skip indices outside the current list bounds
                    if (i < 0 || lstDbActions.getModel().getSize() <= i) {
                        continue;
                    }

                    boolean isSelected = lstDbActions.getCheckBoxListSelectionModel().isSelectedIndex(i);
                    model.getElementAt(i).setActive(isSelected);
                }
            }
        });

        // Top passes 0, Up and Down pass the selected row minus or plus one, and Bottom passes the
        // last index; moveSelectedListItem drops out-of-range targets, so Up on row 0 (target -1)
        // does nothing.
        tlbReorder.addTopActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveSelectedListItem(0);
            }
        });
        tlbReorder.addUpActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveSelectedListItem(lstDbActions.getSelectedIndex() - 1);
            }
        });
        tlbReorder.addDownActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveSelectedListItem(lstDbActions.getSelectedIndex() + 1);
            }
        });
        tlbReorder.addBottomActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveSelectedListItem(lstDbActions.getModel().getSize() - 1);
            }
        });
    }

    // Decodes texts stored in two encoded blocks; each block is a sequence of chunks,
    // every chunk followed by a char holding the length of the next one.
    private static String[] decodeTexts(int count, String firstBlock, int firstChunkLength, int firstKey,
            String secondBlock, int secondChunkLength, int secondKey, int[] masks) {
        // One slot per chunk across both blocks; count must be at least the total number of
        // chunks, or the write to texts fails.
        String[] texts = new String[count];
        int textIndex = 0;
        String block = firstBlock;
        int chunkLength = firstChunkLength;
        int key = firstKey;
        boolean lastBlock = false;
        // Starting at -1 means the increment at the top of the loop lands on 0 for the first
        // chunk; later the increment steps over the length char that ends each chunk.
        int position = -1;
        while (true) {
            position++;
            // With chunkLength 7 this takes chars 0 to 6; position then becomes 7, the char there
            // gives the next length, and the next pass starts reading at 8.
            char[] chars = block.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // Each char is XORed with the block key and a mask that repeats every seven chars,
                // so char 7 reuses masks[0].
                chars[j] = (char) (chars[j] ^ (key ^ masks[j % 7]));
            }
            texts[textIndex++] = new String(chars).intern();
            position += chunkLength;
            // Once a block is used up, decoding moves to the second block with its own key and
            // first length; the end of the second block ends decoding.
            if (position < block.length()) {
                chunkLength = block.charAt(position);
            } else if (lastBlock) {
                return texts;
            } else {
                block = secondBlock;
                chunkLength = secondChunkLength;
                key = secondKey;
                lastBlock = true;
                position = -1;
            }
        }
    }

    /** Applies the given GUI theme to the reorder toolbar.
     * @param theme the selected GUI theme
     */
    @Override
    public void applyTheme(GuiTheme theme) {
        tlbReorder.applyTheme(theme);
    }

    /**
     * Keeps the job data and the owning dialog; only the New and Edit handlers use them, to build
     * and configure IndexDbActionDialog.
     */
    public void init(ObservableJobSetupData allData, EntityDialog parent) {
        this.allData = allData;
        this.parent = parent;
    }

    public void setIndexClass(IndexClass indexClass) {
        this.workingCopy = indexClass;
        List<DbAction> actions = workingCopy.getDbActions();

        // Gathers the actions whose active flag is set so the list can show them checked after the
        // switch to the new IndexClass.
        List<DbAction> selectedDbActions = new ArrayList<DbAction>();
        for (DbAction action : actions) {
            if (action.isActive()) {
                selectedDbActions.add(action);
            }
        }
        lstDbActions.setSelectedObjects(new Vector<DbAction>(selectedDbActions));
        // Highlights the first row when there is one, so Edit and the reorder buttons come up in a
        // usable state; an empty list leaves nothing highlighted.
        if (actions.size() > 0) {
            lstDbActions.setSelectedIndex(0);
        }
        // Called here as well, because setting the selection may not fire an event when the
        // highlighted row stays the same.
        updateButtonStates();
    }

    /**
     * Highlights the given actions by looking up each one's row with indexOf; a null or empty
     * collection leaves the current selection as it is.
     */
    public void setSelectedDbActions(Collection<DbAction> nonDeletedDbActions) {
        if (nonDeletedDbActions != null && !nonDeletedDbActions.isEmpty()) {
            int[] selectedIndices = new int[nonDeletedDbActions.size()];
            int i=0;
            for (DbAction f : nonDeletedDbActions) {
                selectedIndices[i++] = model.indexOf(f);
            }
            lstDbActions.setSelectedIndices(selectedIndices);
        }
    }

    /**
     * Edit needs exactly one highlighted row and Delete at least one; Top and Up also need that
     * row not to be first, Down and Bottom not to be last. Example: with three rows and row 2
     * highlighted, Top and Up are on, Down and Bottom off.
     */
    private void updateButtonStates() {
        int index = lstDbActions.getSelectedIndex();
        int listSize = lstDbActions.getModel().getSize();
        int[] selectedIndices = lstDbActions.getSelectedIndices();
        cmdEdit.setEnabled(selectedIndices.length == 1);
        cmdDelete.setEnabled(selectedIndices.length > 0);
        tlbReorder.setEnabledButtons(
                selectedIndices.length == 1 && index > 0,
                selectedIndices.length == 1 && index > 0,
                selectedIndices.length == 1 && index >= 0 && index < listSize - 1,
                selectedIndices.length == 1 && index >= 0 && index < listSize - 1);
    }

    /**
     * Moves the single highlighted action to targetIndex, then highlights it there and keeps its
     * checkbox state.
     */
    private void moveSelectedListItem(int targetIndex) {
        if (targetIndex < 0 || targetIndex >= lstDbActions.getModel().getSize()) {
            return;
        }

        int currentSelectedIndex = lstDbActions.getSelectedIndex();
        if (currentSelectedIndex < 0) {
            return;
        }
        // The check state is read before the move and set again afterward on the moved action,
        // because the move goes through remove and add events on the model.
        boolean wasListItemSelected = lstDbActions.getCheckBoxListSelectionModel().isSelectedIndex(currentSelectedIndex);

        // reorder the db actions and reselect the moved item
        DbAction dbAction = model.getElementAt(currentSelectedIndex);
        // Example: [A,B,C] with A highlighted and Bottom pressed gives target 2; removing A leaves
        // [B,C], and inserting at 2 (the new size) gives [B,C,A].
        model.moveDbAction(currentSelectedIndex, targetIndex);
        lstDbActions.setSelectedIndex(targetIndex);
        if (wasListItemSelected) {
            lstDbActions.addCheckBoxListSelectedValue(dbAction, true);
        }
        lstDbActions.repaint();
    }


    /**
     * List model for the list of <code>DbAction</code> objects.
     */
    private class DbActionsListModel extends AbstractListModel {
        // returns the number of elements
        @Override
        public int getSize() {
            return workingCopy.getDbActions().size();
        }

        // returns the element at the specified position
        @Override
        public DbAction getElementAt(int index) {
            return workingCopy.getDbActions().get(index);
        }

        public void addDbAction(DbAction dbAction) {
            workingCopy.addDbAction(dbAction);
            // Reports the last row as the added one, matching how it is shown after an add.
            fireIntervalAdded(this, getSize() - 1, getSize() - 1);
        }

        public void moveDbAction(int currentIndex, int targetIndex) {
            DbAction dbAction = workingCopy.getDbActions().remove(currentIndex);
            // The remove event is fired before the insert, so between the two steps the view sees
            // a list one element shorter, and targetIndex is taken relative to that shorter list.
            fireIntervalRemoved(this, currentIndex, currentIndex);
            workingCopy.getDbActions().add(targetIndex, dbAction);
            fireIntervalAdded(this, targetIndex, targetIndex);
        }

        public void deleteDbAction(DbAction dbAction) {
            // Finds the row by indexOf, so an action that is not in the list is ignored and no
            // event is fired.
            int index = workingCopy.getDbActions().indexOf(dbAction);
            if (index >= 0) {
                workingCopy.getDbActions().remove(index);
                fireIntervalRemoved(this, index, index);
            }
        }

        public int indexOf(DbAction dbAction) {
            return workingCopy.getDbActions().indexOf(dbAction);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        lblDatabase = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        lstDbActions = new CheckBoxList();
        jPanel1 = new javax.swing.JPanel();
        cmdNew = new javax.swing.JButton();
        cmdEdit = new javax.swing.JButton();
        cmdDelete = new javax.swing.JButton();
        lblCheck = new javax.swing.JLabel();
        tlbReorder = new ListReorderToolbar();

        lblDatabase.setText(TEXTS[11]);
        lblDatabase.setName(TEXTS[5]); // NOI18N

        jScrollPane1.setName(TEXTS[7]); // NOI18N

        // Fills the list from five decoded entries at design time; the constructor swaps in
        // DbActionsListModel as soon as initComponents returns.
        lstDbActions.setModel(new javax.swing.AbstractListModel() {
            String[] strings;
            {
                String[] items = decodeTexts(5,
                        "", 6, 87,
                        "", 6, 18,
                        new int[]{174, 84, 137, 38, 10, 223, 82});
                strings = new String[]{ items[1], items[0], items[2], items[4], items[3] };
            }
            @Override
            public int getSize() { return strings.length; }
            @Override
            public Object getElementAt(int i) { return strings[i]; }
        });
        lstDbActions.setName(TEXTS[1]); // NOI18N
        lstDbActions.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lstDbActionsMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(lstDbActions);

        jPanel1.setName(TEXTS[8]); // NOI18N
        jPanel1.setOpaque(false);

        cmdNew.setText(TEXTS[3]);
        cmdNew.setName(TEXTS[2]); // NOI18N
        cmdNew.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdNewActionPerformed(evt);
            }
        });

        cmdEdit.setText(TEXTS[17]);
        cmdEdit.setName(TEXTS[0]); // NOI18N
        cmdEdit.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdEditActionPerformed(evt);
            }
        });

        cmdDelete.setText(TEXTS[16]);
        cmdDelete.setName(TEXTS[19]); // NOI18N
        cmdDelete.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdDeleteActionPerformed(evt);
            }
        });

        // Stacks New, Edit and Delete vertically and stretches each to the widest button so they
        // line up.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(cmdDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(cmdEdit, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(cmdNew, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(cmdNew)
                .addGap(4, 4, 4)
                .addComponent(cmdEdit)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdDelete))
        );

        // Shows the hint label in bold, one point smaller than the default font.
        lblCheck.setFont(lblCheck.getFont().deriveFont(lblCheck.getFont().getStyle() | java.awt.Font.BOLD, lblCheck.getFont().getSize()-1));
        lblCheck.setText(TEXTS[9]);
        lblCheck.setName(TEXTS[6]); // NOI18N

        tlbReorder.setFloatable(false);
        tlbReorder.setName(TEXTS[4]); // NOI18N

        // Puts the title label on top, the list, reorder toolbar and button column side by side in
        // the middle, and the hint label across the full width at the bottom.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblDatabase)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tlbReorder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addComponent(lblCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(lblDatabase)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(tlbReorder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblCheck))
        );
    }

private void lstDbActionsMouseClicked(java.awt.event.MouseEvent evt) {
    // Reacts only to a double click while a row is highlighted, and hands off to the Edit button
    // instead of calling the handler directly.
    if (evt.getClickCount() != 2 || lstDbActions.getSelectedIndex() == -1) {
        return;
    }
    cmdEdit.doClick(); // edit the db action on double-click
}

private void cmdNewActionPerformed(java.awt.event.ActionEvent evt) {
    // A new action needs at least one non-deleted field to work with, so without any the user only
    // gets a message.
    if (workingCopy.getNonDeletedFields().isEmpty()) {
        JOptionPane.showMessageDialog(this, getTransMsg(TEXTS[15]));
        return;
    }

    // display db action dialog
    IndexDbActionDialog dlg = new IndexDbActionDialog(
            SwingUtilities.getWindowAncestor(this), true,
            allData, false,
            parent.isAllowModifications(), parent.getNotificationString());
    // cancel creation if the dialog could not be set up
    try {
        setCursor(AppConfig.WAIT_CURSOR);
        // A null action asks the dialog to create a new one; if set fails, nothing is opened, and
        // the finally block still puts the cursor back on that early return.
        if (!dlg.set(null, workingCopy.getNonDeletedFields())) {
            return;
        }
    } finally {
        setCursor(AppConfig.DEFAULT_CURSOR);
    }
    dlg.setLocationRelativeTo(this);
    dlg.setVisible(true);
    // add new dbAction to model if dialog was confirmed
    if (dlg.OK) {
        DbAction dbAction = dlg.get();
        model.addDbAction(dbAction);
        // Checking the new action fires the checkbox listener, which sets its active flag, so new
        // actions start out active.
        lstDbActions.addCheckBoxListSelectedValue(dbAction, true);
    }
    dlg.dispose();
}

private void cmdEditActionPerformed(java.awt.event.ActionEvent evt) {
    int selectedIndex = lstDbActions.getSelectedIndex();
    if(selectedIndex == -1) {
        JOptionPane.showMessageDialog(this, getTransMsg(TEXTS[18]));
        return;
    }
    DbAction dbAction = model.getElementAt(selectedIndex);

    // display dbAction dialog
    IndexDbActionDialog dlg = new IndexDbActionDialog(
            SwingUtilities.getWindowAncestor(this), true,
            allData, false,
            parent.isAllowModifications(), parent.getNotificationString());
    // cancel edit if the dialog could not be set up
    try {
        setCursor(AppConfig.WAIT_CURSOR);
        // The dialog gets the DbAction object that is in the list itself, not a copy made here.
        if (!dlg.set(dbAction, workingCopy.getNonDeletedFields())) {
            return;
        }
    } finally {
        setCursor(AppConfig.DEFAULT_CURSOR);
    }
    dlg.setLocationRelativeTo(this);
    dlg.setVisible(true);
    // update selected dbAction if dialog was confirmed
    if (dlg.OK) {
        // The return value of get() is not kept; the repaint shows whatever state the shared
        // DbAction object has after the dialog closed.
        dlg.get();
        lstDbActions.repaint();
    }
    dlg.dispose();
}

private void cmdDeleteActionPerformed(java.awt.event.ActionEvent evt) {
    // check if one or more dbActions are selected
    Object[] selectedValues = lstDbActions.getSelectedValues();
    if(selectedValues.length == 0) {
        JOptionPane.showMessageDialog(this, getTransMsg(TEXTS[10]));
        return;
    }

    // ask user if the selected dbActions should be deleted
    String msg;
    // One highlighted action gets a message with its name; several get one shared message.
    if (selectedValues.length == 1) {
        msg = getTransMsg(TEXTS[13], ((DbAction) selectedValues[0]).getName());
    } else {
        msg = getTransMsg(TEXTS[12]);
    }
    if(JOptionPane.showConfirmDialog(this, msg,
            getTransMsg(TEXTS[14]), JOptionPane.YES_NO_OPTION)
            == JOptionPane.YES_OPTION) {
        // delete all selected dbActions
        for(Object ia : selectedValues) {
            model.deleteDbAction((DbAction) ia);
        }
    }
}


    /**
     * Offers no checks of its own; it always reports the panel as valid.
     */
    public boolean checkPanel() {
        return true;
    }

    /**
     * Clears the target's action list and refills it in on-screen order with the same DbAction
     * objects, so their active flags come along as they are.
     */
    public void saveIndexClass(IndexClass indexClass) {
        indexClass.getDbActions().clear();
        for (int i = 0; i < model.getSize(); i++) {
            DbAction ia = model.getElementAt(i);
            indexClass.addDbAction(ia);
        }
    }


    /**
     * Always accepts the given IndexClass without checking it.
     */
    public boolean validateSingleObject(IndexClass indexClass) {
        return true;
    }
}
