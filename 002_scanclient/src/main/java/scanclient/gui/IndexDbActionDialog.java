/*
 * Edits one DbAction in a modal Swing dialog. set() copies the action into the widgets, the user
 * then picks a data source and either a table with a match column or a custom SQL query, and get()
 * writes the widget state back into the same DbAction. The auto-fill table maps each index Field
 * to a result column. setTableModel() rebuilds its rows whenever the data source, table, column,
 * match mode or query changes, and keeps mappings that still fit. The data source, table and
 * column combo boxes form a cascade driven by their action listeners, so the order in which
 * selections are made matters. checkDialog() validates the input before OK closes the dialog.
 */
package scanclient.gui;

import com.jhlabs.image.GrayFilter;
import com.jidesoft.swing.AutoCompletionComboBox;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImageOp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.effect.BufferedImageOpEffect;
import org.jdesktop.jxlayer.plaf.effect.LayerEffect;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;

import scanclient.AppConfig;
import scanclient.gui.admin.model.EntityDialog;
import scanclient.gui.admin.model.GlobalEntityAdminDialog;
import scanclient.gui.theme.ThemeManager;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.DataSourceDef;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.DbAction;
import scanclient.model.index.Field;

import daltetec.gui.utils.SwingUtils;
import daltetec.util.DbUtils;

public class IndexDbActionDialog extends EntityDialog<DbAction> {

    /**
     * Used only to log a failed table lookup while set() loads a stored action.
     */
    private static Logger logger = Logger.getLogger(IndexDbActionDialog.class);
    /**
     * Shared job setup data. Its dataSourceDefs list fills the data source combo box and is read
     * again after the data source admin dialog closes, so edits made there show up here.
     */
    private ObservableJobSetupData allData;
    /**
     * Result column labels of the custom query. They feed the auto-fill editor in custom SQL mode
     * and decide which remembered mappings survive a rebuild. The list is replaced on each query
     * change and emptied when the data source changes in custom SQL mode.
     */
    List<String> queryColumnLabels = new ArrayList<>();
    /**
     * The action being edited. set() stores it, or a new one when passed null, and get() mutates
     * and returns this same instance. The query is held only here, not in any widget.
     */
    DbAction dbAction = null;
    /**
     * Two-column auto-fill model: column 0 holds a Field and column 1 the chosen result column
     * name or defaultColumn. It is null until setTableModel() first runs, which is why every
     * reader checks for null.
     */
    DefaultTableModel model = null;
    /**
     * Index fields offered as the search field and listed as auto-fill rows, in this order.
     * setTableModel() calls size() on it, so it must be non-null before any rebuild.
     */
    private List<Field> fields;
    /**
     * Raised while cmdDefineDataSourceDefs swaps the combo model, so that the data source listener
     * ignores the transient first-entry selection the new model makes.
     */
    private boolean muteDataSourcesChanges = false;
    /**
     * Greys out and blocks the auto-fill table while chkAutoFill is unchecked.
     */
    private LockableUI tableLockableUI = null;
    /**
     * Translated placeholder shown in an unmapped auto-fill row. get() treats a row holding this
     * exact text like an empty one, so the placeholder never becomes a mapping.
     */
    private String defaultColumn = null;
    /**
     * Text table used throughout for translation keys, component names and messages. The static
     * block below fills it once.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Fixed-size result array. count is the next free slot and grows by one for each chunk
        // that is read.
        String[] decoded = new String[93];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the first chunk. Each later length is read from the char that follows the
        // previous chunk.
        char chunkLength = '\u0018';
        int offset = -1;
        // Each pass takes one chunk starting at offset, transforms its chars in place and stores
        // the interned result, until both segments are used up.
        outer: while (true) {
            int key = 251;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            // stage -1 marks the first segment and 0 the second. The switch below uses it to
            // decide whether to continue with the next chunk or finish.
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                while (true) {
                    if (charCount <= pos) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(offset);
                                    break;
                                }
                                // The field is assigned only here, once the second segment is
                                // exhausted, so the array is complete before any other code can
                                // read it.
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(offset);
                                    continue outer;
                                }
                                // Switches to the second segment with its own starting chunk
                                // length and, below, its own key.
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u0013';
                                offset = -1;
                                break;
                        }
                        key = 46;
                        offset++;
                        chunk = encoded.substring(offset, offset + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    // The position modulo 7 selects the mask, so the pattern repeats every seven
                    // chars. Positions 4 and 6 share the same mask.
                    switch (pos % 7) {
                        case 0:
                            mask = 55;
                            break;
                        case 1:
                            mask = 90;
                            break;
                        case 2:
                            mask = 94;
                            break;
                        case 3:
                            mask = 4;
                            break;
                        case 4:
                            mask = 183;
                            break;
                        case 5:
                            mask = 245;
                            break;
                        default:
                            mask = 183;
                            break;
                    }
                    // Each char is XORed with key ^ mask. The key is fixed per segment and the
                    // mask varies by position.
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                }
            }
        }
    }

    public IndexDbActionDialog(Window parent, boolean modal, ObservableJobSetupData allData, boolean isTablesEnabled,
            boolean isQueriesEnabled, String dbType) {
        super(parent, modal);
        this.allData = allData;
        // The order matters. Components must exist before the JTable is prepared and init runs,
        // and translate() must run so that defaultColumn is set before set() builds the auto-fill
        // rows.
        initComponents();
        SwingUtils.prepareJTable(tbl);
        init(isTablesEnabled, isQueriesEnabled, dbType);
        translate();

        // Pressing Enter triggers OK, which still has to pass checkDialog().
        getRootPane().setDefaultButton(cmdOK);

        // Locking the layer paints the wrapped table through a gray filter and blocks input to it.
        // chkAutoFill toggles the lock.
        tableLockableUI = new LockableUI();
        BufferedImageOpEffect fx = new BufferedImageOpEffect(new BufferedImageOp[]{new GrayFilter()});
        tableLockableUI.setLockedEffects(new LayerEffect[]{fx});

        tableLockableUI.setLockedCursor(null);
        // The layer wraps the table's scroll pane and goes into pnlTable's BorderLayout. An add
        // without a constraint places it in the center, so it fills the panel.
        JXLayer layer = new JXLayer(tblSP, tableLockableUI);
        
        pnlTable.add(layer);
        
        // The Lite edition hides the script trigger choice. get() still writes it, using the
        // before-script default unless set() selected the other option.
        if (AppConfig.isLiteEdition()) {
            pnlScriptRelation.setVisible(false);
            sepScriptRelation.setVisible(false);
        }
    }

    @Override
    public void translate() {
        // The base class translates first. defaultColumn is then reread through getTransMsg, so it
        // follows the current language.
        super.translate();
        defaultColumn = getTransMsg(strings[71]);
    }

    /**
     * Loads dbAction, or a fresh DbAction when it is null, and fields into the widgets. Returns
     * false only when the stored data source's pool test fails and the user declines to go on; the
     * dialog is then already hidden with OK false, and the caller should not show it. Otherwise
     * returns true.
     */
    public boolean set(DbAction dbAction, List<Field> fields) {

        DataSourceDef ds = (dbAction != null) ? dbAction.getDataSourceDef() : null;
        if ((ds != null)) {
            // The connection check runs before anything is loaded, so declining leaves every
            // widget and field untouched.
            try {
                AppConfig.getServerConnection().testJdbcConnectionPool(ds);
            } catch (Exception e) {
                int res = JOptionPane.showOptionDialog(this, getTransMsg(strings[84]), getTransMsg(strings[11]),
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, getTransArr(strings[56], 2), getTransMsg(strings[55]));
                // YES shows an information message and then continues loading despite the failed
                // test.
                if (res == JOptionPane.YES_OPTION) {
                    JOptionPane.showMessageDialog(this, getTransMsg(strings[53]));
                } else {
                    this.OK = false;
                    this.setVisible(false);
                    return false;
                }
            }        
        }
        
        if (dbAction == null) {
            dbAction = new DbAction();
        }

        this.dbAction = dbAction;
        this.fields = fields;

        // A null list leaves the field combo's previous model in place.
        if (fields != null) {
            cmbFields.setModel(new DefaultComboBoxModel(new Vector(fields)));
        }
        txtName.setText(dbAction.getName());
        // A DefaultComboBoxModel preselects its first element, so the index is cleared before the
        // stored source is selected; a stored source that is null or absent then leaves nothing
        // selected. This selection fires the data source listener, which loads cmbTables while
        // simple match is selected, ready for the table search below.
        cmbDataSources.setModel(new DefaultComboBoxModel(new Vector(allData.dataSourceDefs)));
        cmbDataSources.setSelectedIndex(-1);
        cmbDataSources.setSelectedItem(dbAction.getDataSourceDef());
        chkValidate.setSelected(dbAction.isValidateField());
        chkAutoFill.setSelected(dbAction.isAutoFill());
        // setSelected on a checkbox fires no action event, so the lock is applied here by hand
        // instead of through chkAutoFill's handler.
        tableLockableUI.setLocked(!chkAutoFill.isSelected());

        // Selects the stored table by its qualified name. Selecting it fires the table listener,
        // which loads cmbColumns and clears their selection before the match column is restored
        // below.
        String tableName = dbAction.getTableName();
        for (int i = 0; i < cmbTables.getItemCount(); i++) {
            DbUtils.TableDef td = (DbUtils.TableDef) cmbTables.getItemAt(i);
            if (td.qualified.equals(tableName)) {
                cmbTables.setSelectedIndex(i);
                break;
            }
        }

        // the table is not in the list, but the dbAction has one
        if ((cmbTables.getSelectedIndex() == -1) && (cmbDataSources.getSelectedIndex() >= 0) && (dbAction.getTableName() != null && dbAction.getTableName().length() > 0)) {
            // Asks the server for the stored table's definition, appends it to the combo model and
            // selects it, which also loads its columns. A failure is only logged and leaves no
            // table selected.
            try {
                DbUtils.TableDef td = AppConfig.getServerConnection().getTableDefFromQualifiedTableName(dbAction.getDataSourceDef(), tableName);
                ((DefaultComboBoxModel) cmbTables.getModel()).addElement(td);
                cmbTables.setSelectedItem(td);
            } catch (Exception ex) {
                logger.error(strings[39], ex);
            }
        }

        // This depends on the column list that the table listener has just loaded for the selected
        // table.
        cmbColumns.setSelectedItem(dbAction.getMatchColumn());
        
        cmbFields.setSelectedItem(dbAction.getSearchField());
        // Setting a radio button fires no action event, so enableMatchFields is called directly.
        // Table and column choices are enabled exactly when custom SQL is off.
        optCustomSql.setSelected(dbAction.isCustomSQL());
        enableMatchFields(!dbAction.isCustomSQL());

        // The ButtonGroup deselects the pre-field default when another trigger is set here.
        switch (dbAction.getTriggerAction()) {
            case NODE_PRE:
                chkTrgPreNode.setSelected(true);
                break;
            case NODE_POST:
                chkTrgPostNode.setSelected(true);
                break;
            case FIELD_PRE:
                chkTrgPreField.setSelected(true);
                break;
            case FIELD_POST:
                chkTrgPostField.setSelected(true);
                break;
        }

        // The group likewise drops the before-script default when the stored action uses the
        // after-script trigger.
        switch (dbAction.getTriggerActionScript()) {
            case PRE_SCRIPT:
                chkTrgBeforeScript.setSelected(true);
                break;
            case POST_SCRIPT:
                chkTrgAfterScript.setSelected(true);
                break;
        }

        chkExecOnChange.setSelected(dbAction.isExecOnValueChangeOnly());

        // Labels of the stored query's result columns. Any exception falls back to an empty list,
        // and the custom SQL editor then offers only the placeholder.
        try {
            queryColumnLabels = AppConfig.getServerConnection().getQueryColumnLabels(dbAction.getDataSourceDef(), dbAction.getQuery());
        } catch (Exception ex) {
            queryColumnLabels = new ArrayList<String>();
        }

        // Builds one row per field. The loop below then overwrites every column 1 cell from the
        // stored mapping, so the rebuild's own choices do not survive here.
        setTableModel();

        // For example, fields A and B with the stored map {A: "CUST_NO"} give the rows A→CUST_NO
        // and B→defaultColumn. A stored empty string also shows the placeholder.
        if (model != null) {
            Map<Field, String> map = dbAction.getFieldsAutoFill();
            for (int i = 0; i < model.getRowCount(); i++) {
                Field field = (Field) model.getValueAt(i, 0);

                String mapColumn = map.get(field);
                if ((mapColumn == null) || (mapColumn.equals(""))) {
                    model.setValueAt(defaultColumn, i, 1);
                } else {
                    model.setValueAt(mapColumn, i, 1);
                }
            }
        }

        return true;
    }

    /**
     * Writes every widget back into the dbAction given to set() and returns that same instance, so
     * set() must have run first. The query is not read here because the SQL editor handler stores
     * it in dbAction directly.
     */
    public DbAction get() {
        dbAction.setName(txtName.getText());
        dbAction.setSearchField((Field) cmbFields.getSelectedItem());
        dbAction.setDataSourceDef((DataSourceDef) cmbDataSources.getSelectedItem());
        // Without a selected table the stored table name is cleared rather than kept.
        if (cmbTables.getSelectedItem() != null) {
            dbAction.setTableName(((DbUtils.TableDef) cmbTables.getSelectedItem()).qualified);
        } else {
            dbAction.setTableName(null);
        }
        dbAction.setMatchColumn((String) cmbColumns.getSelectedItem());
        dbAction.setValidateField(chkValidate.isSelected());
        dbAction.setAutoFill(chkAutoFill.isSelected());
        dbAction.setCustomSQL(optCustomSql.isSelected());
        dbAction.setExecOnValueChangeOnly(chkExecOnChange.isSelected());

        // Each trigger group starts with one button selected, and ButtonGroup keeps one selected,
        // so one branch of this chain matches.
        if (chkTrgPreNode.isSelected()) {
            dbAction.setTriggerAction(DbAction.TriggerAction.NODE_PRE);
        } else if (chkTrgPostNode.isSelected()) {
            dbAction.setTriggerAction(DbAction.TriggerAction.NODE_POST);
        } else if (chkTrgPreField.isSelected()) {
            dbAction.setTriggerAction(DbAction.TriggerAction.FIELD_PRE);
        } else if (chkTrgPostField.isSelected()) {
            dbAction.setTriggerAction(DbAction.TriggerAction.FIELD_POST);
        }


        if (chkTrgBeforeScript.isSelected()) {
            dbAction.setTriggerActionScript(DbAction.TriggerActionScript.PRE_SCRIPT);
        } else if (chkTrgAfterScript.isSelected()) {
            dbAction.setTriggerActionScript(DbAction.TriggerActionScript.POST_SCRIPT);
        } 


        // Mappings are rebuilt from scratch from the rows, so rows that were reset or emptied drop
        // out of the action.
        dbAction.clearAutoFillFields();

        // For example, the rows A→CUST_NO, B→defaultColumn and C→"" add only the pair (CUST_NO,
        // A). The column comes first in addAutoFillField.
        if (model != null) {
            for (int i = 0; i < model.getRowCount(); i++) {
                Field field = (Field) model.getValueAt(i, 0);
                String column = (String) model.getValueAt(i, 1);
                if ((column != null) && (!column.equals("")) && (!column.equals(defaultColumn))) {
                    dbAction.addAutoFillField(column, field);
                }
            }
        }


        return dbAction;
    }

    /**
     * Replaces the auto-fill model and the editor for column 1. There is one row per field, in the
     * order of fields. A cell keeps its earlier column only in custom SQL mode and only if that
     * label is still among queryColumnLabels; otherwise it is reset to defaultColumn.
     */
    private void setTableModel() {

        // remember the current non-empty column assignments
        Map<Field, String> existingFillFields = new HashMap<>();
        // Reads the old model before it is replaced. Rows holding defaultColumn are collected too,
        // but they come back only if the query has a column with that exact label.
        if (model != null) {
            for (int i = 0; i < model.getRowCount(); i++) {
                Field field = (Field) model.getValueAt(i, 0);
                String column = (String) model.getValueAt(i, 1);
                if ((column != null) && (!column.equals(""))) {
                    existingFillFields.put(field, column);
                }
            }
        }

        Object[][] data = new Object[fields.size()][2];
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            data[i][0] = field;
            data[i][1] = defaultColumn;

            // For example, in custom SQL mode an old row A→NAME with labels [ID, NAME] keeps NAME,
            // while with labels [ID] it falls back to defaultColumn. In simple match mode every
            // row resets.
            if ((!optCustomSql.isSelected()) || (!existingFillFields.containsKey(field))) {
                continue;
            }

            if (queryColumnLabels.contains(existingFillFields.get(field))) {
                data[i][1] = existingFillFields.get(field);
            }
        }

        // The header is two translated labels for the field and column columns. setModel recreates
        // the table's columns, so the editor has to be installed again afterwards.
        model = new DefaultTableModel(data, getTransArr(strings[0], 2));
        tbl.setModel(model);

        // combobox editor for the autofill column
        AutoCompletionComboBox cellEditorCmb = new AutoCompletionComboBox() {
            // outside of layout, report at least the preferred width so the content is not cut off
            private boolean layingOut = false;

            // The flag is raised only while the combo lays out its children, so they are placed
            // within its real bounds. finally clears the flag even if layout throws.
            @Override
            public void doLayout() {
                try {
                    layingOut = true;
                    super.doLayout();
                } finally {
                    layingOut = false;
                }
            }

            @Override
            public Dimension getSize() {
                // super.getSize() returns a new Dimension, so widening it leaves the real bounds
                // unchanged. For example, a real width of 80 and a preferred width of 140 report
                // 140 outside layout and 80 during it.
                Dimension size = super.getSize();
                if (!layingOut) {
                    size.width = Math.max(size.width, getPreferredSize().width);
                }
                return size;
            }
        };
        // Strict mode limits input to entries of the list, so a cell ends up with either the
        // placeholder or an offered column.
        cellEditorCmb.setStrict(true);
        // No border, so the editor sits flush inside the table cell.
        cellEditorCmb.setBorder(BorderFactory.createEmptyBorder());


        // Builds the editor's choices. Simple match mode uses the column names of the selected
        // table, or none without a table; custom SQL mode uses the query's result labels.
        Vector<Object> v = null;
        if (optSimpleMatch.isSelected()) {
            v = new Vector<>();
            // copy eligible column names from table
            if ((DbUtils.TableDef) cmbTables.getSelectedItem() != null) {
                for (int i = 0; i < cmbColumns.getItemCount(); i++) {
                    v.add(cmbColumns.getItemAt(i));
                }
            }
        } else {
            // copy columns from query editor
            v = new Vector<>(queryColumnLabels);
        }
        // the first entry is the default column
        v.insertElementAt(defaultColumn, 0);
        // The placeholder at index 0 lets the user undo a mapping, and get() ignores rows that
        // hold it.
        cellEditorCmb.setModel(new DefaultComboBoxModel(v));
        // Installed by view index 1 right after setModel. Header reordering is disabled, so view
        // column 1 remains the mapping column.
        tbl.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cellEditorCmb));

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The three button groups make the match mode, the node/field trigger and the script
        // trigger each an exclusive choice.
        groupMatch = new javax.swing.ButtonGroup();
        groupTrigger = new javax.swing.ButtonGroup();
        groupTriggerScript = new javax.swing.ButtonGroup();
        jPanel7 = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        lblDatabase = new javax.swing.JLabel();
        txtName = new javax.swing.JTextField();
        tabs = new javax.swing.JTabbedPane();
        pnlSetup = new javax.swing.JPanel();
        chkValidate = new javax.swing.JCheckBox();
        chkAutoFill = new javax.swing.JCheckBox();
        lblIndex = new javax.swing.JLabel();
        // The four combo boxes that the handlers cast and repopulate are ITComboBox instances.
        cmbFields = new daltetec.gui.components.ITComboBox();
        lblDatasource = new javax.swing.JLabel();
        cmbDataSources = new daltetec.gui.components.ITComboBox();
        lblColumn = new javax.swing.JLabel();
        cmbTables = new daltetec.gui.components.ITComboBox();
        cmbColumns = new daltetec.gui.components.ITComboBox();
        lblTable = new javax.swing.JLabel();
        optSimpleMatch = new javax.swing.JRadioButton();
        optCustomSql = new javax.swing.JRadioButton();
        cmdSQLEditor = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        cmdDefineDataSourceDefs = new javax.swing.JButton();
        cmdTableLookup = new javax.swing.JButton();
        pnlTable = new javax.swing.JPanel();
        tblSP = new javax.swing.JScrollPane();
        tbl = new javax.swing.JTable();
        pnlOptOut = new javax.swing.JPanel();
        pnlOptIn = new javax.swing.JPanel();
        pnlNodeFieldRelation = new javax.swing.JPanel();
        chkTrgPreNode = new javax.swing.JRadioButton();
        chkTrgPreField = new javax.swing.JRadioButton();
        chkTrgPostField = new javax.swing.JRadioButton();
        chkTrgPostNode = new javax.swing.JRadioButton();
        lblRelNode = new javax.swing.JLabel();
        sepScriptRelation = new javax.swing.JSeparator();
        pnlScriptRelation = new javax.swing.JPanel();
        chkTrgBeforeScript = new javax.swing.JRadioButton();
        chkTrgAfterScript = new javax.swing.JRadioButton();
        lblRelScript = new javax.swing.JLabel();
        jPanel9 = new javax.swing.JPanel();
        jSeparator3 = new javax.swing.JSeparator();
        chkExecOnChange = new javax.swing.JCheckBox();
        jPanel6 = new javax.swing.JPanel();
        cmdCancel = new javax.swing.JButton();
        cmdOK = new javax.swing.JButton();

        jPanel7.setName(strings[73]); // NOI18N

        javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        jPanel8.setName(strings[58]); // NOI18N

        javax.swing.GroupLayout jPanel8Layout = new javax.swing.GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        // Closing through the window frame disposes the dialog without touching OK or dbAction.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Visible texts come from the Swing Application Framework resource map for this class.
        // Component names use entries of the strings table.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(IndexDbActionDialog.class);
        setTitle(resourceMap.getString(strings[6])); // NOI18N
        setName(strings[1]); // NOI18N

        lblDatabase.setText(resourceMap.getString(strings[78])); // NOI18N
        lblDatabase.setName(strings[8]); // NOI18N

        txtName.setText(resourceMap.getString(strings[87])); // NOI18N
        txtName.setName(strings[10]); // NOI18N

        tabs.setName(strings[65]); // NOI18N

        pnlSetup.setName(strings[44]); // NOI18N
        pnlSetup.setOpaque(false);

        chkValidate.setText(resourceMap.getString(strings[30])); // NOI18N
        chkValidate.setName(strings[79]); // NOI18N
        chkValidate.setOpaque(false);
        // Every listener below only forwards to a handler method further down. All of them are
        // wired before set() runs, so the selections that set() makes trigger them.
        chkValidate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkValidateActionPerformed(evt);
            }
        });

        chkAutoFill.setText(resourceMap.getString(strings[89])); // NOI18N
        chkAutoFill.setName(strings[32]); // NOI18N
        chkAutoFill.setOpaque(false);
        chkAutoFill.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkAutoFillActionPerformed(evt);
            }
        });

        lblIndex.setText(resourceMap.getString(strings[33])); // NOI18N
        lblIndex.setName(strings[62]); // NOI18N

        cmbFields.setName(strings[42]); // NOI18N

        lblDatasource.setText(resourceMap.getString(strings[43])); // NOI18N
        lblDatasource.setName(strings[88]); // NOI18N

        cmbDataSources.setName(strings[27]); // NOI18N
        // This listener drives the cascade. It reloads the tables, which empties the columns, and
        // then rebuilds the auto-fill table.
        cmbDataSources.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbDataSourcesActionPerformed(evt);
            }
        });

        lblColumn.setText(resourceMap.getString(strings[13])); // NOI18N
        lblColumn.setName(strings[63]); // NOI18N

        // The table and column drop-downs show twenty rows before scrolling.
        cmbTables.setMaximumRowCount(20);
        cmbTables.setName(strings[46]); // NOI18N
        // A table selection loads that table's columns from the server.
        cmbTables.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbTablesActionPerformed(evt);
            }
        });

        cmbColumns.setMaximumRowCount(20);
        cmbColumns.setName(strings[3]); // NOI18N
        // Any action on the column combo rebuilds the auto-fill table.
        cmbColumns.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbColumnsActionPerformed(evt);
            }
        });

        lblTable.setText(resourceMap.getString(strings[60])); // NOI18N
        lblTable.setName(strings[20]); // NOI18N

        groupMatch.add(optSimpleMatch);
        // Simple match is the starting mode, which is why the SQL editor button below starts
        // disabled.
        optSimpleMatch.setSelected(true);
        optSimpleMatch.setText(resourceMap.getString(strings[38])); // NOI18N
        optSimpleMatch.setName(strings[28]); // NOI18N
        optSimpleMatch.setOpaque(false);
        optSimpleMatch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optSimpleMatchActionPerformed(evt);
            }
        });

        groupMatch.add(optCustomSql);
        optCustomSql.setText(resourceMap.getString(strings[82])); // NOI18N
        optCustomSql.setName(strings[92]); // NOI18N
        optCustomSql.setOpaque(false);
        optCustomSql.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optCustomSqlActionPerformed(evt);
            }
        });

        cmdSQLEditor.setText(resourceMap.getString(strings[72])); // NOI18N
        // Disabled to agree with the default simple match mode. enableMatchFields toggles it
        // afterwards.
        cmdSQLEditor.setEnabled(false);
        cmdSQLEditor.setName(strings[90]); // NOI18N
        cmdSQLEditor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdSQLEditorActionPerformed(evt);
            }
        });

        jSeparator1.setName(strings[35]); // NOI18N

        cmdDefineDataSourceDefs.setText(resourceMap.getString(strings[22])); // NOI18N
        cmdDefineDataSourceDefs.setName(strings[19]); // NOI18N
        cmdDefineDataSourceDefs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdDefineDataSourceDefsActionPerformed(evt);
            }
        });

        cmdTableLookup.setText(resourceMap.getString(strings[50])); // NOI18N
        cmdTableLookup.setName(strings[31]); // NOI18N
        cmdTableLookup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdTableLookupActionPerformed(evt);
            }
        });

        pnlTable.setName(strings[17]); // NOI18N
        // BorderLayout, so the layer that the constructor adds fills the panel.
        pnlTable.setLayout(new java.awt.BorderLayout());

        tblSP.setName(strings[48]); // NOI18N

        // Placeholder model with four empty rows and no columns. setTableModel replaces it.
        tbl.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        tbl.setName(strings[41]); // NOI18N
        // Column order is fixed because the cell editor is installed by view index.
        tbl.getTableHeader().setReorderingAllowed(false);
        tblSP.setViewportView(tbl);

        pnlTable.add(tblSP, strings[70]);

        javax.swing.GroupLayout pnlSetupLayout = new javax.swing.GroupLayout(pnlSetup);
        pnlSetup.setLayout(pnlSetupLayout);
        // Setup tab: the field and data source rows, the simple match block indented 21 pixels
        // under its radio button, the custom SQL block, then the checkboxes and the auto-fill
        // table, which takes any extra width.
        pnlSetupLayout.setHorizontalGroup(
            pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlSetupLayout.createSequentialGroup()
                .addGroup(pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnlSetupLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lblIndex)
                            .addComponent(lblDatasource))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlSetupLayout.createSequentialGroup()
                                .addComponent(cmbDataSources, javax.swing.GroupLayout.DEFAULT_SIZE, 372, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cmdDefineDataSourceDefs))
                            .addComponent(cmbFields, javax.swing.GroupLayout.DEFAULT_SIZE, 453, Short.MAX_VALUE)))
                    .addGroup(pnlSetupLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(pnlSetupLayout.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addGroup(pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(lblTable)
                                    .addComponent(lblColumn))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlSetupLayout.createSequentialGroup()
                                        .addComponent(cmbTables, javax.swing.GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(cmdTableLookup))
                                    .addComponent(cmbColumns, javax.swing.GroupLayout.DEFAULT_SIZE, 456, Short.MAX_VALUE)))
                            .addComponent(optSimpleMatch)))
                    .addGroup(pnlSetupLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(pnlSetupLayout.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addComponent(cmdSQLEditor))
                            .addComponent(optCustomSql)))
                    .addGroup(pnlSetupLayout.createSequentialGroup()
                        .addGap(14, 14, 14)
                        .addGroup(pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(chkValidate, javax.swing.GroupLayout.DEFAULT_SIZE, 512, Short.MAX_VALUE)
                            .addComponent(chkAutoFill, javax.swing.GroupLayout.DEFAULT_SIZE, 512, Short.MAX_VALUE)
                            .addComponent(jSeparator1, javax.swing.GroupLayout.DEFAULT_SIZE, 512, Short.MAX_VALUE)
                            .addComponent(pnlTable, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // The auto-fill panel is the only part of this vertical sequence that can grow beyond its
        // preferred size (318 preferred, unbounded maximum).
        pnlSetupLayout.setVerticalGroup(
            pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlSetupLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblIndex)
                    .addComponent(cmbFields, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblDatasource)
                    .addComponent(cmbDataSources, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmdDefineDataSourceDefs))
                .addGap(8, 8, 8)
                .addComponent(optSimpleMatch)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblTable)
                    .addComponent(cmbTables, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmdTableLookup))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlSetupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblColumn)
                    .addComponent(cmbColumns, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(optCustomSql)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdSQLEditor)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkValidate)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkAutoFill)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlTable, javax.swing.GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The first tab holds the matching and auto-fill setup.
        tabs.addTab(resourceMap.getString(strings[67]), pnlSetup); // NOI18N

        pnlOptOut.setName(strings[52]); // NOI18N
        pnlOptOut.setOpaque(false);

        pnlOptIn.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString(strings[54]))); // NOI18N
        pnlOptIn.setName(strings[23]); // NOI18N
        pnlOptIn.setOpaque(false);

        pnlNodeFieldRelation.setName(strings[4]); // NOI18N
        pnlNodeFieldRelation.setOpaque(false);

        groupTrigger.add(chkTrgPreNode);
        chkTrgPreNode.setText(resourceMap.getString(strings[26])); // NOI18N
        chkTrgPreNode.setName(strings[25]); // NOI18N
        chkTrgPreNode.setOpaque(false);

        groupTrigger.add(chkTrgPreField);
        // Pre-field is the starting trigger. set() overrides it from the stored action.
        chkTrgPreField.setSelected(true);
        chkTrgPreField.setText(resourceMap.getString(strings[91])); // NOI18N
        chkTrgPreField.setName(strings[81]); // NOI18N
        chkTrgPreField.setOpaque(false);

        groupTrigger.add(chkTrgPostField);
        chkTrgPostField.setText(resourceMap.getString(strings[64])); // NOI18N
        chkTrgPostField.setName(strings[80]); // NOI18N
        chkTrgPostField.setOpaque(false);

        groupTrigger.add(chkTrgPostNode);
        chkTrgPostNode.setText(resourceMap.getString(strings[34])); // NOI18N
        chkTrgPostNode.setName(strings[75]); // NOI18N
        chkTrgPostNode.setOpaque(false);

        lblRelNode.setFont(lblRelNode.getFont().deriveFont(lblRelNode.getFont().getStyle() | java.awt.Font.BOLD));
        lblRelNode.setText(resourceMap.getString(strings[40])); // NOI18N
        lblRelNode.setName(strings[74]); // NOI18N

        javax.swing.GroupLayout pnlNodeFieldRelationLayout = new javax.swing.GroupLayout(pnlNodeFieldRelation);
        pnlNodeFieldRelation.setLayout(pnlNodeFieldRelationLayout);
        pnlNodeFieldRelationLayout.setHorizontalGroup(
            pnlNodeFieldRelationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlNodeFieldRelationLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlNodeFieldRelationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblRelNode, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(chkTrgPreNode, javax.swing.GroupLayout.DEFAULT_SIZE, 167, Short.MAX_VALUE)
                    .addComponent(chkTrgPreField, javax.swing.GroupLayout.DEFAULT_SIZE, 167, Short.MAX_VALUE)
                    .addComponent(chkTrgPostField, javax.swing.GroupLayout.DEFAULT_SIZE, 167, Short.MAX_VALUE)
                    .addComponent(chkTrgPostNode, javax.swing.GroupLayout.DEFAULT_SIZE, 167, Short.MAX_VALUE))
                .addGap(14, 14, 14))
        );
        pnlNodeFieldRelationLayout.setVerticalGroup(
            pnlNodeFieldRelationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlNodeFieldRelationLayout.createSequentialGroup()
                .addComponent(lblRelNode)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkTrgPreNode)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkTrgPreField)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkTrgPostField)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkTrgPostNode)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        sepScriptRelation.setOrientation(javax.swing.SwingConstants.VERTICAL);
        sepScriptRelation.setName(strings[37]); // NOI18N

        pnlScriptRelation.setName(strings[24]); // NOI18N
        pnlScriptRelation.setOpaque(false);

        groupTriggerScript.add(chkTrgBeforeScript);
        // Before-script is the starting script trigger.
        chkTrgBeforeScript.setSelected(true);
        chkTrgBeforeScript.setText(resourceMap.getString(strings[45])); // NOI18N
        chkTrgBeforeScript.setName(strings[16]); // NOI18N
        chkTrgBeforeScript.setOpaque(false);

        groupTriggerScript.add(chkTrgAfterScript);
        chkTrgAfterScript.setText(resourceMap.getString(strings[68])); // NOI18N
        chkTrgAfterScript.setName(strings[61]); // NOI18N
        chkTrgAfterScript.setOpaque(false);

        lblRelScript.setFont(lblRelScript.getFont().deriveFont(lblRelScript.getFont().getStyle() | java.awt.Font.BOLD));
        lblRelScript.setText(resourceMap.getString(strings[49])); // NOI18N
        lblRelScript.setName(strings[76]); // NOI18N

        javax.swing.GroupLayout pnlScriptRelationLayout = new javax.swing.GroupLayout(pnlScriptRelation);
        pnlScriptRelation.setLayout(pnlScriptRelationLayout);
        pnlScriptRelationLayout.setHorizontalGroup(
            pnlScriptRelationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlScriptRelationLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlScriptRelationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(chkTrgAfterScript, javax.swing.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)
                    .addComponent(chkTrgBeforeScript, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lblRelScript, javax.swing.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlScriptRelationLayout.setVerticalGroup(
            pnlScriptRelationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlScriptRelationLayout.createSequentialGroup()
                .addComponent(lblRelScript)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkTrgBeforeScript)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkTrgAfterScript)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel9.setName(strings[77]); // NOI18N
        jPanel9.setOpaque(false);

        jSeparator3.setName(strings[7]); // NOI18N

        // Starts checked. set() then copies the stored flag.
        chkExecOnChange.setSelected(true);
        chkExecOnChange.setText(resourceMap.getString(strings[5])); // NOI18N
        chkExecOnChange.setName(strings[66]); // NOI18N
        chkExecOnChange.setOpaque(false);

        javax.swing.GroupLayout jPanel9Layout = new javax.swing.GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(chkExecOnChange, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jSeparator3)
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addComponent(jSeparator3, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 7, Short.MAX_VALUE)
                .addComponent(chkExecOnChange)
                .addContainerGap())
        );

        // Options tab: node/field triggers and script triggers side by side with a vertical
        // separator between them, and the exec-on-change row underneath.
        javax.swing.GroupLayout pnlOptInLayout = new javax.swing.GroupLayout(pnlOptIn);
        pnlOptIn.setLayout(pnlOptInLayout);
        pnlOptInLayout.setHorizontalGroup(
            pnlOptInLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlOptInLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlOptInLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel9, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(pnlOptInLayout.createSequentialGroup()
                        .addComponent(pnlNodeFieldRelation, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sepScriptRelation, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pnlScriptRelation, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 84, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlOptInLayout.setVerticalGroup(
            pnlOptInLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlOptInLayout.createSequentialGroup()
                .addGroup(pnlOptInLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(pnlNodeFieldRelation, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlScriptRelation, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(sepScriptRelation))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel9, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        javax.swing.GroupLayout pnlOptOutLayout = new javax.swing.GroupLayout(pnlOptOut);
        pnlOptOut.setLayout(pnlOptOutLayout);
        pnlOptOutLayout.setHorizontalGroup(
            pnlOptOutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlOptOutLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlOptIn, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The large bottom gap keeps the options group at the top of its tab.
        pnlOptOutLayout.setVerticalGroup(
            pnlOptOutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlOptOutLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlOptIn, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(383, Short.MAX_VALUE))
        );

        // The second tab holds the trigger options.
        tabs.addTab(resourceMap.getString(strings[86]), pnlOptOut); // NOI18N

        jPanel6.setName(strings[2]); // NOI18N

        cmdCancel.setText(resourceMap.getString(strings[21])); // NOI18N
        cmdCancel.setName(strings[14]); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        cmdOK.setText(resourceMap.getString(strings[36])); // NOI18N
        cmdOK.setName(strings[51]); // NOI18N
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(cmdOK)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdCancel)
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(cmdCancel)
                .addComponent(cmdOK))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Name row on top, the tabs in the middle, and the OK/Cancel row at the bottom, aligned
        // right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(tabs)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(lblDatabase)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtName))
                    .addComponent(jPanel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblDatabase)
                    .addComponent(txtName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabs)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel6, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes of the layout.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cmdOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed
        // OK closes the dialog only when checkDialog passes. Hiding a modal dialog returns control
        // to the code that showed it, which can then read OK.
        if (checkDialog()) {
            OK = true;
            this.setVisible(false);
        }
    }//GEN-LAST:event_cmdOKActionPerformed

    private void cmdCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
        // Cancel leaves dbAction untouched, because only get() writes to it.
        OK = false;
        this.setVisible(false);
    }//GEN-LAST:event_cmdCancelActionPerformed

    private void cmbColumnsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmbColumnsActionPerformed
        // The editor choices follow the column list of the current table. In simple match mode
        // this also resets every row to defaultColumn.
        setTableModel();
    }//GEN-LAST:event_cmbColumnsActionPerformed

    private void cmbTablesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmbTablesActionPerformed

        // Returns early without a data source or a table, leaving the current column list.
        DataSourceDef ds = (DataSourceDef) cmbDataSources.getSelectedItem();
        if (ds == null) {
            return;
        }
        DbUtils.TableDef td = (DbUtils.TableDef) cmbTables.getSelectedItem();
        if (td == null) {
            return;
        }

        try {
            // Columns are looked up by the table's catalog, schema and table name. A server error
            // is reported through ErrorHandler and keeps the old column list.
            List<DbUtils.ColumnDef> l = AppConfig.getServerConnection().getColumns(ds, td.catalog, td.schema, td.table);
            List<String> names = new ArrayList<>(l.size());
            for (DbUtils.ColumnDef cd : l) {
                names.add(cd.name);
            }
            cmbColumns.setModel(new DefaultComboBoxModel(new Vector(names)));
            // No column is preselected, so simple match validation requires an explicit choice.
            cmbColumns.setSelectedIndex(-1);
        } catch (Exception e) {
            ErrorHandler.handleError(this, getTransMsg(strings[57]), e);
        }
    }//GEN-LAST:event_cmbTablesActionPerformed

    private void cmbDataSourcesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmbDataSourcesActionPerformed

        // don't react while the data source list is being refilled
        if (muteDataSourcesChanges) {
            return;
        }

        // Simple match reloads the tables for the chosen source and empties the columns, and with
        // no source it empties both. Custom SQL mode does not use tables or columns and drops the
        // query labels, since they were read for the previous source.
        if (optSimpleMatch.isSelected()) {
            DataSourceDef ds = (DataSourceDef) cmbDataSources.getSelectedItem();
            if (ds != null) {
                try {
                    List<DbUtils.TableDef> l = AppConfig.getServerConnection().getTables(ds);
                    cmbTables.setModel(new DefaultComboBoxModel(new Vector(l)));
                    cmbTables.setSelectedIndex(-1);
                    cmbColumns.removeAllItems();
                } catch (Exception e) {
                    ErrorHandler.handleError(this, getTransMsg(strings[57]), e);
                }
            } else {
                cmbTables.removeAllItems();
                cmbColumns.removeAllItems();
            }
        } else {
            cmbTables.removeAllItems();
            cmbColumns.removeAllItems();
            queryColumnLabels.clear();
        }

        // Runs on every unmuted path, including after a failed table load, so the editor choices
        // always reflect the current lists.
        setTableModel();

    }//GEN-LAST:event_cmbDataSourcesActionPerformed

    private void chkAutoFillActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkAutoFillActionPerformed

        // Unchecking auto-fill only locks the table. The mappings stay in the model and get()
        // still writes them.
        tableLockableUI.setLocked(!chkAutoFill.isSelected());

    }//GEN-LAST:event_chkAutoFillActionPerformed

    /**
     * Opens the modal SQL editor for the selected source, seeded with the fields and the current
     * query. A data source is required first; without one the user is told so and focus moves to
     * the data source combo.
     */
    private void cmdSQLEditorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdSQLEditorActionPerformed

        DataSourceDef ds = (DataSourceDef) cmbDataSources.getSelectedItem();
        if (ds == null) {
            JOptionPane.showMessageDialog(this, getTransMsg(strings[15]));
            cmbDataSources.requestFocusInWindow();
            return;
        }


        SQLEditorDialog qe = new SQLEditorDialog(this, true);
        qe.init(ds, fields, dbAction.getQuery());
        qe.setLocationRelativeTo(this);
        qe.setVisible(true);

        if (qe.OK) {
            // Skipped when the editor returns the same query and labels are already known, so
            // existing mappings stay as they are.
            if ((!dbAction.getQuery().equals(qe.getQuery())) || (queryColumnLabels.size() == 0)) {
                dbAction.setQuery(qe.getQuery());
                // Labels reported for a callable statement take precedence over a server lookup. A
                // failed lookup is reported and leaves an empty label list.
                if (qe.getColumnLabelsForCallableStatement() != null) {
                    queryColumnLabels = qe.getColumnLabelsForCallableStatement();
                } else {
                    DataSourceDef dsd = (DataSourceDef) cmbDataSources.getSelectedItem();
                    try {
                        queryColumnLabels = AppConfig.getServerConnection().getQueryColumnLabels(dsd, dbAction.getQuery());
                    } catch (Exception e) {
                        queryColumnLabels = new ArrayList<>();
                        ErrorHandler.handleError(this, getTransMsg(strings[69]), e);
                    }
                }
                // The rebuild keeps the mappings whose labels still exist in the new result.
                setTableModel();
            }
        }

    }//GEN-LAST:event_cmdSQLEditorActionPerformed

    private void optCustomSqlActionPerformed(ActionEvent evt) {//GEN-FIRST:event_optCustomSqlActionPerformed

        // Tables and columns stay loaded, only disabled, so switching back can reuse them.
        enableMatchFields(false);
        setTableModel();

    }//GEN-LAST:event_optCustomSqlActionPerformed

    private void optSimpleMatchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_optSimpleMatchActionPerformed

        // Leaving custom SQL mode may have emptied the table list. The radio is already selected
        // when this runs, so the data source handler takes its simple match branch and reloads the
        // tables.
        if (cmbTables.getItemCount() == 0) {
            cmbDataSourcesActionPerformed(evt);
        }
        enableMatchFields(true);
        setTableModel();
}//GEN-LAST:event_optSimpleMatchActionPerformed

    /**
     * Opens the global admin dialog on allData's data source definitions, then refills the combo
     * from the possibly edited list.
     */
    private void cmdDefineDataSourceDefsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdDefineDataSourceDefsActionPerformed

        // remember the selected data source def
        DataSourceDef oldDsd = (DataSourceDef) cmbDataSources.getSelectedItem();

        GlobalEntityAdminDialog dlg = new GlobalEntityAdminDialog(SwingUtilities.getWindowAncestor(this), true);
        dlg.loadData(allData, DataSourceDef.class);
        dlg.applyTheme(ThemeManager.getInstance().getCurrentTheme());
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);

        try {
            // Muted while the new model preselects its first entry. If the old source is still
            // listed it is reselected silently and the table and column lists stay. Otherwise the
            // listener is unmuted before the selection is cleared, so the handler empties tables
            // and columns. finally unmutes in every case.
            muteDataSourcesChanges = true;
            cmbDataSources.setModel(new DefaultComboBoxModel(new Vector(allData.dataSourceDefs)));

            if ((oldDsd != null) && (allData.dataSourceDefs.contains(oldDsd))) {
                cmbDataSources.setSelectedItem(oldDsd);
            } else {
                muteDataSourcesChanges = false;
                cmbDataSources.setSelectedIndex(-1);
            }
        } finally {
            muteDataSourcesChanges = false;
        }
    }//GEN-LAST:event_cmdDefineDataSourceDefsActionPerformed

    private void chkValidateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkValidateActionPerformed
    }//GEN-LAST:event_chkValidateActionPerformed

    private void cmdTableLookupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdTableLookupActionPerformed

        // Table lookup needs a selected data source; without one the button does nothing.
        DataSourceDef dsd = (DataSourceDef) cmbDataSources.getSelectedItem();
        if (dsd == null) {
            return;
        }

        DbTableLookupDialog dlg = new DbTableLookupDialog(this, true);
        dlg.setLocationRelativeTo(this);
        dlg.init(dsd);
        dlg.setVisible(true);
        // Only a confirmed lookup changes the table list.
        if (dlg.OK) {
            DbUtils.TableDef tableDef = dlg.get();
            boolean found = false;
            DefaultComboBoxModel model = (DefaultComboBoxModel) cmbTables.getModel();
            // The loop stops at the first equal entry, so a table already in the list is not added
            // twice.
            for (int i = 0; (!found) && (i < model.getSize()); i++) {
                found = found || model.getElementAt(i).equals(tableDef);
            }
            if (!found) {
                // add table to list
                model.addElement(tableDef);
            }
            // Selecting through the model makes the combo fire its action event, which loads the
            // columns of the chosen table.
            model.setSelectedItem(tableDef);
        }

    }//GEN-LAST:event_cmdTableLookupActionPerformed

    /**
     * The simple match widgets and the SQL editor button are mutually exclusive: true enables the
     * table and column choices and disables the editor button, and false does the reverse.
     */
    private void enableMatchFields(boolean enabled) {
        lblTable.setEnabled(enabled);
        lblColumn.setEnabled(enabled);
        cmbTables.setEnabled(enabled);
        cmbColumns.setEnabled(enabled);
        cmdSQLEditor.setEnabled(!enabled);
    }

    @Override
    protected JButton getOKButton() {
        // Hands the base dialog the OK button.
        return cmdOK;
    }

    @Override
    protected boolean checkDialog() {

        // Only the empty string fails here; the name is not trimmed.
        if (txtName.getText().equals("")) {
            JOptionPane.showMessageDialog(this, getTransMsg(strings[18]));
            txtName.requestFocus();
            return false;
        }

        if (cmbFields.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(this, getTransMsg(strings[47]));
            cmbFields.requestFocusInWindow();
            return false;
        }
        if (cmbDataSources.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(this, getTransMsg(strings[85]));
            cmbDataSources.requestFocusInWindow();
            return false;
        } 

        if (optSimpleMatch.isSelected() ) {
            // Simple match needs both a table and a match column selected.
            if (cmbTables.getSelectedIndex() < 0) {
                JOptionPane.showMessageDialog(this, getTransMsg(strings[59]));
                cmbTables.requestFocusInWindow();
                return false;
            }
            if (cmbColumns.getSelectedIndex() < 0) {
                JOptionPane.showMessageDialog(this, getTransMsg(strings[12]));
                cmbColumns.requestFocusInWindow();
                return false;
            }
        } else {
            // check for a SQL statement
            if ((dbAction.getQuery() == null) || (dbAction.getQuery().trim().length() == 0)) {
                JOptionPane.showMessageDialog(this, getTransMsg(strings[29]));
                cmdSQLEditor.requestFocusInWindow();
                return false;
            }
        }

        // At least one of validation and auto-fill must be selected.
        if (chkValidate.isSelected()) {
            return true;
        }
        if (chkAutoFill.isSelected()) {
            return true;
        }

        JOptionPane.showMessageDialog(this, getTransMsg(strings[83]));
        chkValidate.requestFocusInWindow();
        return false;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox chkAutoFill;
    private javax.swing.JCheckBox chkExecOnChange;
    private javax.swing.JRadioButton chkTrgAfterScript;
    private javax.swing.JRadioButton chkTrgBeforeScript;
    private javax.swing.JRadioButton chkTrgPostField;
    private javax.swing.JRadioButton chkTrgPostNode;
    private javax.swing.JRadioButton chkTrgPreField;
    private javax.swing.JRadioButton chkTrgPreNode;
    private javax.swing.JCheckBox chkValidate;
    private daltetec.gui.components.ITComboBox cmbColumns;
    private daltetec.gui.components.ITComboBox cmbDataSources;
    private daltetec.gui.components.ITComboBox cmbFields;
    private daltetec.gui.components.ITComboBox cmbTables;
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdDefineDataSourceDefs;
    private javax.swing.JButton cmdOK;
    private javax.swing.JButton cmdSQLEditor;
    private javax.swing.JButton cmdTableLookup;
    private javax.swing.ButtonGroup groupMatch;
    private javax.swing.ButtonGroup groupTrigger;
    private javax.swing.ButtonGroup groupTriggerScript;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel lblColumn;
    private javax.swing.JLabel lblDatabase;
    private javax.swing.JLabel lblDatasource;
    private javax.swing.JLabel lblIndex;
    private javax.swing.JLabel lblRelNode;
    private javax.swing.JLabel lblRelScript;
    private javax.swing.JLabel lblTable;
    private javax.swing.JRadioButton optCustomSql;
    private javax.swing.JRadioButton optSimpleMatch;
    private javax.swing.JPanel pnlNodeFieldRelation;
    private javax.swing.JPanel pnlOptIn;
    private javax.swing.JPanel pnlOptOut;
    private javax.swing.JPanel pnlScriptRelation;
    private javax.swing.JPanel pnlSetup;
    private javax.swing.JPanel pnlTable;
    private javax.swing.JSeparator sepScriptRelation;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JTable tbl;
    private javax.swing.JScrollPane tblSP;
    private javax.swing.JTextField txtName;
    // End of variables declaration//GEN-END:variables

    @Override
    protected void saveSingleObject(DbAction obj) {
        // The persistence hooks of EntityDialog are not supported here. Results travel only
        // through set() and get(), and a call to any of these three hooks throws.
        throw new UnsupportedOperationException(strings[9]);
    }

    @Override
    protected boolean validateSingleObject(DbAction obj) {
        throw new UnsupportedOperationException(strings[9]);
    }

    @Override
    protected boolean isObjectModified(DbAction object, DbAction model) {
        throw new UnsupportedOperationException(strings[9]); 
    }
}
