/*
 * Edits an index class's fields in a table with six columns: name, label, type and three flags.
 * Call order matters. init installs the type editor from the setup data, and setIndexClass wraps
 * the class's field list in an ObservableList. Every cell edit, add or delete then fires a change
 * on that list. The table shows only non-deleted fields, so a row number indexes
 * getNonDeletedFields, not the full list. saveIndexClass copies the edited list to the target, and
 * validateSingleObject checks names and types.
 */
package scanclient.gui.admin.model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.IndexClass;

import daltetec.gui.components.PanelEx;
import daltetec.util.ObservableList;

/**
 * The fields tab of the index class dialog: a table of the class's fields (name, label, type,
 * required, hidden, read-only), edited in place, with add and delete. The class's field list
 * becomes an ObservableList, so the other tabs hear of each change.
 */
public class IndexClassFieldsPanel extends PanelEx implements ThemableComponent {
    /**
     * Translation keys for the headers, in column order. getValueAt and setValueAt use the same
     * order: 0 name, 1 label, 2 type, 3 to 5 flags.
     */
    static final String[] COLUMNS = { "colName", "colLabel", "colType", "colRequired", "colHidden", "colReadOnly" };

    private ObservableJobSetupData allData;
    private EntityDialog parent;
    private IndexClass workingCopy;
    private final FieldsTableModel model = new FieldsTableModel();
    private final JTable table = new JTable(model);
    private final JButton cmdAdd = new JButton();
    private final JButton cmdDelete = new JButton();

    public IndexClassFieldsPanel() {
        super(new BorderLayout(0, 4));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setFillsViewportHeight(true);
        add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
        buttons.setOpaque(false);
        buttons.add(cmdAdd);
        buttons.add(cmdDelete);
        add(buttons, BorderLayout.SOUTH);
        cmdAdd.addActionListener(e -> addField());
        cmdDelete.addActionListener(e -> deleteField());
        translate();
    }

    public void init(ObservableJobSetupData allData, EntityDialog parent) {
        this.allData = allData;
        this.parent = parent;
        JComboBox<FieldType> types = new JComboBox<>();
        if (allData != null) {
            for (FieldType t : allData.fieldTypes) {
                types.addItem(t);
            }
        }
        // The type editor is a combo box filled with the field types known at init time; with null
        // data it is empty.
        table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(types));
    }

    @SuppressWarnings("unchecked")
    public void setIndexClass(IndexClass indexClass) {
        workingCopy = indexClass;
        // Wrapping happens only once, and fieldChanged casts getFields to ObservableList, so this
        // must run before any edit.
        if (!(workingCopy.getFields() instanceof ObservableList)) {
            workingCopy.setIndexFields(new ObservableList<>(workingCopy.getFields()));
        }
        model.fireTableDataChanged();
        // Without a parent dialog the panel is editable.
        boolean editable = parent == null || parent.isAllowModifications();
        cmdAdd.setEnabled(editable);
        cmdDelete.setEnabled(editable);
    }

    public JTable getTable() {
        return table;
    }

    @Override
    public void applyTheme(GuiTheme theme) {
        table.setSelectionBackground(theme.getBaseColor());
    }

    @Override
    public void translate() {
        super.translate();
        cmdAdd.setText(getTransMsg("cmdAdd"));
        cmdDelete.setText(getTransMsg("cmdDelete"));
        for (int i = 0; i < COLUMNS.length; i++) {
            table.getColumnModel().getColumn(i).setHeaderValue(getTransMsg(COLUMNS[i]));
        }
        table.getTableHeader().repaint();
    }

    /** Ends the edit of a cell, so that its value counts. */
    public boolean checkPanel() {
        // Returns true when no cell is being edited. Otherwise it returns the result of
        // stopCellEditing, which is false when the editor rejects its value.
        return !table.isEditing() || table.getCellEditor().stopCellEditing();
    }

    /** Gives the class the fields as edited. */
    public void saveIndexClass(IndexClass indexClass) {
        // When the target is the working copy itself nothing happens. Any other class gets a new
        // ArrayList copy, so it does not share the ObservableList.
        if (indexClass != workingCopy) {
            indexClass.setIndexFields(new ArrayList<>(workingCopy.getFields()));
        }
    }

    /** Each field that is not deleted needs a name, unique within the class, and a type. */
    public boolean validateSingleObject(IndexClass indexClass) {
        Set<String> names = new HashSet<>();
        for (Field f : indexClass.getNonDeletedFields()) {
            // Names are trimmed and compared in lower case, so "Name" and " name " clash. Only the
            // first error is shown, and false is returned.
            String name = f.getName() == null ? "" : f.getName().trim();
            String error = name.isEmpty() ? getTransMsg("fieldNameMissing")
                    : !names.add(name.toLowerCase()) ? getTransMsg("fieldNameNotUnique", name)
                    : f.getType() == null ? getTransMsg("fieldTypeMissing", name) : null;
            if (error != null) {
                JOptionPane.showMessageDialog(this, error);
                return false;
            }
        }
        return true;
    }

    private List<Field> rows() {
        // Before setIndexClass there is no class, so the table shows no rows.
        return workingCopy == null ? new ArrayList<>() : workingCopy.getNonDeletedFields();
    }

    private void addField() {
        // A pending cell edit is committed first; if it is rejected, nothing is added.
        if (!checkPanel()) {
            return;
        }
        Field f = new Field();
        f.setName("");
        if (allData != null && !allData.fieldTypes.isEmpty()) {
            // A new field takes the first known field type. If there is none, its type stays
            // unset, and validation later reports it as missing.
            f.setType(allData.fieldTypes.get(0));
        }
        workingCopy.addField(f);
        model.fireTableDataChanged();
        // The new field is expected to be the last non-deleted row. It is selected and its name
        // cell opened for editing.
        int row = rows().size() - 1;
        table.setRowSelectionInterval(row, row);
        table.editCellAt(row, 0);
    }

    /** A field is marked deleted, so that its values stay readable on the server. */
    private void deleteField() {
        int row = table.getSelectedRow();
        if (row < 0 || !checkPanel()) {
            return;
        }
        // The selected row indexes the non-deleted fields, so the right field is marked even when
        // deleted fields sit before it.
        Field f = rows().get(row);
        f.setDeleted(true);
        // The list event is fired before the table refresh, so other tabs see the deletion.
        fieldChanged(f);
        model.fireTableDataChanged();
    }

    private void fieldChanged(Field f) {
        ObservableList<Field> fields = (ObservableList<Field>) workingCopy.getFields();
        // The index is taken from the full list, deleted fields included, and the event covers
        // just that one element.
        int i = fields.indexOf(f);
        fields.fireContentsChanged(fields, i, i);
    }

    private class FieldsTableModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return rows().size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public Class<?> getColumnClass(int col) {
            // Columns 3 to 5 are Boolean, so they show as check boxes; column 2 is FieldType and
            // columns 0 and 1 are String.
            return col >= 3 ? Boolean.class : col == 2 ? FieldType.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Every cell follows the same rule as the add and delete buttons.
            return parent == null || parent.isAllowModifications();
        }

        @Override
        public Object getValueAt(int row, int col) {
            Field f = rows().get(row);
            switch (col) {
            case 0: return f.getName();
            case 1: return f.getDisplayLabel();
            case 2: return f.getType();
            case 3: return f.isRequired();
            case 4: return f.isHidden();
            default: return f.isReadOnly();
            }
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            Field f = rows().get(row);
            switch (col) {
            // Names are stored trimmed, and validation compares them the same way.
            case 0: f.setName(((String) value).trim()); break;
            case 1: f.setDisplayLabel((String) value); break;
            case 2: f.setType((FieldType) value); break;
            case 3: f.setRequired((Boolean) value); break;
            case 4: f.setHidden((Boolean) value); break;
            default: f.setReadOnly((Boolean) value); break;
            }
            // Each cell change is reported on the observable field list.
            fieldChanged(f);
        }
    }
}
