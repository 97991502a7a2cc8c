package scanclient.gui.admin.model;

import com.jidesoft.grid.JideTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.gui.formdesigner.FormDesignerDTO;
import scanclient.gui.formdesigner.IndexingFormDialog;
import scanclient.model.AbstractUuidEntity;
import scanclient.model.Job;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexClassConf;
import scanclient.model.index.IndexStepConf;
import scanclient.util.StringUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.PanelEx;
import daltetec.gui.utils.SwingUtils;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.WorkflowUtils;
import daltetec.scripting.DefaultScript;
import daltetec.scripting.ScriptEnvironmentFactory;

/**
 * Panel displaying available forms and allowing the user to modify or remove them
 */
public class CustomIndexingFormPanel extends PanelEx {
    private static Logger logger = Logger.getLogger(CustomIndexingFormPanel.class);

    private TableModel model;
    //used to render the "name" column
    private TableCellRenderer nameRenderer;
    //parent entity dialog
    private EntityDialog parent = null;
    //working copy of either IndexStepConf or IndexClass
    private AbstractUuidEntity workingCopy = null;
    //notified when the index class script is changed in the IndexingFormDialog
    private Consumer<String> indexClassScriptListener = null;
    private Supplier<String> indexClassScriptProvider = null;
    //notified when a CIF entry changes
    private Listener cifListener = null;

    private JButton cmdAddForm;
    private JButton cmdDeleteForm;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JideTable tbl;

    public CustomIndexingFormPanel() {
        initComponents();
        //model
        model = new TableModel();
        tbl.setModel(model);
        SwingUtils.prepareJTable(tbl);
        tbl.setIntercellSpacing(new Dimension(1, 1));
        tbl.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateButtonStates();
            }
        });
        updateButtonStates();
        //columns
        tbl.setNestedTableHeader(true);
        tbl.getTableHeader().setReorderingAllowed(false);
        final int childMargin = tbl.getFontMetrics(tbl.getFont()).stringWidth(messages[10]);
        nameRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JComponent c = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (model.getRowKey(row) instanceof FormType) {
                    //add indent for form type names
                    c.setBorder(BorderFactory.createEmptyBorder(0, childMargin, 0, 0));
                }
                return c;
            }
        };
    }

    public void init(EntityDialog dialog) {
        parent = dialog;
    }

    public void setIndexClass(IndexClass ic) {
        workingCopy = ic;
        model.initialize(ic);
        updateButtonStates();
    }

    public void saveIndexClass(IndexClass ic) {
        ic.setCustomIndexingForm(model.getCIF(0));
        if (ic instanceof DocumentClass) {
            DocumentClass dc = (DocumentClass) ic;
            for (FormType ft : (List<FormType>) (List) dc.getNonDeletedFormTypes())
                ft.setCustomIndexingForm(model.getCIF(ft));
        }
    }

    public void setIndexStepConf(Job job, StepImpl step, IndexStepConf isc) {
        workingCopy = isc;
        model.initialize(job, step, isc);
        updateButtonStates();
    }

    public void saveIndexStepConf(IndexStepConf isc) {
        for (int i = 0; i < model.getRowCount(); i++) {
            Object key = model.getRowKey(i);
            String cif = model.getCIF(i);
            if (key instanceof IndexClass) {
                IndexClass ic = (IndexClass) key;
                IndexClassConf icc = isc.getIndexClassConf(ic);
                if (icc != null) {
                    icc.setIndexClassCIF(cif);
                } else if (cif != null){
                    icc = new IndexClassConf(ic);
                    isc.addIndexClassConf(icc);
                    icc.setIndexClassCIF(cif);
                }

            } else if (key instanceof FormType) {
                FormType ft = (FormType) key;
                DocumentClass dc = ft.getDocClass();
                IndexClassConf icc = isc.getIndexClassConf(dc);
                if (icc != null) {
                    icc.setFormTypeCIF(ft, cif);
                } else if (cif != null){
                    icc = new IndexClassConf(dc);
                    isc.addIndexClassConf(icc);
                    icc.setFormTypeCIF(ft, cif);
                }
            }
        }
    }

    /** notify the panel that the name of the index class has changed */
    public void indexClassNameChanged() {
        model.fireTableRowsUpdated(0, 0);
    }

    public void formTypesStructureChanged(ListDataEvent event) {
        if (!(workingCopy instanceof DocumentClass))
            throw new RuntimeException(messages[5]);
        model.formTypesStructureChanged((DocumentClass)workingCopy);
    }

    public void formTypesDataChanged(ListDataEvent event) {
        model.fireTableDataChanged();
    }

    public void indexClassConfRemoved(IndexClass key) {
        model.indexClassConfRemoved(key);
    }

    public void setIndexScriptListener(Consumer<String> scriptListener) {
        this.indexClassScriptListener = scriptListener;
    }

    public void setIndexClassScriptProvider(Supplier<String> provider) {
        this.indexClassScriptProvider = provider;
    }

    public void setCIFListener(Listener listener) {
        cifListener = listener;
    }

    private void updateButtonStates() {
        int i = tbl.getSelectedRow();
        boolean showAdd = i >= 0;
        boolean showDelete = false;
        if (i >= 0)
            showDelete = model.hasCIF(i);
        cmdAddForm.setEnabled(showAdd);
        cmdDeleteForm.setEnabled(showDelete);
    }

    private void showFormDesigner() {
        int i = tbl.getSelectedRow();
        if (i < 0)
            return;
        Object key = model.getRowKey(i);
        String cif = model.getCIF(i);
        IndexClass ic = null;
        FormType ft = null;
        IndexClassConf icc = null;
        //show designer dialog
        IndexingFormDialog designer = new IndexingFormDialog(SwingUtilities.getWindowAncestor(this), true, false, parent.isAllowModifications(), parent.getNotificationString(), null);
        if (indexClassScriptProvider != null)
            designer.setIndexClassScript(indexClassScriptProvider.get());
        if (key instanceof IndexClass) {
            ic = (IndexClass)key;
            designer.setIndexClass(ic, cif);
        } else if (key instanceof FormType) {
            ft = (FormType)key;
            ic = ft.getDocClass();
            designer.setFormType(ft, cif);
        } else
            throw new RuntimeException(messages[4]);
        if (workingCopy instanceof IndexStepConf) {
            icc = ((IndexStepConf)workingCopy).getIndexClassConf(ic);
            String script = icc != null ? icc.getScript() : null;
            if (script == null || script.isEmpty())
                script = ScriptEnvironmentFactory.getScript(DefaultScript.IndexClassConf);
            designer.setIndexStepScript(script);
        }
        designer.setLocationRelativeTo(this);
        designer.setVisible(true);
        FormDesignerDTO output = designer.getDesignerOutput();
        if (output == null) {
            return;
        }

        model.setCIF(output.customForm, i);
        if (workingCopy instanceof IndexClass || (Object) workingCopy instanceof FormType) {
            ((IndexClass)workingCopy).setScript(output.indexClassScript);
            if (indexClassScriptListener != null)
                indexClassScriptListener.accept(output.indexClassScript); //update the index class script in the definition
        } else if (workingCopy instanceof IndexStepConf) {
            if (icc == null) {
                icc = new IndexClassConf(ic);
                ((IndexStepConf)workingCopy).addIndexClassConf(icc);
            }
            icc.setScript(output.indexStepScript);
        }

        updateButtonStates();
    }

    class TableModel extends AbstractTableModel {
        //column names
        private List<String> columns = new ArrayList<>();
        //row keys, by index
        private List rows = new ArrayList();
        //custom indexing form data by row key
        //the key is either an IndexClass or FormType entity
        private Map<Object, String> cifs = new HashMap<>();

        public TableModel() {
            //populates the columns
            columns.add(CustomIndexingFormPanel.this.getTransMsg(tableMessages[7]));
            columns.add(CustomIndexingFormPanel.this.getTransMsg(tableMessages[5]));
        }

        /**
         * Generates rows from working copy of IndexClass entity
         */
        public void initialize(IndexClass ic) {
            columns.add(CustomIndexingFormPanel.this.getTransMsg(tableMessages[6]));
            rows.add(ic);
            cifs.put(ic, ic.getCustomIndexingForm());
            if (ic instanceof DocumentClass) {
                DocumentClass dc = (DocumentClass)ic;
                for (FormType ft : (List<FormType>) (List) dc.getNonDeletedFormTypes()) {
                    rows.add(ft);
                    cifs.put(ft, ft.getCustomIndexingForm());
                }
            }
            fireTableStructureChanged();
            tbl.getColumnModel().getColumn(0).setCellRenderer(nameRenderer);
        }

        /**
         * Generates rows from working copy of IndexStepConf entity
         */
        public void initialize(Job job, StepImpl step, IndexStepConf isc) {
            columns.add(CustomIndexingFormPanel.this.getTransMsg(tableMessages[2]));
            columns.add(CustomIndexingFormPanel.this.getTransMsg(tableMessages[4]));
            //get index classes for this step
            Set indexClasses = WorkflowUtils.getIndexClassesForStep(job, step);
            indexClasses.addAll(isc.getAllIndexClasses());
            rows = new ArrayList(indexClasses);
            IndexingStepConfigurationPanel.sortIndexClassesByTypeAndName(rows);
            //get form type list for document classes
            for (int i = 0; i < rows.size(); i++) {
                if (!(rows.get(i) instanceof IndexClass))
                    continue;
                IndexClass ic = (IndexClass)rows.get(i);
                IndexClassConf icc = isc.getIndexClassConf(ic);
                String cif = icc != null ? icc.getIndexClassCIF() : null;
                cifs.put(ic, cif);
                if (ic instanceof DocumentClass) {
                    //form types are inserted directly below their document class
                    DocumentClass dc = (DocumentClass)ic;
                    for (FormType ft : (List<FormType>) (List) dc.getNonDeletedFormTypes()) {
                        rows.add(i+1, ft);
                        cif = icc != null ? icc.getFormTypeCIF(ft) : null;
                        cifs.put(ft, cif);
                        i++;
                    }
                }
            }
            fireTableStructureChanged();
            tbl.getColumnModel().getColumn(0).setCellRenderer(nameRenderer);
        }

        public void formTypesStructureChanged(DocumentClass dc) {
            rows.clear();
            rows.add(dc);
            for (FormType ft : (List<FormType>) (List) dc.getNonDeletedFormTypes()) {
                rows.add(ft);
            }
            this.fireTableDataChanged();
        }

        public void indexClassConfRemoved(IndexClass key) {
            cifs.put(key, null);
            if (key instanceof DocumentClass) {
                for (FormType ft : (List<FormType>) (List) ((DocumentClass)key).getNonDeletedFormTypes()) {
                    cifs.put(ft, null);
                }
            }
            this.fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return columns.size();
        }

        @Override
        public String getColumnName(int col) {
            return columns.get(col);
        }

        /** get the key (IndexClass or FormType) of the row at said index */
        public Object getRowKey(int rowIndex) {
            return rows.get(rowIndex);
        }

        public String getCIF(int rowIndex) {
            return cifs.get(getRowKey(rowIndex));
        }

        public String getCIF(FormType ft) {
            return cifs.get(ft);
        }

        public boolean hasDefinitionLevelCIF(int rowIndex) {
            Object o = getRowKey(rowIndex);
            String cif = null;
            if (o instanceof IndexClass)
                cif = ((IndexClass)o).getCustomIndexingForm();
            else if (o instanceof FormType)
                cif = ((FormType)o).getCustomIndexingForm();
            return !StringUtils.nullOrEmpty(cif);
        }

        public boolean hasCIF(int rowIndex) {
            String cif = getCIF(rowIndex);
            return !StringUtils.nullOrEmpty(cif);
        }

        public void setCIF(String cif, int rowIndex) {
            Object rowKey = getRowKey(rowIndex);
            cifs.put(rowKey, cif);
            fireTableRowsUpdated(rowIndex, rowIndex);
            if (cifListener == null)
                return;

            FormType ft = rowKey instanceof FormType ? (FormType)rowKey : null;
            IndexClass ic = rowKey instanceof IndexClass ? (IndexClass)rowKey : ft.getDocClass();
            cifListener.formChanged(ic, ft, cif);
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0: {
                    Object gridLabel = getRowKey(rowIndex);
                    if (gridLabel instanceof IndexClass) {
                        if (gridLabel instanceof BatchClass)
                            return ((BatchClass)gridLabel).toString();
                        return ((IndexClass)gridLabel).getName();
                    } else {
                        return ((FormType)gridLabel).getName();
                    }
                }
                case 1: {
                    //level name
                    Object gridLabel = getRowKey(rowIndex);
                    String level = null;
                    if (gridLabel instanceof IndexClass) {
                        level = ((IndexClass)gridLabel).getTranslatedLevelName(GuiConfig.getCurrentTranslator());
                        for (int i = level.startsWith("") ? 1 : 0; i < level.length(); i++) {
                            level = level.substring(0, i+1).toUpperCase() + level.substring(i+1);
                            break;
                        }
                    }
                    else if (gridLabel instanceof FormType)
                        level =  GuiConfig.getTransMsg(tableMessages[0],tableMessages[1]);
                    return level;
                }
                case 2: {
                    //custom indexing form
                    boolean hasCIF = workingCopy instanceof IndexClass
                            ? hasCIF(rowIndex)
                            : hasDefinitionLevelCIF(rowIndex);
                    return CustomIndexingFormPanel.this.getTransMsg(hasCIF ? tableMessages[8] : tableMessages[3]);
                }
                case 3: {
                    //has configured CIF?
                    boolean hasDefCIF = hasCIF(rowIndex);
                    return CustomIndexingFormPanel.this.getTransMsg(hasDefCIF ? tableMessages[8] : tableMessages[3]);
                }
            }
            return null;
        }

        private static final String[] tableMessages;

        static {
            String[] decoded = new String[9];
            int next = decodeTableMessages("", '\u0015', 244, decoded, 0);
            decodeTableMessages("", '\u000f', 249, decoded, next);
            tableMessages = decoded;
        }

        /**
         * Decodes the length-prefixed segments of data into out, starting at index.
         * Returns the next free index of out.
         */
        private static int decodeTableMessages(String data, int firstLength, int key, String[] out, int index) {
            int length = data.length();
            int segmentLength = firstLength;
            int pos = 0;
            while (true) {
                char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (chars[j] ^ (key ^ tableMessageMask(j % 7)));
                }
                out[index++] = new String(chars).intern();
                pos += segmentLength;
                if (pos >= length) {
                    return index;
                }
                segmentLength = data.charAt(pos);
                pos++;
            }
        }

        private static int tableMessageMask(int position) {
            switch (position) {
                case 0:
                    return 24;
                case 1:
                    return 229;
                case 2:
                    return 39;
                case 3:
                    return 61;
                case 4:
                    return 142;
                case 5:
                    return 4;
                default:
                    return 107;
            }
        }
    }

    /** for notifying of direct CIF edits */
    public interface Listener
    {
        void formChanged(IndexClass ic, FormType ft, String cif);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        tbl = new JideTable();
        cmdAddForm = new JButton();
        cmdDeleteForm = new JButton();

        jPanel1.setName(messages[7]);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(CustomIndexingFormPanel.class);
        jScrollPane1.setBackground(resourceMap.getColor(messages[8]));
        jScrollPane1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jScrollPane1.setName(messages[11]);

        tbl.setBackground(resourceMap.getColor(messages[6]));
        tbl.setFillsViewportHeight(true);
        tbl.setGridColor(resourceMap.getColor(messages[9]));
        tbl.setName(messages[3]);
        tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbl.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                tblMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tbl);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
        );

        cmdAddForm.setText(messages[0]);
        cmdAddForm.setName(messages[2]);
        cmdAddForm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdAddFormActionPerformed(evt);
            }
        });

        cmdDeleteForm.setText(messages[12]);
        cmdDeleteForm.setName(messages[1]);
        cmdDeleteForm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdDeleteFormActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(29, Short.MAX_VALUE)
                .addComponent(cmdAddForm)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdDeleteForm)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdDeleteForm)
                    .addComponent(cmdAddForm))
                .addGap(0, 0, 0))
        );
    }

private void cmdAddFormActionPerformed(ActionEvent evt) {
    showFormDesigner();
}

private void cmdDeleteFormActionPerformed(ActionEvent evt) {
    int i = tbl.getSelectedRow();
    if (i >= 0) {
        model.setCIF(null, i);
    }
    updateButtonStates();
}

private void tblMouseClicked(MouseEvent evt) {
    if (evt.getClickCount() == 2)
        showFormDesigner();
}

    private static final String[] messages;

    static {
        String[] decoded = new String[13];
        int next = decodeMessages("", '\u001e', 80, decoded, 0);
        decodeMessages("", '\f', 29, decoded, next);
        messages = decoded;
    }

    /**
     * Decodes the length-prefixed segments of data into out, starting at index.
     * Returns the next free index of out.
     */
    private static int decodeMessages(String data, int firstLength, int key, String[] out, int index) {
        int length = data.length();
        int segmentLength = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ messageMask(j % 7)));
            }
            out[index++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= length) {
                return index;
            }
            segmentLength = data.charAt(pos);
            pos++;
        }
    }

    private static int messageMask(int position) {
        switch (position) {
            case 0:
                return 77;
            case 1:
                return 186;
            case 2:
                return 69;
            case 3:
                return 2;
            case 4:
                return 110;
            case 5:
                return 249;
            default:
                return 226;
        }
    }
}
