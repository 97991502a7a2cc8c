/*
 * Shows a modal editor for one FieldType: its name, description, data type, CHAR length, date/time
 * pattern, value ranges and an optional table of list items with user-named columns. setFieldType
 * copies a type into the controls, and the inherited OK handling then calls checkDialog,
 * validateSingleObject, saveSingleObject and saveToServer in turn. Choosing a data type disables
 * every optional control and enables only those that type uses. Document listeners on the pattern
 * and range fields re-parse on each keystroke and store the result in validRanges, which
 * checkDialog reads later. Column deletions and imports are tracked in deletedColIdx, which goes
 * to the server and to invalidateAllFieldsWithDeletedColumns so fields that point at removed
 * columns can be reset.
 */
package scanclient.gui;

import com.jidesoft.grid.EditableTableHeader;
import com.jidesoft.grid.SortEvent;
import com.jidesoft.grid.SortListener;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.AppConfig;
import scanclient.gui.admin.model.EntityDialog;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.gui.utils.ErrorHandler;
import scanclient.gui.utils.ListReorderToolbar;
import scanclient.model.Job;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.IndexClass;
import scanclient.util.GUtil;

import daltetec.gui.components.ITComboBox;
import daltetec.gui.utils.LocalizedAutoResizePopupMenuCustomizer;
import daltetec.gui.utils.LocalizedQuickTableFilterField;
import daltetec.gui.utils.LocalizedTableColumnChooserPopupMenuCustomizer;
import daltetec.gui.utils.SwingUtils;

public class FieldTypeDialog extends EntityDialog<FieldType> implements ThemableComponent {
    /**
     * Set in the static initializer after the string table is built.
     */
    private static Logger logger;
    /**
     * Shared setup data, read for all jobs (to find fields that use this type) and all field types
     * (to check that names are unique).
     */
    private ObservableJobSetupData allData = null;
    /**
     * The type passed to setFieldType; saveFieldType and the column-usage scans compare fields
     * against this exact instance.
     */
    private FieldType originalFieldType;
    /**
     * Holds the list-item rows; the table sees it through the quick filter and the sortable
     * wrapper, so view rows and model rows can differ.
     */
    private MyTableModel tblModel;
    private EditableTableHeader header;
    /**
     * Counter for default names of added columns; it only grows, so later columns get higher
     * numbers even after deletions.
     */
    int nextColNum = 1;
    /**
     * Lowest list column index removed in this session, or -1 for none; import and turning the
     * list off set it to 0.
     */
    int deletedColIdx = -1;
    /**
     * Result of the most recent ranges parse, written by the ranges document listener and read by
     * checkDialog.
     */
    private boolean validRanges = false;
    private JCheckBox chkStrict;
    private JCheckBox chkValues;
    private ITComboBox cmbType;
    private JButton cmdAddColumn;
    private JButton cmdAddRow;
    private JButton cmdCancel;
    private JButton cmdClear;
    private JButton cmdDeleteColumn;
    private JButton cmdDeleteRow;
    private JButton cmdImport;
    private JButton cmdOK;
    private LocalizedQuickTableFilterField fltListItems;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JToolBar jToolBar2;
    private JLabel lblDescription;
    private JLabel lblFormat;
    private JLabel lblLength;
    private JLabel lblName;
    private JLabel lblRanges;
    private JLabel lblRangesParsedTitle;
    private JLabel lblRangesTip;
    private JLabel lblSample;
    private JLabel lblSamplePreview;
    private JLabel lblTableMsg;
    private JLabel lblType;
    private JPanel pnlListItems;
    private JPopupMenu popupDeleteCol;
    private JSpinner spinLength;
    private SortableTable tblValues;
    private ListReorderToolbar tlbReorder;
    private JTextField txtDescription;
    private JTextField txtFormat;
    private JTextField txtName;
    private JTextField txtRanges;
    private JTextField txtRangesParsed;
    /**
     * Message key whose translation is shown as the sample preview when the date/time pattern does
     * not parse.
     */
    private static final String INVALID_PATTERN_MSG_KEY = decodeFormatListenerString("");
    private static final String[] STRINGS;

    // Decodes the string table from two encoded blocks of length-prefixed parts
    static {
        // Each part is read, decoded and stored in order; the char after a part gives the length
        // of the next part.
        String[] strings = new String[108];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 17;
        int pos = -1;
        int key = 244;
        boolean secondBlock = false;
        while (true) {
            pos++;
            // pos is one char before the part here, so the part spans pos+1 up to pos+partLength
            // after the increment above.
            strings[count++] = decode(data.substring(pos, pos + partLength), key);
            pos += partLength;
            // Another length char remains in this block, so keep reading parts with the current
            // key.
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // The first block is done: switch to the second block, with its own first part length
            // and key, and keep appending to the same array.
            secondBlock = true;
            data = "";
            dataLength = data.length();
            partLength = 7;
            pos = -1;
            key = 159;
        }
        STRINGS = strings;
        logger = Logger.getLogger(FieldTypeDialog.class);
    }

    /**
     * XORs each char with the key XORed with a mask that repeats every 7 positions, so equal chars
     * at different positions decode differently; the result is interned.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 173;
                    break;
                case 1:
                    mask = 137;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 249;
                    break;
                case 4:
                    mask = 68;
                    break;
                case 5:
                    mask = 133;
                    break;
                default:
                    mask = 190;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Same position-cycled XOR as decode, but with its own mask table and a fixed key; used for
     * the single constant above.
     */
    private static String decodeFormatListenerString(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 248;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 130;
                    break;
                default:
                    mask = 219;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (95 ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Builds the components, then the table pipeline and the listeners, and ends with no type
     * selected so every optional control stays disabled until setFieldType picks one.
     */
    public FieldTypeDialog(Window parent, boolean modal, ObservableJobSetupData allData) {
        super(parent, modal);
        this.allData = allData;
        initComponents();
        // Default length 20, minimum 1, step 1; the minimum keeps the length check in checkDialog
        // from failing through the spinner.
        spinLength.setModel(new SpinnerNumberModel(20, 1, Integer.MAX_VALUE, 1));
        DefaultComboBoxModel typesModel = new DefaultComboBoxModel();
        // The combo lists every FieldDataType constant in declaration order.
        for (FieldType.FieldDataType t : FieldType.FieldDataType.values())
            typesModel.addElement(t);
        cmbType.setModel(typesModel);
        SwingUtils.prepareJTable(tblValues);
        tblValues.setShowHorizontalLines(true);
        // Starts with two translated default column headers and no rows.
        tblModel = new MyTableModel(getTransArr(STRINGS[46], 2), 0);
        fltListItems.setTableModel(tblModel);
        // Chain: MyTableModel -> filter field's display model -> SortableTableModel -> table; row
        // edits go to tblModel, while selection indexes refer to the filtered and sorted view.
        SortableTableModel stm = new SortableTableModel(fltListItems.getDisplayTableModel());
        tblValues.setModel(stm);
        tblValues.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Row and column selection changes both refresh which move, delete and clear buttons are
        // enabled.
        tblValues.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

            @Override
            public void valueChanged(ListSelectionEvent e) {
                FieldTypeDialog.this.updateMoveButtons();
            }
        });
        tblValues.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener(){

            @Override
            public void valueChanged(ListSelectionEvent e) {
                FieldTypeDialog.this.updateMoveButtons();
            }
        });
        // The editable header lets users rename list columns in place; reordering is off so view
        // column indexes stay equal to model column indexes, which the save and delete code
        // depends on.
        this.header = new EditableTableHeader(this.tblValues.getColumnModel());
        this.tblValues.setTableHeader(this.header);
        this.header.setReorderingAllowed(false);
        // When a header edit ends, the new names are copied into the model's column identifiers so
        // they are kept when the model is rebuilt.
        this.header.getDefaultEditor().addCellEditorListener(new CellEditorListener(){

            @Override
            public void editingCanceled(ChangeEvent e) {
            }

            @Override
            public void editingStopped(ChangeEvent e) {
                FieldTypeDialog.this.columnNameChanged();
            }
        });
        tblValues.setTableHeader(header);
        // Sorting changes which row is selected in the view, so the move buttons are refreshed
        // when a sort finishes.
        stm.addSortListener(new SortListener(){

            @Override
            public void sortChanged(SortEvent evt) {
                FieldTypeDialog.this.updateMoveButtons();
            }

            @Override
            public void sortChanging(SortEvent evt) {
            }
        });
        TableHeaderPopupMenuInstaller tpmi = new TableHeaderPopupMenuInstaller(tblValues);
        tpmi.addTableHeaderPopupMenuCustomizer(new LocalizedAutoResizePopupMenuCustomizer());
        tpmi.addTableHeaderPopupMenuCustomizer(new LocalizedTableColumnChooserPopupMenuCustomizer());
        // Checks the pattern as it is typed and updates the sample preview.
        txtFormat.getDocument().addDocumentListener(new DocumentListener(){

            public void insertUpdate(DocumentEvent e) {
                this.validate();
            }

            public void removeUpdate(DocumentEvent e) {
                this.validate();
            }

            public void changedUpdate(DocumentEvent e) {
                this.validate();
            }

            void validate() {
                String patternValid = null;
                // For date and time types isPatternValid returns a non-null string for a valid
                // pattern; that string is shown as the preview.
                String pattern = FieldTypeDialog.this.txtFormat.getText();
                FieldType.FieldDataType type = (FieldType.FieldDataType) FieldTypeDialog.this.cmbType.getSelectedItem();
                if (type != null) {
                    switch (type) {
                        case TIMESTAMP: 
                        case TIME: 
                        case DATE: 
                        case DATETIME: {
                            patternValid = FieldType.isPatternValid(pattern, type);
                            FieldTypeDialog.this.lblSamplePreview.setText(patternValid == null ? FieldTypeDialog.this.getTransMsg(INVALID_PATTERN_MSG_KEY) : patternValid);
                        }
                    }
                }
                // For non-date types patternValid stays null and the text turns red; the pattern
                // field is disabled for those types.
                FieldTypeDialog.this.txtFormat.setForeground(patternValid != null ? SystemColor.controlText : Color.red);
                // Setting the ranges text to itself fires its document listener, so the ranges are
                // parsed again with the new pattern.
                FieldTypeDialog.this.txtRanges.setText(FieldTypeDialog.this.txtRanges.getText());
            }

        });
        // Parses the ranges into a temporary FieldType as they are typed, so the edited type is
        // not changed before OK.
        txtRanges.getDocument().addDocumentListener(new DocumentListener(){

            public void insertUpdate(DocumentEvent e) {
                this.validate();
            }

            public void removeUpdate(DocumentEvent e) {
                this.validate();
            }

            public void changedUpdate(DocumentEvent e) {
                this.validate();
            }

            void validate() {
                boolean valid = true;
                FieldType virtualFT = new FieldType();
                virtualFT.setDateTimePattern(FieldTypeDialog.this.txtFormat.getText());
                FieldType.FieldDataType type = (FieldType.FieldDataType) FieldTypeDialog.this.cmbType.getSelectedItem();
                virtualFT.setDataType(type);
                // Date and time ranges are parsed with a null locale and the entered pattern;
                // other types use the default format locale.
                if (type == FieldType.FieldDataType.DATE || type == FieldType.FieldDataType.TIMESTAMP
                        || type == FieldType.FieldDataType.TIME || type == FieldType.FieldDataType.DATETIME) {
                    try {
                        virtualFT.setDateTimePattern(FieldTypeDialog.this.txtFormat.getText());
                        virtualFT.setRangesFromString(FieldTypeDialog.this.txtRanges.getText(), null, virtualFT.getDateTimePattern());
                    } catch (Exception ex) {
                        valid = false;
                    }
                } else {
                    try {
                        virtualFT.setRangesFromString(FieldTypeDialog.this.txtRanges.getText(), GUtil.getDefaultFormatLocale(), virtualFT.getDateTimePattern());
                    } catch (Exception ex) {
                        valid = false;
                    }
                }
                // Any exception from parsing marks the ranges invalid; checkDialog then rejects
                // non-empty ranges for numeric and date types.
                FieldTypeDialog.this.validRanges = valid;
                // Shows the normalized form of what was parsed, so the user can see how the input
                // was read.
                FieldTypeDialog.this.txtRangesParsed.setText(virtualFT.getRangesAsString(null, null));
                if (FieldTypeDialog.this.txtRangesParsed.getText().isEmpty()) {
                    FieldTypeDialog.this.txtRangesParsed.setText("");
                }
                FieldTypeDialog.this.txtRanges.setForeground(valid ? SystemColor.controlText : Color.red);
            }

        });
        // translate() runs after all components exist so every text can be localized.
        this.translate();
        this.getRootPane().setDefaultButton(this.cmdOK);
        tblValues.putClientProperty(STRINGS[71], Boolean.TRUE);
        JTextField edit = new JTextField();
        edit.setBorder(BorderFactory.createEmptyBorder());
        // Selects the whole cell text when editing starts, so typing replaces the old value.
        tblValues.setDefaultEditor(Object.class, new DefaultCellEditor(edit){

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                JTextField c = (JTextField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
                c.selectAll();
                return c;
            }
        });
        // Clearing the selection fires cmbTypeActionPerformed with a null type, which disables
        // every optional control until a type is chosen.
        this.cmbType.setSelectedIndex(-1);
        // Top and bottom move to the first and last view row; up and down move one step, and
        // moveRow ignores targets out of range.
        this.tlbReorder.addTopActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                FieldTypeDialog.this.moveRow(0);
            }
        });
        this.tlbReorder.addUpActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                FieldTypeDialog.this.moveRow(FieldTypeDialog.this.tblValues.getSelectedRow() - 1);
            }
        });
        this.tlbReorder.addDownActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                FieldTypeDialog.this.moveRow(FieldTypeDialog.this.tblValues.getSelectedRow() + 1);
            }
        });
        this.tlbReorder.addBottomActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                FieldTypeDialog.this.moveRow(FieldTypeDialog.this.tblValues.getRowCount() - 1);
            }
        });
    }

    @Override
    public void applyTheme(GuiTheme theme) {
        this.tlbReorder.applyTheme(theme);
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);
        this.header.applyComponentOrientation(o);
    }

    /**
     * Must be called before the dialog is shown; a null type only resets newObjectMode and leaves
     * the controls empty.
     */
    public void setFieldType(FieldType ft, boolean newObjectMode) {
        this.originalFieldType = ft;
        this.newObjectMode = false;
        if (ft == null) {
            return;
        }
        this.newObjectMode = newObjectMode;
        // New types get a generic title; existing ones get a title that includes their name.
        if (this.newObjectMode) {
            this.setTitle(this.getTransMsg(STRINGS[101]));
        } else {
            this.setTitle(this.getTransMsg(STRINGS[10], ft.getName()));
        }
        if (ft.getName() != null) {
            this.txtName.setText(ft.getName());
        }
        if (ft.getDescription() != null) {
            this.txtDescription.setText(ft.getDescription());
        }
        if (ft.getDataType() != null) {
            // Selecting the type fires cmbTypeActionPerformed, which enables the matching controls
            // and may fill in a default date/time pattern.
            this.cmbType.setSelectedItem((Object)ft.getDataType());
        }
        // Setting the pattern after the type overwrites any default that the type change put in.
        this.spinLength.setValue(ft.getLength());
        if (ft.getDateTimePattern() != null) {
            this.txtFormat.setText(ft.getDateTimePattern());
        }
        // Ranges are read for display with the default format locale; for date and time types they
        // are formatted again with a null locale and the type's pattern, the same way the ranges
        // listener parses them.
        String rangesAsString = ft.getRangesAsString(GUtil.getDefaultFormatLocale(), ft.getDateTimePattern());
        if (rangesAsString != null && !rangesAsString.trim().isEmpty()) {
            if (ft.getDataType() != FieldType.FieldDataType.DATE && ft.getDataType() != FieldType.FieldDataType.TIME && ft.getDataType() != FieldType.FieldDataType.DATETIME && ft.getDataType() != FieldType.FieldDataType.TIMESTAMP) {
                this.txtRanges.setText(rangesAsString);
            } else {
                this.txtRanges.setText(ft.getRangesAsString(null, ft.getDateTimePattern()));
            }
        }
        // The list box is ticked when the type has values or is flagged as a list, even a list
        // with no rows.
        this.chkValues.setSelected(ft.getValues().size() > 0 || ft.isList());
        // Called directly because setSelected does not fire the checkbox action listener; it
        // brings the table controls in line with the box.
        this.chkValuesActionPerformed(null);
        this.setListItems(ft);
        this.chkStrict.setSelected(ft.isStrict());
        // Asks the inherited edit-lock handling to start editing this single type; saveToServer
        // later sends the matching end request.
        this.requestEntityEdit(Arrays.asList(ft));
    }

    /**
     * Each ListItem's data list becomes one table row; a type that is not a list gets the two
     * default headers.
     */
    private void setListItems(FieldType ft) {
        List<List<String>> listItems = new ArrayList<List<String>>();
        for (FieldType.ListItem item : ft.getValues()) {
            listItems.add(item.getData());
        }
        List<String> headers = null;
        headers = ft.isList() ? ft.getListItemsColumnNames() : Arrays.asList(this.getTransArr(STRINGS[46], 2));
        this.setListItems(headers, listItems);
    }

    /**
     * Clears the rows first, then swaps in both headers and data; DefaultTableModel needs Vectors,
     * so the lists are copied into them.
     */
    private void setListItems(List<String> headers, List<List<String>> listItems) {
        this.tblModel.setRowCount(0);
        Vector<String> colHeaders = new Vector<String>(headers);
        Vector<Vector<String>> vListItems = new Vector<Vector<String>>();
        for (List<String> l : listItems) {
            vListItems.add(new Vector<String>(l));
        }
        this.tblModel.setDataVector(vListItems, colHeaders);
    }

    public int getDeletedColIdx() {
        return this.deletedColIdx;
    }

    /**
     * Copies the controls into ft; used for the object under edit when OK is pressed.
     */
    private void saveFieldType(FieldType ft) {
        // A new type, or one that was not a list before, has no stored columns to invalidate; a
        // list that is now unticked loses every column, so 0 marks all columns from index 0 on as
        // deleted; otherwise the value from deleteColumn or import is kept.
        if (this.newObjectMode || !this.originalFieldType.isList()) {
            this.deletedColIdx = -1;
        } else if (!this.chkValues.isSelected()) {
            this.deletedColIdx = 0;
        }
        ft.setName(this.txtName.getText());
        ft.setDescription(this.txtDescription.getText());
        ft.setDataType((FieldType.FieldDataType)this.cmbType.getSelectedItem());
        ft.setLength((Integer)this.spinLength.getValue());
        // Pattern and range parse errors are swallowed here; checkDialog has already rejected
        // invalid input before saving.
        try {
            ft.setDateTimePattern(this.txtFormat.getText());
        } catch (Exception ex) {
            // ignored
        }
        try {
            FieldType.FieldDataType type = (FieldType.FieldDataType)this.cmbType.getSelectedItem();
            switch (type) {
                default: {
                    // Every type parses ranges here with the default format locale and the pattern
                    // just stored.
                    ft.setRangesFromString(this.txtRanges.getText(), GUtil.getDefaultFormatLocale(), ft.getDateTimePattern());
                }
            }
        } catch (Exception ex) {
            // ignored
        }
        // Headers are read from the column model in view order; with reordering off this matches
        // the model column order.
        if (this.chkValues.isEnabled() && this.chkValues.isSelected()) {
            ArrayList<String> colHeaders = new ArrayList<String>(this.tblValues.getColumnModel().getColumnCount());
            for (int col = 0; col < this.tblValues.getColumnModel().getColumnCount(); ++col) {
                colHeaders.add(this.tblValues.getColumnModel().getColumn(col).getHeaderValue().toString());
            }
            // Rebuilds the list from the table: every model row (not just rows that pass the
            // filter) becomes a value, with cells in column order.
            ft.enableList(colHeaders);
            ft.setStrict(this.chkStrict.isSelected());
            for (int row = 0; row < this.tblModel.getRowCount(); ++row) {
                ArrayList<String> items = new ArrayList<String>(this.tblValues.getColumnModel().getColumnCount());
                for (int col = 0; col < this.tblValues.getColumnModel().getColumnCount(); ++col) {
                    items.add((String)this.tblModel.getValueAt(row, col));
                }
                ft.addValue(items);
            }
        } else {
            // Without an active list the values are dropped and strict mode is switched off.
            ft.disableList();
            ft.setStrict(false);
        }
    }

    /**
     * Removes list column idx after asking the user, and records the lowest index removed so
     * fields referencing later columns can be invalidated.
     */
    private void deleteColumn(int idx) {
        if (idx < 0) {
            return;
        }
        boolean usedByDS = false;
        if (this.originalFieldType != null) {
            // Looks for any field of this exact type whose value, description or filter column
            // index is idx or higher, since removing idx shifts or removes those columns. Example:
            // idx 2 and a field with description column 3 gives usedByDS true; all three indexes
            // at 0 or 1 leave it false.
            ds_scan: for (Job ds : this.allData.jobs) {
                for (IndexClass ic : ds.getAllIndexClasses()) {
                    for (Field f : ic.getFields()) {
                        if (f.getType() != this.originalFieldType) continue;
                        if (f.getValueColIdx() < idx && f.getDescrColIdx() < idx && f.getFilterColIdx() < idx) continue;
                        usedByDS = true;
                        break ds_scan;
                    }
                }
            }
        }
        // A stronger warning is shown when fields are affected; both messages include the column
        // name.
        String s = usedByDS ? STRINGS[96] : STRINGS[72];
        String msg = this.getTransMsg(s, this.tblValues.getColumnModel().getColumn(idx).getHeaderValue().toString());
        Object[] options = this.getTransArr(STRINGS[78], 2);
        // Index 0 is the first of the two translated options; any other choice, or closing the
        // dialog, cancels.
        if (JOptionPane.showOptionDialog(this, msg, this.getTransMsg(STRINGS[61]), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, this.getTransMsg(STRINGS[4])) != 0) {
            return;
        }
        this.tblValues.getColumnModel().getColumn(idx);
        this.tblModel.removeColumn(idx);
        // Keeps a column selected at the same position, or the new last one. Example: 3 columns,
        // delete index 2 leaves 2, so index 1 is selected.
        int newIdx = idx >= this.tblValues.getColumnCount() ? this.tblValues.getColumnCount() - 1 : idx;
        if (newIdx >= 0) {
            this.tblValues.getColumnModel().getSelectionModel().setSelectionInterval(newIdx, newIdx);
        }
        this.tblValues.requestFocus();
        this.tblValues.editCellAt(0, this.tblValues.getColumnCount() - 1);
        // Only the lowest deleted index is kept: deleting index 3 and then index 1 gives 1, since
        // every column from there on has moved.
        if (this.deletedColIdx != -1) {
            this.deletedColIdx = Math.min(this.deletedColIdx, idx);
        } else {
            this.deletedColIdx = idx;
        }
    }

    /**
     * Moves the selected row to newIdx, which is treated both as a model index and as a view
     * index; the move buttons are only enabled while the filter text is empty.
     */
    private void moveRow(int newIdx) {
        if (newIdx < 0 || newIdx >= this.tblValues.getRowCount()) {
            return;
        }
        int selectedRowIdx = this.tblValues.getSelectedRow();
        if (selectedRowIdx < 0) {
            return;
        }
        // moveRow(start, end, to) moves the single row at selectedRowIdx to newIdx; the selection
        // follows it.
        this.tblModel.moveRow(selectedRowIdx, selectedRowIdx, newIdx);
        this.tblValues.getSelectionModel().setSelectionInterval(newIdx, newIdx);
    }

    @Override
    protected JButton getOKButton() {
        return this.cmdOK;
    }

    @Override
    protected boolean checkDialog() {
        String name = this.txtName.getText();
        if (name != null) {
            name = name.trim();
        }
        if (name == null || name.isEmpty()) {
            JOptionPane.showMessageDialog(this, this.getTransMsg(STRINGS[70]));
            this.txtName.requestFocus();
            return false;
        }
        FieldType.FieldDataType type = (FieldType.FieldDataType)this.cmbType.getSelectedItem();
        if (type == null) {
            JOptionPane.showMessageDialog(this, this.getTransMsg(STRINGS[85]));
            this.cmbType.requestFocus();
            return false;
        }
        switch (type) {
            case TIMESTAMP: 
            case TIME: 
            case DATE: 
            case DATETIME: {
                // Blank or unparsable patterns are rejected for all four date and time types.
                if (this.txtFormat.getText().trim().isEmpty() || FieldType.isPatternValid(this.txtFormat.getText(), type) == null) {
                    JOptionPane.showMessageDialog(this, this.getTransMsg(STRINGS[55]));
                    this.txtFormat.requestFocus();
                    return false;
                }
                break;
            }
            case CHAR: {
                int length = (Integer)this.spinLength.getValue();
                if (length <= 0) {
                    JOptionPane.showMessageDialog(this, this.getTransMsg(STRINGS[49]));
                    this.spinLength.requestFocus();
                    return false;
                }
                // An empty list is allowed only after the user confirms with the first option;
                // this prompt is shown over the main frame.
                if (this.chkValues.isSelected() && this.tblModel.getRowCount() == 0) {
                    int result = JOptionPane.showOptionDialog(AppConfig.getMainFrame(), this.getTransMsg(STRINGS[7]), this.getTransMsg(STRINGS[66]), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, this.getTransArr(STRINGS[3], 2), this.getTransMsg(STRINGS[4]));
                    if (result != 0) {
                        return false;
                    }
                }
                break;
            }
            default:
                break;
        }
        switch (type) {
            case TIMESTAMP: 
            case TIME: 
            case DATE: 
            case DATETIME: 
            case DOUBLE: 
            case INTEGER: {
                String ranges = this.txtRanges.getText().trim();
                // Empty ranges always pass; otherwise the result of the last listener parse
                // decides.
                if (!(ranges.equals("") || this.validRanges)) {
                    JOptionPane.showMessageDialog(this, this.getTransMsg(STRINGS[86]));
                    this.txtRanges.requestFocus();
                    return false;
                }
                break;
            }
            default:
                break;
        }
        // The column-name checks apply only when the list is enabled, ticked and has at least one
        // row.
        if (!this.chkValues.isEnabled()) {
            return true;
        }
        if (!this.chkValues.isSelected()) {
            return true;
        }
        if (this.tblModel.getRowCount() <= 0) {
            return true;
        }
        // Compares every pair of columns once, case-sensitively. Example: headers A, B, A fail at
        // c=0, c1=2 and the message names A.
        for (int c = 0; c < this.tblValues.getColumnModel().getColumnCount(); ++c) {
            String colName = this.tblValues.getColumnModel().getColumn(c).getHeaderValue().toString();
            if (colName.isEmpty()) {
                JOptionPane.showMessageDialog(this, this.getTransMsg(STRINGS[12]));
                return false;
            }
            for (int c1 = c + 1; c1 < this.tblValues.getColumnModel().getColumnCount(); ++c1) {
                String colName2 = this.tblValues.getColumnModel().getColumn(c1).getHeaderValue().toString();
                if (!colName.equals(colName2)) continue;
                JOptionPane.showMessageDialog(this, this.getTransMsg(STRINGS[56], colName));
                return false;
            }
        }
        return true;
    }

    @Override
    protected void saveSingleObject(FieldType object) {
        this.saveFieldType(object);
    }

    @Override
    protected boolean validateSingleObject(FieldType obj) {
        String name = obj.getName();
        for (FieldType ft : this.allData.fieldTypes) {
            if (!name.equalsIgnoreCase(ft.getName())) continue;
            if (ft.getUuid().equals(obj.getUuid())) continue;
            JOptionPane.showMessageDialog(this, this.getTransMsg(STRINGS[81]));
            this.txtName.setSelectionStart(0);
            this.txtName.setSelectionEnd(this.txtName.getText().length());
            this.txtName.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected boolean isObjectModified(FieldType oxt, FieldType nxt) {
        return !oxt.equalsWithFieldType(nxt);
    }

    @Override
    protected Collection<Map<String, ?>> saveToServer(List<FieldType> obj) throws Exception {
        try {
            this.setCursor(AppConfig.WAIT_CURSOR);
            Collection<Map<String, ?>> json = AppConfig.getServerConnection().saveFieldType(obj.get(0), this.deletedColIdx);
            // The edit-end request is sent only after a successful save.
            this.sendEntityEditEndRequest();
            return json;
        }
        catch (Exception ex) {
            ErrorHandler.handleError(this, this.multiObjectMode ? this.getTransMsg(STRINGS[64]) : this.getTransMsg(STRINGS[53]), ex);
            throw ex;
        }
        finally {
            this.setCursor(AppConfig.DEFAULT_CURSOR);
        }
    }

    /**
     * Builds and lays out the components; the optional controls start disabled and are switched on
     * by cmbTypeActionPerformed and chkValuesActionPerformed.
     */
    private void initComponents() {
        this.popupDeleteCol = new JPopupMenu();
        this.jPanel4 = new JPanel();
        this.cmdOK = new JButton();
        this.cmdCancel = new JButton();
        this.jPanel2 = new JPanel();
        this.lblName = new JLabel();
        this.txtName = new JTextField();
        this.lblDescription = new JLabel();
        this.txtDescription = new JTextField();
        this.lblType = new JLabel();
        this.cmbType = new ITComboBox();
        this.lblLength = new JLabel();
        this.spinLength = new JSpinner();
        this.lblRanges = new JLabel();
        this.txtRanges = new JTextField();
        this.lblRangesTip = new JLabel();
        this.lblFormat = new JLabel();
        this.txtFormat = new JTextField();
        this.jPanel3 = new JPanel();
        this.lblSample = new JLabel();
        this.lblSamplePreview = new JLabel();
        this.jPanel1 = new JPanel();
        this.chkValues = new JCheckBox();
        this.chkStrict = new JCheckBox();
        this.pnlListItems = new JPanel();
        this.jScrollPane1 = new JScrollPane();
        this.tblValues = new SortableTable();
        this.fltListItems = new LocalizedQuickTableFilterField();
        this.jToolBar2 = new JToolBar();
        this.cmdAddColumn = new JButton();
        this.cmdDeleteColumn = new JButton();
        this.cmdAddRow = new JButton();
        this.cmdDeleteRow = new JButton();
        this.cmdClear = new JButton();
        this.cmdImport = new JButton();
        this.tlbReorder = new ListReorderToolbar();
        this.lblTableMsg = new JLabel();
        this.lblRangesParsedTitle = new JLabel();
        this.txtRangesParsed = new JTextField();
        this.popupDeleteCol.setName(STRINGS[97]);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(FieldTypeDialog.class);
        this.setTitle(resourceMap.getString(STRINGS[75], new Object[0]));
        this.setName(STRINGS[11]);
        this.jPanel4.setName(STRINGS[106]);
        this.cmdOK.setText(resourceMap.getString(STRINGS[59], new Object[0]));
        this.cmdOK.setName(STRINGS[58]);
        this.cmdOK.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                FieldTypeDialog.this.cmdOKActionPerformed(evt);
            }
        });
        this.cmdCancel.setText(resourceMap.getString(STRINGS[5], new Object[0]));
        this.cmdCancel.setName(STRINGS[88]);
        this.cmdCancel.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                FieldTypeDialog.this.cmdCancelActionPerformed(evt);
            }
        });
        GroupLayout jPanel4Layout = new GroupLayout(this.jPanel4);
        this.jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel4Layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.cmdOK).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.cmdCancel)));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel4Layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.cmdCancel).addComponent(this.cmdOK)).addContainerGap()));
        this.jPanel2.setName(STRINGS[74]);
        // Grid rows in jPanel2: 0 name, 1 description, 2 type, 3 length, 4 format, 5 sample
        // preview, 6 ranges, 7 parsed ranges, 8 ranges tip, 9 list panel.
        this.jPanel2.setLayout(new GridBagLayout());
        this.lblName.setDisplayedMnemonic('n');
        this.lblName.setLabelFor(this.txtName);
        this.lblName.setText(resourceMap.getString(STRINGS[33], new Object[0]));
        this.lblName.setName(STRINGS[28]);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        this.jPanel2.add(this.lblName, gridBagConstraints);
        this.txtName.setText(resourceMap.getString(STRINGS[87], new Object[0]));
        this.txtName.setName(STRINGS[98]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        this.jPanel2.add(this.txtName, gridBagConstraints);
        this.lblDescription.setDisplayedMnemonic('d');
        this.lblDescription.setLabelFor(this.txtDescription);
        this.lblDescription.setText(resourceMap.getString(STRINGS[54], new Object[0]));
        this.lblDescription.setName(STRINGS[22]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        this.jPanel2.add(this.lblDescription, gridBagConstraints);
        this.txtDescription.setText(resourceMap.getString(STRINGS[60], new Object[0]));
        this.txtDescription.setName(STRINGS[62]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        this.jPanel2.add(this.txtDescription, gridBagConstraints);
        this.lblType.setDisplayedMnemonic('t');
        this.lblType.setLabelFor(this.cmbType);
        this.lblType.setText(resourceMap.getString(STRINGS[65], new Object[0]));
        this.lblType.setName(STRINGS[89]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        this.jPanel2.add(this.lblType, gridBagConstraints);
        this.cmbType.setName(STRINGS[13]);
        this.cmbType.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                FieldTypeDialog.this.cmbTypeActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        this.jPanel2.add(this.cmbType, gridBagConstraints);
        this.lblLength.setDisplayedMnemonic('x');
        this.lblLength.setLabelFor(this.spinLength);
        this.lblLength.setText(resourceMap.getString(STRINGS[67], new Object[0]));
        this.lblLength.setEnabled(false);
        this.lblLength.setName(STRINGS[43]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        this.jPanel2.add(this.lblLength, gridBagConstraints);
        this.spinLength.setEnabled(false);
        this.spinLength.setName(STRINGS[26]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 15, 5);
        this.jPanel2.add(this.spinLength, gridBagConstraints);
        this.lblRanges.setDisplayedMnemonic('r');
        this.lblRanges.setLabelFor(this.txtRanges);
        this.lblRanges.setText(resourceMap.getString(STRINGS[100], new Object[0]));
        this.lblRanges.setEnabled(false);
        this.lblRanges.setName(STRINGS[95]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        this.jPanel2.add(this.lblRanges, gridBagConstraints);
        this.txtRanges.setText(resourceMap.getString(STRINGS[27], new Object[0]));
        this.txtRanges.setEnabled(false);
        this.txtRanges.setName(STRINGS[35]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        this.jPanel2.add(this.txtRanges, gridBagConstraints);
        this.lblRangesTip.setFont(this.lblRangesTip.getFont().deriveFont(this.lblRangesTip.getFont().getSize() - 1.0f));
        this.lblRangesTip.setText(resourceMap.getString(STRINGS[50], new Object[0]));
        this.lblRangesTip.setName(STRINGS[19]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        this.jPanel2.add(this.lblRangesTip, gridBagConstraints);
        this.lblFormat.setDisplayedMnemonic('f');
        this.lblFormat.setLabelFor(this.txtFormat);
        this.lblFormat.setText(resourceMap.getString(STRINGS[6], new Object[0]));
        this.lblFormat.setEnabled(false);
        this.lblFormat.setName(STRINGS[107]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        this.jPanel2.add(this.lblFormat, gridBagConstraints);
        this.txtFormat.setText(resourceMap.getString(STRINGS[104], new Object[0]));
        this.txtFormat.setEnabled(false);
        this.txtFormat.setName(STRINGS[69]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        this.jPanel2.add(this.txtFormat, gridBagConstraints);
        this.jPanel3.setName(STRINGS[105]);
        this.lblSample.setFont(this.lblSample.getFont().deriveFont(this.lblSample.getFont().getSize() - 1.0f));
        this.lblSample.setText(resourceMap.getString(STRINGS[31], new Object[0]));
        this.lblSample.setName(STRINGS[84]);
        this.lblSamplePreview.setFont(this.lblSamplePreview.getFont().deriveFont(this.lblSamplePreview.getFont().getStyle() | 1, this.lblSamplePreview.getFont().getSize() - 1));
        this.lblSamplePreview.setText(resourceMap.getString(STRINGS[16], new Object[0]));
        this.lblSamplePreview.setName(STRINGS[82]);
        GroupLayout jPanel3Layout = new GroupLayout(this.jPanel3);
        this.jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel3Layout.createSequentialGroup().addComponent(this.lblSample).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.lblSamplePreview, GroupLayout.DEFAULT_SIZE, 534, Short.MAX_VALUE)));
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.lblSample).addComponent(this.lblSamplePreview)));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        this.jPanel2.add(this.jPanel3, gridBagConstraints);
        this.jPanel1.setBorder(BorderFactory.createEtchedBorder());
        this.jPanel1.setName(STRINGS[91]);
        this.chkValues.setMnemonic('s');
        this.chkValues.setText(resourceMap.getString(STRINGS[20], new Object[0]));
        this.chkValues.setEnabled(false);
        this.chkValues.setName(STRINGS[14]);
        this.chkValues.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                FieldTypeDialog.this.chkValuesActionPerformed(evt);
            }
        });
        this.chkStrict.setMnemonic('t');
        this.chkStrict.setText(resourceMap.getString(STRINGS[21], new Object[0]));
        this.chkStrict.setEnabled(false);
        this.chkStrict.setName(STRINGS[90]);
        this.pnlListItems.setName(STRINGS[52]);
        this.jScrollPane1.setName(STRINGS[32]);
        this.tblValues.setColumnSelectionAllowed(true);
        this.tblValues.setName(STRINGS[2]);
        this.jScrollPane1.setViewportView(this.tblValues);
        this.fltListItems.setName(STRINGS[17]);
        this.fltListItems.setShowMismatchColor(true);
        this.fltListItems.setWildcardEnabled(true);
        this.jToolBar2.setFloatable(false);
        this.jToolBar2.setRollover(true);
        this.jToolBar2.setName(STRINGS[47]);
        this.cmdAddColumn.setIcon(resourceMap.getIcon(STRINGS[15]));
        this.cmdAddColumn.setText(resourceMap.getString(STRINGS[0], new Object[0]));
        this.cmdAddColumn.setToolTipText(resourceMap.getString(STRINGS[92], new Object[0]));
        this.cmdAddColumn.setName(STRINGS[45]);
        this.cmdAddColumn.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                FieldTypeDialog.this.cmdAddColumnActionPerformed(evt);
            }
        });
        this.jToolBar2.add(this.cmdAddColumn);
        this.cmdDeleteColumn.setIcon(resourceMap.getIcon(STRINGS[30]));
        this.cmdDeleteColumn.setText(resourceMap.getString(STRINGS[24], new Object[0]));
        this.cmdDeleteColumn.setToolTipText(resourceMap.getString(STRINGS[37], new Object[0]));
        this.cmdDeleteColumn.setName(STRINGS[42]);
        this.cmdDeleteColumn.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                FieldTypeDialog.this.cmdDeleteColumnActionPerformed(evt);
            }
        });
        this.jToolBar2.add(this.cmdDeleteColumn);
        // These three icons are loaded as class resources, while the add-column and import icons
        // come from the resource map.
        this.cmdAddRow.setIcon(new ImageIcon(this.getClass().getResource(STRINGS[29])));
        this.cmdAddRow.setMnemonic('i');
        this.cmdAddRow.setText(resourceMap.getString(STRINGS[25], new Object[0]));
        this.cmdAddRow.setToolTipText(resourceMap.getString(STRINGS[38], new Object[0]));
        this.cmdAddRow.setEnabled(false);
        this.cmdAddRow.setName(STRINGS[83]);
        this.cmdAddRow.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                FieldTypeDialog.this.cmdAddRowActionPerformed(evt);
            }
        });
        this.jToolBar2.add(this.cmdAddRow);
        this.cmdDeleteRow.setIcon(new ImageIcon(this.getClass().getResource(STRINGS[77])));
        this.cmdDeleteRow.setMnemonic('l');
        this.cmdDeleteRow.setToolTipText(resourceMap.getString(STRINGS[76], new Object[0]));
        this.cmdDeleteRow.setEnabled(false);
        this.cmdDeleteRow.setName(STRINGS[63]);
        this.cmdDeleteRow.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                FieldTypeDialog.this.cmdDeleteRowActionPerformed(evt);
            }
        });
        this.jToolBar2.add(this.cmdDeleteRow);
        this.cmdClear.setIcon(new ImageIcon(this.getClass().getResource(STRINGS[102])));
        this.cmdClear.setMnemonic('c');
        this.cmdClear.setText(resourceMap.getString(STRINGS[1], new Object[0]));
        this.cmdClear.setToolTipText(resourceMap.getString(STRINGS[41], new Object[0]));
        this.cmdClear.setEnabled(false);
        this.cmdClear.setName(STRINGS[40]);
        this.cmdClear.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                FieldTypeDialog.this.cmdClearActionPerformed(evt);
            }
        });
        this.jToolBar2.add(this.cmdClear);
        this.cmdImport.setIcon(resourceMap.getIcon(STRINGS[79]));
        this.cmdImport.setText(resourceMap.getString(STRINGS[51], new Object[0]));
        this.cmdImport.setToolTipText(resourceMap.getString(STRINGS[8], new Object[0]));
        this.cmdImport.setName(STRINGS[9]);
        this.cmdImport.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                FieldTypeDialog.this.cmdImportActionPerformed(evt);
            }
        });
        this.jToolBar2.add(this.cmdImport);
        this.tlbReorder.setFloatable(false);
        this.tlbReorder.setName(STRINGS[44]);
        GroupLayout pnlListItemsLayout = new GroupLayout(this.pnlListItems);
        this.pnlListItems.setLayout(pnlListItemsLayout);
        pnlListItemsLayout.setHorizontalGroup(pnlListItemsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pnlListItemsLayout.createSequentialGroup().addComponent(this.fltListItems, GroupLayout.DEFAULT_SIZE, 447, Short.MAX_VALUE).addGap(18, 18, 18).addComponent(this.jToolBar2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(33, 33, 33)).addGroup(pnlListItemsLayout.createSequentialGroup().addComponent(this.jScrollPane1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.tlbReorder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        pnlListItemsLayout.setVerticalGroup(pnlListItemsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pnlListItemsLayout.createSequentialGroup().addGap(4, 4, 4).addGroup(pnlListItemsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(this.fltListItems, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.jToolBar2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(pnlListItemsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addGroup(pnlListItemsLayout.createSequentialGroup().addComponent(this.tlbReorder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(0, 23, Short.MAX_VALUE)))));
        this.lblTableMsg.setFont(this.lblTableMsg.getFont().deriveFont(this.lblTableMsg.getFont().getSize() - 1.0f));
        this.lblTableMsg.setText(resourceMap.getString(STRINGS[36], new Object[0]));
        this.lblTableMsg.setName(STRINGS[94]);
        GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
        this.jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addComponent(this.lblTableMsg, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE).addGap(0, 148, Short.MAX_VALUE)).addGroup(jPanel1Layout.createSequentialGroup().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.pnlListItems, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(jPanel1Layout.createSequentialGroup().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.chkValues).addComponent(this.chkStrict)).addGap(0, 499, Short.MAX_VALUE))).addContainerGap()))));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addComponent(this.chkValues).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.pnlListItems, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.lblTableMsg).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.chkStrict).addContainerGap()));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        // gridheight 0 is GridBagConstraints.REMAINDER, so the list panel takes the rest of the
        // rows and, with weighty 1, the extra height.
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        this.jPanel2.add(this.jPanel1, gridBagConstraints);
        this.lblRangesParsedTitle.setFont(this.lblRangesParsedTitle.getFont().deriveFont(this.lblRangesParsedTitle.getFont().getSize() - 1.0f));
        this.lblRangesParsedTitle.setText(resourceMap.getString(STRINGS[103], new Object[0]));
        this.lblRangesParsedTitle.setName(STRINGS[18]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        this.jPanel2.add(this.lblRangesParsedTitle, gridBagConstraints);
        // Read-only and borderless, so the parsed ranges look like a label but the text can still
        // be selected.
        this.txtRangesParsed.setEditable(false);
        this.txtRangesParsed.setFont(this.txtRangesParsed.getFont().deriveFont(this.txtRangesParsed.getFont().getStyle() | 1, this.txtRangesParsed.getFont().getSize() - 1));
        this.txtRangesParsed.setText(resourceMap.getString(STRINGS[23], new Object[0]));
        this.txtRangesParsed.setBorder(null);
        this.txtRangesParsed.setName(STRINGS[48]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.jPanel2.add(this.txtRangesParsed, gridBagConstraints);
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(this.jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        // pack() sizes the dialog from the preferred sizes of the layouts above.
        this.pack();
    }

    /**
     * Derives each control's enabled state from the current selection, row and column counts, the
     * list checkbox and the filter text.
     */
    private void updateMoveButtons() {
        int selectedRow = this.tblValues.getSelectedRow();
        int rowCount = this.tblValues.getRowCount();
        int colCount = this.tblValues.getColumnCount();
        boolean listItems = false;
        if (this.chkValues.isEnabled() && this.chkValues.isSelected()) {
            listItems = true;
        }
        boolean fltEmpty = this.fltListItems.getSearchingText().isEmpty();
        // Top and up need a row above the selection; down and bottom need one below. Example: 5
        // rows with row 0 selected enables only down and bottom; row 4 enables only top and up.
        this.tlbReorder.setEnabledButtons(listItems && fltEmpty && selectedRow > 0, listItems && fltEmpty && selectedRow > 0, listItems && fltEmpty && selectedRow >= 0 && selectedRow < rowCount - 1, listItems && fltEmpty && selectedRow >= 0 && selectedRow < rowCount - 1);
        // Adding rows, like moving them, requires an empty filter.
        this.cmdAddRow.setEnabled(listItems && fltEmpty);
        this.cmdDeleteRow.setEnabled(listItems && rowCount > 0 && selectedRow >= 0);
        this.cmdClear.setEnabled(listItems && rowCount > 0);
        // At least two columns are needed before one can be deleted, so one column always remains.
        this.cmdDeleteColumn.setEnabled(listItems && colCount > 1);
    }

    /**
     * Turns off every control that depends on the type; cmbTypeActionPerformed then enables the
     * ones the chosen type uses.
     */
    private void disableAll() {
        boolean disable = false;
        this.lblLength.setEnabled(disable);
        this.spinLength.setEnabled(disable);
        this.lblRanges.setEnabled(disable);
        this.txtRanges.setEnabled(disable);
        this.lblFormat.setEnabled(disable);
        this.txtFormat.setEnabled(disable);
        this.lblSample.setEnabled(disable);
        this.lblSamplePreview.setEnabled(disable);
        this.chkValues.setEnabled(disable);
        this.tblValues.setEnabled(disable);
        this.fltListItems.setEnabled(disable);
        this.cmdAddRow.setEnabled(disable);
        this.cmdDeleteRow.setEnabled(disable);
        this.cmdClear.setEnabled(disable);
        this.tlbReorder.setEnabledButtons(disable, disable, disable, disable);
        this.chkStrict.setEnabled(disable);
        this.fltListItems.setEnabled(disable);
        this.header.setEnabled(disable);
        this.lblTableMsg.setEnabled(disable);
        this.cmdAddColumn.setEnabled(disable);
        this.cmdDeleteColumn.setEnabled(disable);
        this.cmdImport.setEnabled(disable);
    }

    /**
     * Runs on every type change; a null selection leaves everything disabled.
     */
    private void cmbTypeActionPerformed(ActionEvent evt) {
        FieldType.FieldDataType type = (FieldType.FieldDataType) this.cmbType.getSelectedItem();
        this.disableAll();
        if (type == null) {
            return;
        }
        switch (type) {
            case INTEGER: 
            case DOUBLE: {
                this.lblRanges.setEnabled(true);
                this.txtRanges.setEnabled(true);
                break;
            }
            case TIMESTAMP: 
            case TIME: 
            case DATE: 
            case DATETIME: {
                this.lblRanges.setEnabled(true);
                this.txtRanges.setEnabled(true);
                this.lblFormat.setEnabled(true);
                this.txtFormat.setEnabled(true);
                this.lblSample.setEnabled(true);
                this.lblSamplePreview.setEnabled(true);
                String pattern = null;
                // The stored pattern is reused only for a type with a nonzero id; otherwise a
                // default is built from the locale's short date pattern, with a suffix from the
                // string table for timestamp and datetime, and a fixed pattern for time.
                if (this.originalFieldType != null && this.originalFieldType.getId() != 0L) {
                    pattern = this.originalFieldType.getDateTimePattern();
                }
                if (pattern == null) {
                    if (type == FieldType.FieldDataType.DATE) {
                        pattern = ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT)).toPattern();
                    } else if (type == FieldType.FieldDataType.TIMESTAMP || type == FieldType.FieldDataType.DATETIME) {
                        pattern = ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT)).toPattern() + STRINGS[34];
                    } else {
                        pattern = STRINGS[57];
                    }
                }
                // Setting the text fires the pattern listener, which refreshes the sample preview
                // and the ranges.
                this.txtFormat.setText(pattern);
                break;
            }
            case CHAR: {
                this.lblLength.setEnabled(true);
                this.spinLength.setEnabled(true);
                this.chkValues.setEnabled(true);
                // Enabling the checkbox alone does not refresh the table controls, so the handler
                // is called to apply the current tick state.
                this.chkValuesActionPerformed(null);
            }
        }
        // Setting each enabled field to its own text re-runs its validation listener for the new
        // type.
        if (this.txtRanges.isEnabled()) {
            this.txtRanges.setText(this.txtRanges.getText());
        }
        if (this.txtFormat.isEnabled()) {
            this.txtFormat.setText(this.txtFormat.getText());
        }
    }

    private void cmdOKActionPerformed(ActionEvent evt) {
        // handleOKEvent sets OK on success; only then are fields that reference deleted columns
        // invalidated.
        this.handleOKEvent(evt, Arrays.asList(this.originalFieldType));
        if (this.OK) {
            this.allData.invalidateAllFieldsWithDeletedColumns(this.originalFieldType, this.deletedColIdx);
        }
    }

    private void cmdCancelActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    private void cmdImportActionPerformed(ActionEvent evt) {
        // Replaces the list columns and rows with imported data after the user confirms, when
        // needed.
        Object[] options;
        boolean usedByDS = false;
        if (this.originalFieldType != null) {
            ds_scan: for (Job ds : this.allData.jobs) {
                for (IndexClass ic : ds.getAllIndexClasses()) {
                    for (Field f : ic.getFields()) {
                        if (f.getType() != this.originalFieldType) continue;
                        // Here any field of this type that uses any column counts, because an
                        // import replaces every column.
                        if (f.getValueColIdx() < 0 && f.getDescrColIdx() < 0 && f.getFilterColIdx() < 0) continue;
                        usedByDS = true;
                        break ds_scan;
                    }
                }
            }
        }
        if (usedByDS) {
            options = this.getTransArr(STRINGS[68], 2);
            if (JOptionPane.showOptionDialog(this, this.getTransMsg(STRINGS[99]), this.getTransMsg(STRINGS[73]), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, this.getTransMsg(STRINGS[4])) != 0) {
                return;
            }
        }
        ImportFieldTypeListItemsDialog d = new ImportFieldTypeListItemsDialog(this, true);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        if (d.OK) {
            try {
                AppConfig.getMainFrame().setCursor(AppConfig.WAIT_CURSOR);
                this.setListItems(d.getColumnNames(), d.getValues());
                // All columns are replaced, so every column from index 0 on counts as deleted.
                this.deletedColIdx = 0;
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(this, this.getTransMsg(STRINGS[39]));
                ex.printStackTrace();
            }
            finally {
                AppConfig.getMainFrame().setCursor(AppConfig.DEFAULT_CURSOR);
            }
        }
    }

    private void cmdClearActionPerformed(ActionEvent evt) {
        // Removes every row but keeps the columns.
        this.tblModel.setRowCount(0);
    }

    private void cmdDeleteRowActionPerformed(ActionEvent evt) {
        int uiIndex = this.tblValues.getSelectedRow();
        // The selected row is a view index; it is mapped through the sort and filter wrappers to
        // the tblModel row before removal.
        int modelIndex = TableModelWrapperUtils.getActualRowAt(this.tblValues.getModel(), uiIndex);
        if (modelIndex >= 0) {
            this.tblModel.removeRow(modelIndex);
        }
        // Keeps the selection at the same view position, or moves it up when the last row was
        // removed. Example: 3 rows, delete row 2 leaves 2 rows and row 1 is selected.
        if (uiIndex > this.tblValues.getRowCount() - 1) {
            --uiIndex;
        }
        if (uiIndex >= 0) {
            this.tblValues.getSelectionModel().setSelectionInterval(uiIndex, uiIndex);
        }
    }

    private void cmdAddRowActionPerformed(ActionEvent evt) {
        // Adds an empty row with one null cell per column.
        this.tblModel.addRow(new Object[this.tblValues.getColumnModel().getColumnCount()]);
        // Focusing and editing are posted to the event queue, so they run after this button action
        // finishes.
        SwingUtilities.invokeLater(new Runnable(){

            @Override
            public void run() {
                FieldTypeDialog.this.tblValues.requestFocus();
                FieldTypeDialog.this.tblValues.editCellAt(FieldTypeDialog.this.tblValues.getRowCount() - 1, 0);
            }
        });
    }

    private void cmdDeleteColumnActionPerformed(ActionEvent evt) {
        // The popup is rebuilt on each click, so it always lists the current column names; each
        // item captures its own index.
        this.popupDeleteCol.removeAll();
        for (int c = 0; c < this.tblValues.getColumnModel().getColumnCount(); ++c) {
            String colName = this.tblValues.getColumnModel().getColumn(c).getHeaderValue().toString();
            JMenuItem mi = new JMenuItem(colName + STRINGS[93]);
            final int colIdx = c;
            mi.addActionListener(new ActionListener(){

                @Override
                public void actionPerformed(ActionEvent e) {
                    FieldTypeDialog.this.deleteColumn(colIdx);
                }
            });
            this.popupDeleteCol.add(mi);
        }
        this.popupDeleteCol.show(this.cmdDeleteColumn, 0, this.cmdDeleteColumn.getHeight());
    }

    private void cmdAddColumnActionPerformed(ActionEvent evt) {
        // Uses the counter and then increments it; the first added column gets 1, the next 2.
        String colName = this.getTransMsg(STRINGS[80], this.nextColNum++);
        this.tblModel.addColumn(colName);
        this.tblValues.requestFocus();
        // Starts editing row 0 of the new last column; with no rows, editCellAt fails and nothing
        // is edited.
        this.tblValues.editCellAt(0, this.tblValues.getColumnCount() - 1);
    }

    private void chkValuesActionPerformed(ActionEvent evt) {
        // Table controls are active only when the checkbox is both enabled (CHAR type) and ticked;
        // updateMoveButtons then narrows the move and delete buttons.
        boolean enable = this.chkValues.isEnabled() && this.chkValues.isSelected();
        this.tblValues.setEnabled(enable);
        this.fltListItems.setEnabled(enable);
        this.header.setEnabled(enable);
        this.cmdAddRow.setEnabled(enable);
        this.cmdDeleteRow.setEnabled(enable);
        this.cmdClear.setEnabled(enable);
        this.chkStrict.setEnabled(enable);
        this.tlbReorder.setEnabledButtons(enable, enable, enable, enable);
        this.cmdAddColumn.setEnabled(enable);
        this.cmdDeleteColumn.setEnabled(enable);
        this.cmdImport.setEnabled(enable);
        this.lblTableMsg.setEnabled(enable);
        this.updateMoveButtons();
    }

    /**
     * Copies every header value into the model's identifiers so header renames are kept when the
     * model's data is rebuilt.
     */
    private void columnNameChanged() {
        for (int i = 0; i < this.tblValues.getColumnModel().getColumnCount(); ++i) {
            String c = this.tblValues.getColumnModel().getColumn(i).getHeaderValue().toString();
            this.tblModel.setColumnIdentifier(i, c);
        }
    }

    /**
     * Adds column removal by index and renaming without a structure event to DefaultTableModel.
     */
    private class MyTableModel
    extends DefaultTableModel {
        public MyTableModel(String[] colHeaders, int rowCount) {
            super(colHeaders, rowCount);
        }

        /**
         * Out-of-range indexes are ignored; otherwise the cell is removed from each row, then the
         * identifier, and one structure-changed event rebuilds the columns.
         */
        public void removeColumn(int idx) {
            if (idx < 0 || idx >= this.getColumnCount()) {
                return;
            }
            for (int r = 0; r < this.getRowCount(); ++r) {
                Vector rowData = this.dataVector.get(r);
                rowData.remove(idx);
            }
            this.columnIdentifiers.remove(idx);
            this.fireTableStructureChanged();
        }

        /**
         * Sets the name directly without firing an event, so the columns and the header editor are
         * not rebuilt during a rename.
         */
        public void setColumnIdentifier(int colNum, Object aColumnName) {
            this.columnIdentifiers.set(colNum, aColumnName);
        }
    }

}
