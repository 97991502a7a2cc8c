package scanclient.gui.release;

import com.jidesoft.combobox.TreeExComboBox;
import com.jidesoft.grid.TreeComboBoxCellEditor;

import java.awt.image.BufferedImage;
import java.sql.DatabaseMetaData;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.DbTableLookupDialog;
import scanclient.gui.admin.model.EntityDialog;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.AbstractUuidEntity;
import scanclient.model.DataSourceDef;
import scanclient.util.ImageUtils;

import daltetec.gui.utils.SwingUtils;
import daltetec.model.release.DbReleaseCommon;
import daltetec.model.release.IInfoProvider;
import daltetec.util.DbUtils;

public class ReleaseToDbMapDialog extends EntityDialog<AbstractUuidEntity> {

    private final static Logger logger = Logger.getLogger(ReleaseToDbMapDialog.class);

    private static final int[] XOR_KEYS = {244, 11, 140, 157, 145, 116, 197};

    private static final String[] strings;

    public boolean OK = false;
    private DbReleaseCommon.DBRAction action;
    private DataSourceDef dataSource;

    private DefaultComboBoxModel dbTablesModel = new DefaultComboBoxModel();
    private DefaultComboBoxModel dbProcsModel = new DefaultComboBoxModel();
    private DefaultTableModel model;

    DefaultMutableTreeNode noValueNode;
    DefaultMutableTreeNode expressionNode;
    DefaultMutableTreeNode fieldsNode;
    DefaultMutableTreeNode nodeFieldsNode;
    DefaultMutableTreeNode outVarsNode;

    static BufferedImage leafImg;

    static {
        String[] decoded = new String[40];
        int count = 0;
        count = decodeStrings(decoded, count, "", '\u0002', 9);
        decodeStrings(decoded, count, "", '\u0007', 182);
        strings = decoded;
        try {
            leafImg = ImageUtils.toCompatibleImage(ImageIO.read(ReleaseToDbMapDialog.class.getResource(strings[26])));
        } catch(Exception e) {
            logger.error("", e);
        }
    }

    // Unpacks length-prefixed, XOR-encoded chunks of the blob into target, starting at index count
    private static int decodeStrings(String[] target, int count, String blob, int firstLength, int key) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = blob.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ XOR_KEYS[i % 7]));
            }
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= blob.length()) {
                return count;
            }
            length = blob.charAt(pos);
            pos++;
        }
    }

    private IInfoProvider infoProvider;

    /** Creates new form ReleaseToDbMapDialog */
    public ReleaseToDbMapDialog(java.awt.Window parent, boolean modal, boolean showDeleteButton, boolean inputOnly, String title) {
        super(parent, modal);
        initComponents();
        init(showDeleteButton, inputOnly, title);
        translate();
        SwingUtils.prepareJTable(table);
        table.setShowHorizontalLines(true);
    }

    public boolean set(DbReleaseCommon.DBRAction action, DataSourceDef dataSource, IInfoProvider infoProvider) {
        if(action == null) {
            action = new DbReleaseCommon.DBRAction();
            action.actionType = DbReleaseCommon.DBRActionType.INSERT;
        }
        if(action.actionType == null) action.actionType = DbReleaseCommon.DBRActionType.INSERT;
        txtName.setText(action.name);
        this.action = action;
        this.infoProvider = infoProvider;
        this.dataSource = dataSource;
        try {
            for(DbUtils.TableDef table : AppConfig.getServerConnection().getTables(this.dataSource)) {
                dbTablesModel.addElement(table);
            }
            for(DbUtils.TableDef proc : AppConfig.getServerConnection().getProcedures(this.dataSource)) {
                dbProcsModel.addElement(proc);
            }
            rbProcCall.setSelected(action.actionType == DbReleaseCommon.DBRActionType.PROCEDURE);
            rbTableInsert.setSelected(!rbProcCall.isSelected());
            actionTypeChanged(action.actionType == DbReleaseCommon.DBRActionType.INSERT ? rbTableInsert : rbProcCall);
            //select table, if nessesary and exists
            if(!action.table.equals("") && (cmbTables.getSelectedItem() == null)) {
                DbUtils.TableDef tableDef = AppConfig.getServerConnection().getTableDefFromQualifiedTableName(this.dataSource, action.table);
                if(tableDef == null) {
                    JOptionPane.showMessageDialog(this, getTransMsg(strings[18]));
                } else {
                    dbTablesModel.addElement(tableDef);
                    cmbTables.setSelectedItem(tableDef);
                }
            }
        } catch (Exception ex) {
            ErrorHandler.handleError(this, getTransMsg(strings[21]), ex);
            return false;
        }
        return true;
    }

    public DbReleaseCommon.DBRAction get() {
        action.name = txtName.getText();
        if(cmbTables.getSelectedItem() == null) return action;
        action.actionType = rbProcCall.isSelected() ? DbReleaseCommon.DBRActionType.PROCEDURE : DbReleaseCommon.DBRActionType.INSERT;
        action.table = ((DbUtils.TableDef)cmbTables.getSelectedItem()).qualified;
        action.fieldmap = new HashMap<String, String>();
        for(int r = 0; r < model.getRowCount(); r++) {
            String val = model.getValueAt(r, 1).toString().trim();
            if((val.length() > 0) || rbProcCall.isSelected()) {
                Field f = (Field)model.getValueAt(r, 0);
                action.fieldmap.put(rbProcCall.isSelected() ? String.valueOf(r + 1) : f.column.name, val.length() == 0 ? null : val);
            }
        }
        return action;
    }

    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }

    @Override
    protected boolean checkDialog() {
        throw new UnsupportedOperationException(strings[16]);
    }

    @Override
    protected void saveSingleObject(AbstractUuidEntity entity) {
        throw new UnsupportedOperationException(strings[16]);
    }

    @Override
    protected boolean validateSingleObject(AbstractUuidEntity entity) {
        throw new UnsupportedOperationException(strings[16]);
    }

    @Override
    protected boolean isObjectModified(AbstractUuidEntity entity, AbstractUuidEntity otherEntity) {
        throw new UnsupportedOperationException(strings[16]);
    }

    class Expr {
        String s;
        public Expr(String s) {
            this.s = s;
        }
        @Override
        public String toString() {
            return s;
        }
    }

    private static class Field {
        private final DbUtils.ColumnDef column;
        private final static String separator;

        static {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 191;
                        break;
                    case 1:
                        key = 58;
                        break;
                    case 2:
                        key = 146;
                        break;
                    case 3:
                        key = 85;
                        break;
                    case 4:
                        key = 162;
                        break;
                    case 5:
                        key = 55;
                        break;
                    default:
                        key = 81;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (47 ^ key));
            }
            separator = new String(chars).intern();
        }

        private Field(DbUtils.ColumnDef column) {
            this.column = column;
        }
        @Override
        public String toString() {
            return column.name + separator + column.dbType;
        }
    }

    public void setTableModel() {
        DbUtils.TableDef selectedTable = (DbUtils.TableDef)cmbTables.getSelectedItem();
        if(selectedTable == null) return;
        List<DbUtils.ColumnDef> columns;
        try {
            if(rbTableInsert.isSelected()) {
                columns = AppConfig.getServerConnection().getColumns(dataSource, selectedTable.catalog, selectedTable.schema, selectedTable.table);
            } else {
                columns = AppConfig.getServerConnection().getProcedureArguments(dataSource, selectedTable.catalog, selectedTable.schema, selectedTable.table);
            }
        } catch (Exception ex) {
            ErrorHandler.handleError(this, getTransMsg(strings[21]), ex);
            return;
        }
        int rowCount = (rbProcCall.isSelected() && !columns.isEmpty() && columns.get(0).procParamType == DatabaseMetaData.procedureColumnReturn) ? columns.size() - 1 : columns.size();
        Object[][] data = new Object[rowCount][2];
        for(int i = columns.size() - rowCount; i < columns.size(); i++) {
            DbUtils.ColumnDef column = columns.get(i);
            Field field = new Field(column);
            data[rowCount - columns.size() + i][0] = field;
            String value = action.fieldmap.get(rbProcCall.isSelected() ? String.valueOf(rowCount - columns.size() + i + 1) : column.name);
            if(value == null || value.matches(strings[15])) {
                data[rowCount - columns.size() + i][1] = value == null ? "" : value;
            } else {
                data[rowCount - columns.size() + i][1] = new Expr(value);
            }
        }
        model = new DefaultTableModel(data, getTransArr(strings[33], 2)) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return (column == 1);
            }
        };
        table.setModel(model);
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(getTransMsg(strings[13]));
        noValueNode = new DefaultMutableTreeNode(getTransMsg(strings[32]));
        rootNode.add(noValueNode);
        expressionNode = new DefaultMutableTreeNode(getTransMsg(strings[1]));
        rootNode.add(expressionNode);
        fieldsNode = new DefaultMutableTreeNode(getTransMsg(strings[28]));
        for(IInfoProvider.IField field : infoProvider.getIndexFieldsInformation()) {
            fieldsNode.add(new DefaultMutableTreeNode(field));
        }
        if(fieldsNode.getChildCount() > 0) rootNode.add(fieldsNode);
        nodeFieldsNode = new DefaultMutableTreeNode(getTransMsg(strings[9]));
        rootNode.add(nodeFieldsNode);
        for(String defaultVar : infoProvider.getDefaultVars()) {
            nodeFieldsNode.add(new DefaultMutableTreeNode(defaultVar));
        }
        List<IInfoProvider.IOutVar> outVars = infoProvider.getPreviousOutVars();
        if((outVars != null) && (outVars.size() > 0)) {
            outVarsNode = new DefaultMutableTreeNode(getTransMsg(strings[23]));
            rootNode.add(outVarsNode);
            DefaultMutableTreeNode releaseNumberNode = null;
            String prevRelease = null;
            for(IInfoProvider.IOutVar outVar : outVars) {
                if((prevRelease == null) || !prevRelease.equals(outVar.getReleaseConfigurationName())) {
                    releaseNumberNode = new DefaultMutableTreeNode(outVar.getReleaseConfigurationName() + strings[0] + outVar.getReleaseDestinationName() + "");
                    outVarsNode.add(releaseNumberNode);
                    prevRelease = outVar.getReleaseConfigurationName();
                }
                releaseNumberNode.add(new DefaultMutableTreeNode(outVar));
            }
        }
        TreeComboBoxCellEditor editor = new TreeComboBoxCellEditor(rootNode, false) {
            @Override
            protected TreeExComboBox createTreeComboBox() {
                TreeExComboBox comboBox = new TreeExComboBox(rootNode) {
                    @Override
                    protected boolean isValidSelection(TreePath path) {
                        return ((TreeNode) path.getLastPathComponent()).isLeaf();
                    }
                    @Override
                    public TreeCellRenderer getCellRenderer() {
                        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
                        renderer.setLeafIcon(new ImageIcon(leafImg));
                        return renderer;
                    }
                    @Override
                    public String convertElementToString(Object object) {
                        if (object instanceof TreePath) {
                            return ((TreePath) object).getLastPathComponent().toString();
                        } else {
                            return (object != null) ? object.toString() : "";
                        }
                    }
                    @Override
                    protected void setupTree(final JTree tree) {
                        SwingUtils.prepareJTree(tree);
                    }
                };
                comboBox.setKeepPopupSize(true);
                comboBox.setBorder(BorderFactory.createEmptyBorder());
                return comboBox;
            }
        };
        editor.getComboBox().setEditable(false);
        table.getColumnModel().getColumn(1).setCellEditor(editor);
    }

    private void actionTypeChanged(Object src) {
        if(src == rbProcCall) {
            cmbTables.setModel(dbProcsModel);
            cmdTableLookup.setEnabled(false);
        } else {
            cmbTables.setModel(dbTablesModel);
            cmdTableLookup.setEnabled(true);
        }
        cmbTables.setSelectedIndex(-1);
        if((action.table == null) || (action.table.length() <= 0)) return;
        for(int i = 0; i < cmbTables.getItemCount(); i++) {
            if(((DbUtils.TableDef)cmbTables.getItemAt(i)).qualified.equals(action.table)) {
                cmbTables.setSelectedIndex(i);
                break;
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        lblName = new javax.swing.JLabel();
        txtName = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        table = new com.jidesoft.grid.JideTable();
        lblOperation = new javax.swing.JLabel();
        lblTable = new javax.swing.JLabel();
        cmbTables = new daltetec.gui.components.ITComboBox();
        rbTableInsert = new javax.swing.JRadioButton();
        rbProcCall = new javax.swing.JRadioButton();
        lblIndex = new javax.swing.JLabel();
        cmdTableLookup = new javax.swing.JButton();
        cmdCancel = new javax.swing.JButton();
        cmdOK = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(ReleaseToDbMapDialog.class);
        setTitle(resourceMap.getString(strings[11])); // NOI18N
        setName(strings[29]); // NOI18N

        lblName.setText(resourceMap.getString(strings[19])); // NOI18N
        lblName.setName(strings[38]); // NOI18N

        txtName.setName(strings[17]); // NOI18N

        jScrollPane1.setName(strings[39]); // NOI18N

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        table.setFillsViewportHeight(true);
        table.setName(strings[34]); // NOI18N
        jScrollPane1.setViewportView(table);

        lblOperation.setText(resourceMap.getString(strings[12])); // NOI18N
        lblOperation.setName(strings[8]); // NOI18N

        lblTable.setText(resourceMap.getString(strings[30])); // NOI18N
        lblTable.setName(strings[27]); // NOI18N

        cmbTables.setMaximumRowCount(20);
        cmbTables.setName(strings[5]); // NOI18N
        cmbTables.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbTablesActionPerformed(evt);
            }
        });

        buttonGroup1.add(rbTableInsert);
        rbTableInsert.setText(resourceMap.getString(strings[25])); // NOI18N
        rbTableInsert.setName(strings[36]); // NOI18N
        rbTableInsert.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbTableInsertActionPerformed(evt);
            }
        });

        buttonGroup1.add(rbProcCall);
        rbProcCall.setText(resourceMap.getString(strings[14])); // NOI18N
        rbProcCall.setName(strings[2]); // NOI18N
        rbProcCall.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbProcCallActionPerformed(evt);
            }
        });

        lblIndex.setText(resourceMap.getString(strings[20])); // NOI18N
        lblIndex.setName(strings[3]); // NOI18N

        cmdTableLookup.setText(resourceMap.getString(strings[4])); // NOI18N
        cmdTableLookup.setName(strings[6]); // NOI18N
        cmdTableLookup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdTableLookupActionPerformed(evt);
            }
        });

        cmdCancel.setText(resourceMap.getString(strings[37])); // NOI18N
        cmdCancel.setName(strings[22]); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        cmdOK.setText(resourceMap.getString(strings[31])); // NOI18N
        cmdOK.setName(strings[35]); // NOI18N
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblIndex)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(lblName)
                                    .addComponent(lblOperation)
                                    .addComponent(lblTable))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(txtName)
                                    .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(rbProcCall)
                                            .addComponent(rbTableInsert)
                                            .addGroup(layout.createSequentialGroup()
                                                .addComponent(cmbTables, javax.swing.GroupLayout.PREFERRED_SIZE, 277, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(cmdTableLookup)))
                                        .addGap(0, 0, Short.MAX_VALUE))))
                            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                        .addContainerGap())))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(cmdOK)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdCancel)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblName)
                    .addComponent(txtName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblOperation)
                    .addComponent(rbTableInsert))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(rbProcCall)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmbTables, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblTable)
                    .addComponent(cmdTableLookup))
                .addGap(18, 18, 18)
                .addComponent(lblIndex)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 221, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdOK))
                .addContainerGap())
        );

        pack();
    }

    private void cmbTablesActionPerformed(java.awt.event.ActionEvent evt) {
        setTableModel();
    }

    private void cmdOKActionPerformed(java.awt.event.ActionEvent evt) {
        if(txtName.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, getTransMsg(strings[7]));
            txtName.requestFocusInWindow();
            return;
        }
        if(cmbTables.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, getTransMsg(strings[10]));
            cmbTables.requestFocusInWindow();
            return;
        }
        if(model.getRowCount() > 0) {
            boolean hasExpr = false;
            for(int r = 0; r < model.getRowCount(); r++) {
                if(model.getValueAt(r, 1).toString().trim().length() > 0) {
                    hasExpr = true;
                    break;
                }
            }
            if(!hasExpr) {
                JOptionPane.showMessageDialog(this, getTransMsg(strings[24]));
                table.requestFocusInWindow();
                return;
            }
        }
        OK = true;
        setVisible(false);
    }

    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {
        OK = false;
        setVisible(false);
    }

    private void cmdTableLookupActionPerformed(java.awt.event.ActionEvent evt) {
        DbTableLookupDialog dbTableLookupDialog = new DbTableLookupDialog(this, true);
        dbTableLookupDialog.setLocationRelativeTo(this);
        dbTableLookupDialog.init(dataSource);
        dbTableLookupDialog.setVisible(true);
        if(!dbTableLookupDialog.OK) return;
        DbUtils.TableDef table = dbTableLookupDialog.get();
        boolean found = false;
        for(int i = 0; i < dbTablesModel.getSize(); i++) {
            if(dbTablesModel.getElementAt(i).equals(table)) {
                found = true;
                break;
            }
        }
        if(!found) dbTablesModel.addElement(table);
        dbTablesModel.setSelectedItem(table);
    }

    private void rbTableInsertActionPerformed(java.awt.event.ActionEvent evt) {
        actionTypeChanged(rbTableInsert);
    }

    private void rbProcCallActionPerformed(java.awt.event.ActionEvent evt) {
        actionTypeChanged(rbProcCall);
    }

    private javax.swing.ButtonGroup buttonGroup1;
    private daltetec.gui.components.ITComboBox cmbTables;
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdOK;
    private javax.swing.JButton cmdTableLookup;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblIndex;
    private javax.swing.JLabel lblName;
    private javax.swing.JLabel lblOperation;
    private javax.swing.JLabel lblTable;
    private javax.swing.JRadioButton rbProcCall;
    private javax.swing.JRadioButton rbTableInsert;
    private com.jidesoft.grid.JideTable table;
    private javax.swing.JTextField txtName;

}
