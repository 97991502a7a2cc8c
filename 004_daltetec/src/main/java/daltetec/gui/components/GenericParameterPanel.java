/*
 * Shows an editable two-column table of name/value configuration properties, with a quick filter,
 * sorting, an add/delete/clear toolbar and an optional reset-to-default popup. The nested
 * TableModel holds the property list and a name-keyed map of defaults. The filter field's display
 * model wraps it, and a SortableTableModel wraps that, so every view row index must be mapped back
 * through TableModelWrapperUtils before it is used. Callers load data with init, let the user
 * edit, then call stopEditing, checkPanel and getParameters to read the result. When multiline
 * values are allowed, value cells show a placeholder and hand editing to an external script
 * editor, which writes back through setTextFromScriptDialog.
 */
package daltetec.gui.components;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ColumnIdentifierTableModel;
import com.jidesoft.grid.ExComboBoxCellEditor;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.JidePopupMenu;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;

import scanclient.util.StringUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.utils.LocalizedQuickTableFilterField;
import daltetec.gui.utils.SwingUtils;
import daltetec.gui.utils.TableModelTooltipTextGetter;
import daltetec.util.ConfigurationProperty;

public class GenericParameterPanel extends PanelEx
{
    private static final Logger logger = Logger.getLogger(GenericParameterPanel.class);

    /**
     * Base model holding the live property list; the table never sees it directly, only through
     * the filter and sort wrappers.
     */
    private TableModel model = null;
    /**
     * Outermost wrapper installed on the table; it is built from the filter field's display model,
     * so sorting applies to rows that are already filtered.
     */
    private SortableTableModel sortableModel = null;

    /**
     * When true, rows whose value differs from their default, or which have no default at all, are
     * drawn with cellStyleBold; the flag also drives the legend label's visibility.
     */
    private boolean boldForNonDefaultValues = false;
    private CellStyle cellStyle = null;
    private CellStyle cellStyleBold = null;

    /**
     * True by default: getParameters drops rows whose trimmed name and value are both empty, so
     * rows added but never filled are neither returned nor validated.
     */
    private boolean ignoreEmptyParameters = true;
    /**
     * False by default: doPopup still selects the row under the mouse but shows no menu unless
     * this is set.
     */
    private boolean resetParamActionVisible = false;
    private boolean allowMultilineValues = false;
    /**
     * Only one external listener is kept; registerTableSelectionListener replaces any earlier one.
     */
    private ListSelectionListener tableSelectionListener = null;
    private OnShowScriptEditorBtnClickedListener onShowScriptEditorBtnClicked;

    /**
     * Creates new form <code>GenericParameterPanel</code>.
     */
    public GenericParameterPanel()
    {
        this(false);
    }

    /**
     * Creates new form <code>GenericParameterPanel</code>.
     */
    public GenericParameterPanel(boolean allowMultilineValues)
    {
        // Must run first, because every widget field used below is created there.
        initComponents();

        this.allowMultilineValues = allowMultilineValues;

        SwingUtils.prepareJTable(tblServerParams);
        tblServerParams.getTableHeader().setReorderingAllowed(true);
        tblServerParams.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Order matters: the filter field wraps the base model and the sortable model wraps the
        // filter's display model, giving table, then sort, then filter, then TableModel.
        model = new TableModel();
        filterField.setTableModel(model);
        sortableModel = new SortableTableModel(filterField.getDisplayTableModel());
        tblServerParams.setModel(sortableModel);

        // Column 1 is the value column (see TableModel.getValueAt); only it gets the placeholder
        // renderer and the script-aware editor.
        if (this.allowMultilineValues) {
            tblServerParams.getColumnModel().getColumn(1).setCellEditor(new GenericParameterCellEditor());
            tblServerParams.getColumnModel().getColumn(1).setCellRenderer(new GenericParameterCellRenderer());
        }

        // bind delete key
        tblServerParams.registerKeyboardAction(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Routes the key through the delete button, so a key press takes the same
                // confirmation and removal path as a click.
                cmdDeleteParams.doClick();
            }
        }, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0, false), JComponent.WHEN_FOCUSED);


        // Keeps the delete button in step with the selection, then forwards the event to the
        // single registered external listener, if any.
        tblServerParams.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                setButtonStates();
                if (tableSelectionListener != null) {
                    tableSelectionListener.valueChanged(e);
                }
            }
        });

        // Listens on the outer sortable model, which relays changes from the base model, so add,
        // delete, clear and init all refresh the button states.
        tblServerParams.getModel().addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                setButtonStates();
            }
        });

        // Shared styles returned by TableModel.getCellStyleAt; the bold one copies the 3-pixel
        // padding and changes only the font style.
        cellStyle = new CellStyle();
        cellStyle.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        cellStyleBold = new CellStyle(cellStyle);
        cellStyleBold.setFontStyle(Font.BOLD);

        lblBoldLegend.setVisible(false);
        // A single space keeps the status label's text non-empty, so it keeps its line height
        // while no status is set.
        lblStatus.setText(" ");
    }

    @Override
    public void translate()
    {
        super.translate();
        // The popup menu is not part of the panel's layout, so it is passed to GuiConfig.translate
        // separately here.
        GuiConfig.translate(popup, getTransSectionName(), null);
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation o)
    {
        super.applyComponentOrientation(o);
        // The popup is outside the panel's component tree, so it needs the orientation applied on
        // its own.
        popup.applyComponentOrientation(o);
    }

    public JideTable getTable() {
        return tblServerParams;
    }

    /**
     * Hands both lists to the model, which keeps configProps itself rather than a copy and appends
     * clones of defaults missing from it, then repaints all rows and refreshes the buttons.
     * defProps may be null, in which case nothing is appended; configProps must not be null
     * because the model calls size() on it.
     */
    public void init(List<ConfigurationProperty> configProps, List<ConfigurationProperty> defProps)
    {
        model.setProperties(configProps, defProps);
        model.fireTableDataChanged();
        setButtonStates();
    }

    private void setButtonStates()
    {
        // Delete needs a selection; clear needs at least one row in the base model, whether or not
        // the filter hides it.
        List<Integer> idx = getSelectedItems();
        cmdDeleteParams.setEnabled(idx.size() > 0);
        cmdClearParams.setEnabled(model.getRowCount() > 0);
    }

    /**
     * Maps each selected view row through the sort and filter wrappers to a base-model index; rows
     * that map to -1 are skipped.
     */
    private List<Integer> getSelectedItems()
    {
        int[] rows = tblServerParams.getSelectedRows();
        List rv = new ArrayList(rows.length);
        for (int row : rows) {
            row = TableModelWrapperUtils.getActualRowAt(tblServerParams.getModel(), row);
            if (row != -1) {
                rv.add(row);
            }
        }
        return rv;
    }

    /**
     * Returns the selected Property.
     *
     * @return null if no selection.
     */
    public ConfigurationProperty getSelectedProperty()
    {
        // Returns -1 when nothing is selected; single selection mode guarantees at most one
        // selected row.
        int row = tblServerParams.getSelectedRow();
        if (row == -1) {
            return null;
        }
        // Translates through both wrappers before indexing the base list, because sorting and
        // filtering reorder and hide rows.
        row = TableModelWrapperUtils.getActualRowAt(tblServerParams.getModel(), row);
        return row == -1 ? null : model.getPropertyAt(row);
    }

    /**
     * Reverse of getSelectedProperty: finds the base-model index of the object, maps it to a view
     * row with getRowAt, then selects that row and scrolls it into view.
     */
    private void setSelectedProperty(ConfigurationProperty configProp)
    {
        int row = model.getIndexOf(configProp);
        row = TableModelWrapperUtils.getRowAt(tblServerParams.getModel(), row);

        tblServerParams.getSelectionModel().setSelectionInterval(row, row);
        tblServerParams.scrollRowToVisible(row);
    }

    /**
     * Rows and columns need separate mapping: rows through the sort and filter wrappers, columns
     * through header reordering and then the wrappers. The text comes from the base model,
     * trimmed, with blank text turned into null so Swing shows no tooltip. The nested TableModel's
     * getToolTipTextAt always returns null, so this method returns null as well.
     */
    private String getCellToolTip(MouseEvent e)
    {
        String ret = null;
        int row = tblServerParams.rowAtPoint(e.getPoint());
        int column = tblServerParams.columnAtPoint(e.getPoint());
        if (row >= 0 && column >= 0) {
            // convert (proxy) sorted row to internal row
            int innerRowIndex = TableModelWrapperUtils.getActualRowAt(tblServerParams.getModel(), row);
            // convert (proxy) column to internal column
            int innerColIndex = tblServerParams.convertColumnIndexToModel(column);
            // convert (proxy) autofiltered column to internal column
            innerColIndex = TableModelWrapperUtils.getActualColumnAt(tblServerParams.getModel(), innerColIndex);
            if (innerRowIndex >= 0 && innerColIndex >= 0) {
                ret = ((TableModelTooltipTextGetter) model).getToolTipTextAt(innerRowIndex, innerColIndex);
                if (ret != null) {
                    ret = ret.trim();
                    if (ret.isEmpty()) {
                        ret = null;
                    }
                }
                return ret;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    private Point getCellToolTipLocation(MouseEvent e)
    {
        // No location is computed when there is no tooltip, so Swing falls back to its default
        // placement.
        if (getCellToolTip(e) == null) {
            return null;
        }

        int rowIndex = tblServerParams.rowAtPoint(e.getPoint());
        int column = tblServerParams.columnAtPoint(e.getPoint());
        if (rowIndex >= 0 && column >= 0) {
            Rectangle cell = tblServerParams.getCellRect(rowIndex, column, false);
            Point pt = cell.getLocation();
            // In right-to-left layouts the anchor moves to the cell's right edge; for example, a
            // cell at x=100 with width 80 anchors at x=180.
            if (tblServerParams.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT) {
                pt.x += cell.width;
            }
            return pt;
        }
        else {
            return null;
        }
    }

    /**
     * Commits an in-progress cell edit, so the typed text reaches the model before getParameters
     * or checkPanel read it.
     */
    public void stopEditing()
    {
        if (tblServerParams.isEditing()) {
            tblServerParams.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Returns the model's own property objects; names and values are trimmed only for the
     * emptiness test, not in the returned objects. Example: with ignoreEmptyParameters true, a row
     * with name "  " and value null is dropped, while a row with name "" and value "x" is kept.
     */
    public List<ConfigurationProperty> getParameters()
    {
        List<ConfigurationProperty> params = new ArrayList<>();
        for (ConfigurationProperty configProp : model.getProperties()) {
            String name = configProp.getName();
            String value = configProp.getValue();
            if (name != null) {
                name = name.trim();
            }
            if (value != null) {
                value = value.trim();
            }
            if (ignoreEmptyParameters && (name == null || name.isEmpty()) && (value == null || value.isEmpty())) {
                // ignore empty
            }
            else {
                params.add(configProp);
            }
        }
        return params;
    }

    /**
     * Validates the rows that getParameters keeps, in list order. It stops at the first problem,
     * shows a translated message dialog and returns false. For each row it checks for an empty
     * name first, then an empty value, then a duplicate name.
     */
    public boolean checkPanel()
    {
        for (ConfigurationProperty configProp : getParameters()) {
            String name = configProp.getName();
            String value = configProp.getValue();

            if (name == null || name.isEmpty()) {
                JOptionPane.showMessageDialog(this, getTransMsg("__rc_paramWithEmptyName"));
                return false;
            }
            else if ((value == null || value.isEmpty()) && !model.isDefaultValue(configProp)) {
                JOptionPane.showMessageDialog(this, getTransMsg("__rc_paramWithEmptyValue", name));
                return false;
            }
            else if (model.propertyNameExists(name, configProp)) {
                JOptionPane.showMessageDialog(this, getTransMsg("__rc_paramWithDuplicateName", name));
                return false;
            }
        }

        return true;
    }

    public boolean isIgnoreEmptyParameters()
    {
        return ignoreEmptyParameters;
    }

    public void setIgnoreEmptyParameters(boolean ignoreEmptyParameters)
    {
        this.ignoreEmptyParameters = ignoreEmptyParameters;
    }

    public void setTopLabelVisible(boolean visible)
    {
        lblTop.setVisible(visible);
    }

    public boolean isTopLabelVisible()
    {
        return lblTop.isVisible();
    }

    public void setTopLabelText(String text)
    {
        lblTop.setText(text);
    }

    public void setStatusLabelText(String text)
    {
        lblStatus.setText(text);
    }

    public void setStatusLabelVisible(boolean visible)
    {
        lblStatus.setVisible(visible);
    }

    public boolean isStatusLabelVisible()
    {
        return lblStatus.isVisible();
    }

    public void setClearButtonVisible(boolean visible)
    {
        cmdClearParams.setVisible(visible);
    }

    public boolean isClearButtonVisible()
    {
        return cmdClearParams.isVisible();
    }

    public void registerTableSelectionListener(ListSelectionListener lsl) {
        this.tableSelectionListener = lsl;
    }

    /**
     * Takes effect on the next repaint; the legend label is shown or hidden to match.
     */
    public void setBoldForNonDefaultValues(boolean b)
    {
        this.boldForNonDefaultValues = b;
        lblBoldLegend.setVisible(b);
    }

    public void setOnShowScriptEditorBtnClicked(OnShowScriptEditorBtnClickedListener l) {
        this.onShowScriptEditorBtnClicked = l;
    }

    /**
     * Writes through the outer sortable model, which forwards to TableModel.setValueAt, so the
     * text is trimmed; row and col are the values the editor passed to the listener.
     */
    public void setTextFromScriptDialog(String text, int row, int col) {
        tblServerParams.getModel().setValueAt(text, row, tblServerParams.convertColumnIndexToModel(col));
    }

    public boolean isResetParameterActionVisible()
    {
        return resetParamActionVisible;
    }

    /**
     * doPopup reads this flag each time the popup is requested, so it can be changed at any point.
     */
    public void setResetParameterActionVisible(boolean v)
    {
        this.resetParamActionVisible = v;
    }

    /**
     * Does nothing without a selection; otherwise the model rewrites the value and fires a row
     * update, so the bold style is recomputed.
     */
    private void resetParamActionPerformed(ActionEvent evt)
    {
        ConfigurationProperty configProp = getSelectedProperty();
        if (configProp == null) {
            return;
        }

        model.resetProperty(configProp);
    }

    private void doPopup(MouseEvent evt)
    {
        // Right-clicking an unselected row selects it first, so the reset action targets the row
        // under the mouse; this happens even when the menu is hidden.
        int vrow = tblServerParams.rowAtPoint(evt.getPoint());
        if (vrow >= 0 && !tblServerParams.isRowSelected(vrow)) {
          tblServerParams.getSelectionModel().setSelectionInterval(vrow, vrow);
        }

        if (!resetParamActionVisible) {
            return;
        }

        ConfigurationProperty configProp = getSelectedProperty();
        // Reset is offered only for a property that has a default and currently differs from it;
        // custom properties with no default never enable it.
        boolean resetEnabled = configProp != null &&
            !model.isDefaultValue(configProp) &&
            model.hasDefaultValue(configProp);

        mnuReset.setEnabled(resetEnabled);

        popup.show(tblServerParams, evt.getX(), evt.getY());
    }

    // -------------------------------------[ TableModel ]------------------------------------------

    private class TableModel extends AbstractTableModel implements TableModelTooltipTextGetter, StyleModel, ColumnIdentifierTableModel
    {
        /**
         * The live list shown as rows; after setProperties it is the caller's list object, so
         * adding and removing rows here also changes that list.
         */
        List<ConfigurationProperty> configProps;
        /**
         * Defaults keyed by exact property name, used for bold styling, empty-value validation and
         * reset.
         */
        Map<String, ConfigurationProperty> defProps;
        /**
         * Two translated headers; the column count follows this array's length.
         */
        String[] columns = getTransArr("__rc_cols", 2);

        public TableModel()
        {
            configProps = new ArrayList<ConfigurationProperty>();
            defProps = new HashMap<String, ConfigurationProperty>();
        }

        @Override
        public int getRowCount()
        {
            return configProps.size();
        }

        @Override
        public int getColumnCount()
        {
            return columns.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return columns[column];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // rowIndex is a base-model index; callers map view rows to it first.
            ConfigurationProperty configProp = configProps.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return configProp.getName();
                case 1:
                    return configProp.getValue();
            }

            return null;
        }

        @Override
        public java.lang.String getToolTipTextAt(int rowIndex, int columnIndex)
        {
            return null;
        }

        @Override
        public boolean isCellStyleOn()
        {
            return true;
        }

        @Override
        public CellStyle getCellStyleAt(int rowIndex, int columnIndex)
        {
            // The column index is ignored, so both cells of a non-default row are bold.
            if (boldForNonDefaultValues && !isDefaultValue(rowIndex)) {
                return cellStyleBold;
            }
            else {
                return cellStyle;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Every cell can be edited, including name cells of rows taken from defaults.
            return true;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            // Only String input is applied, and it is trimmed, so " 8080 " is stored as "8080";
            // any other value is ignored and fires no event.
            if (aValue instanceof String) {
                String s = (String) aValue;
                s = s.trim();
                ConfigurationProperty configProp = configProps.get(rowIndex);
                switch (columnIndex) {
                    case 0:
                        configProp.setName(s);
                        break;
                    case 1:
                        configProp.setValue(s);
                        break;
                }
                fireTableCellUpdated(rowIndex, columnIndex);
            }
        }

        @Override
        public Object getColumnIdentifier(int columnIndex)
        {
            // Fixed identifiers "COLID_0" and "COLID_1" that stay the same whatever language the
            // headers are translated into.
            return "COLID_" + columnIndex;
        }

        /**
         * Adopts props as the live list, indexes defs by name, then appends a clone of each
         * default whose name is missing from props. Example: props [a] and defs [a, b] give the
         * rows [a, clone of b]. If two defaults share a name, the later one wins in the map. No
         * events are fired here; init fires them.
         */
        public void setProperties(List<ConfigurationProperty> props, List<ConfigurationProperty> defs)
        {
            this.configProps = props;
            defProps.clear();
            if (defs != null) {
                for (ConfigurationProperty def : defs) {
                    defProps.put(def.getName(), def);
                }
                // Copies the key set, because removing names from the map's key set view would
                // also remove entries from defProps.
                Set<String> defNames = new HashSet<String>(defProps.keySet());
                for (ConfigurationProperty prop : configProps) {
                    defNames.remove(prop.getName());
                }

                for (String defName : defNames) {
                    ConfigurationProperty defProp = defProps.get(defName);
                    // Cloning keeps the object in defProps unchanged when the user edits the
                    // appended row.
                    this.configProps.add(defProp.clone());
                }
            }
        }

        public List<ConfigurationProperty> getProperties()
        {
            return configProps;
        }

        public ConfigurationProperty getPropertyAt(int rowIndex)
        {
            return configProps.get(rowIndex);
        }

        public int getIndexOf(ConfigurationProperty prop)
        {
            // Uses List.indexOf, so the match follows ConfigurationProperty.equals; returns -1
            // when the property is absent.
            return configProps.indexOf(prop);
        }

        public void addProperty(ConfigurationProperty prop)
        {
            // Appends at the end and fires an insert for that last index only.
            configProps.add(prop);
            int idx = configProps.size() - 1;
            fireTableRowsInserted(idx, idx);
        }

        public void removeProperty(ConfigurationProperty prop)
        {
            // Properties not in the list are ignored, and no event is fired for them.
            int idx = configProps.indexOf(prop);
            if (idx != -1) {
                configProps.remove(idx);
                fireTableRowsDeleted(idx, idx);
            }
        }

        public void removeAll()
        {
            // Fires one deletion covering rows 0 to s-1, for example 0 to 4 for five rows; nothing
            // is fired for an empty list.
            int s = configProps.size();
            if (s > 0) {
                configProps.clear();
                fireTableRowsDeleted(0, s - 1);
            }
        }

        public boolean propertyNameExists(String name, ConfigurationProperty exclude)
        {
            // Skips the excluded property by identity, not by equals; rows with a null name never
            // match.
            for (ConfigurationProperty prop : configProps) {
                if ((exclude == null || prop != exclude) &&
                    prop.getName() != null &&
                    prop.getName().trim().equalsIgnoreCase(name))
                {
                    return true;
                }
            }

            return false;
        }

        public boolean isDefaultValue(int rowIndex)
        {
            return isDefaultValue(getPropertyAt(rowIndex));
        }

        /**
         * A property counts as default only when a default with its exact name exists and the two
         * values agree, with null and empty treated alike. Examples: "5" against "5" is true, null
         * against "" is true, "" against "x" is false, and any property without a default is
         * false.
         */
        public boolean isDefaultValue(ConfigurationProperty configProp)
        {
            ConfigurationProperty defProp = defProps.get(configProp.getName());
            if (defProp != null) {
                String value = configProp.getValue();
                String defValue = defProp.getValue();
                return StringUtils.nullOrEmpty(value) ? StringUtils.nullOrEmpty(defValue) : value.equals(defValue);
            }

            return false;
        }

        public boolean hasDefaultValue(ConfigurationProperty configProp) {
            // Looks up the exact, untrimmed name.
            return defProps.containsKey(configProp.getName());
        }

        /**
         * Sets the value to the default's value, or to an empty string when no default exists
         * under that name; the name is kept and other rows are untouched.
         */
        public void resetProperty(ConfigurationProperty prop)
        {
            int idx = configProps.indexOf(prop);
            if (idx != -1) {
                ConfigurationProperty defProp = defProps.get(prop.getName());
                String defValue = defProp != null ? defProp.getValue() : "";

                prop.setValue(defValue);
                fireTableRowsUpdated(idx, idx);
            }
        }
    }

    // -------------------------------------[ Generated ]------------------------------------------
    private void initComponents()
    {
        // Widgets are built here and laid out with GroupLayout; their listeners call the private
        // handler methods further down.
        popup = new JidePopupMenu();
        mnuReset = new JMenuItem();
        lblTop = new JLabel();
        jScrollPane1 = new JScrollPane();
        // The anonymous subclass routes Swing's per-cell tooltip text and position to
        // getCellToolTip and getCellToolTipLocation.
        tblServerParams = new SortableTable() {
            @Override
            public String getToolTipText(MouseEvent e) {
                return getCellToolTip(e);
            }
            @Override
            public Point getToolTipLocation(MouseEvent e) {
                return getCellToolTipLocation(e);
            }
        };
        lblBoldLegend = new JLabel();
        lblStatus = new JLabel();
        jPanel1 = new JPanel();
        filterField = new LocalizedQuickTableFilterField();
        tlbTable = new JToolBar();
        cmdAddParam = new JButton();
        cmdDeleteParams = new JButton();
        cmdClearParams = new JButton();

        popup.setName("popup"); // NOI18N

        mnuReset.setText("Reset to default value");
        mnuReset.setName("mnuReset"); // NOI18N
        mnuReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mnuResetActionPerformed(evt);
            }
        });
        popup.add(mnuReset);

        lblTop.setText("Configuration Parameters:");
        lblTop.setName("lblTop"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        tblServerParams.setName("tblServerParams"); // NOI18N
        tblServerParams.setRowHeight(16);
        // The popup trigger is checked on both press and release because platforms signal it on
        // different events.
        tblServerParams.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                tblServerParamsMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                tblServerParamsMouseReleased(evt);
            }
        });
        jScrollPane1.setViewportView(tblServerParams);

        // Hidden by the constructor until setBoldForNonDefaultValues(true) is called.
        lblBoldLegend.setText("<html>Parameters in <b>bold</b> have non default values or are custom parameters.</html>");
        lblBoldLegend.setName("lblBoldLegend"); // NOI18N

        lblStatus.setText("Status");
        lblStatus.setMinimumSize(new java.awt.Dimension(0, 14));
        lblStatus.setName("lblStatus"); // NOI18N

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setOpaque(false);
        jPanel1.setLayout(new java.awt.GridBagLayout());

        filterField.setName("filterField"); // NOI18N
        filterField.setShowMismatchColor(true);

        // The filter field takes column 0 and all extra width; the toolbar sits in column 1 at its
        // preferred size.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(filterField, gridBagConstraints);

        tlbTable.setFloatable(false);
        tlbTable.setRollover(true);
        tlbTable.setName("tlbTable"); // NOI18N
        tlbTable.setOpaque(false);

        cmdAddParam.setIcon(new ImageIcon(getClass().getResource("/daltetec/gui/icons/sc_insertrows.png"))); // NOI18N
        cmdAddParam.setFocusable(false);
        cmdAddParam.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdAddParam.setName("cmdAddParam"); // NOI18N
        cmdAddParam.setOpaque(false);
        cmdAddParam.setVerticalTextPosition(SwingConstants.BOTTOM);
        cmdAddParam.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdAddParamActionPerformed(evt);
            }
        });
        tlbTable.add(cmdAddParam);

        cmdDeleteParams.setIcon(new ImageIcon(getClass().getResource("/daltetec/gui/icons/sc_deleterows.png"))); // NOI18N
        cmdDeleteParams.setFocusable(false);
        cmdDeleteParams.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdDeleteParams.setName("cmdDeleteParams"); // NOI18N
        cmdDeleteParams.setOpaque(false);
        cmdDeleteParams.setVerticalTextPosition(SwingConstants.BOTTOM);
        cmdDeleteParams.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdDeleteParamsActionPerformed(evt);
            }
        });
        tlbTable.add(cmdDeleteParams);

        cmdClearParams.setIcon(new ImageIcon(getClass().getResource("/daltetec/gui/icons/sc_dbtabledelete.png"))); // NOI18N
        cmdClearParams.setFocusable(false);
        cmdClearParams.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdClearParams.setName("cmdClearParams"); // NOI18N
        cmdClearParams.setOpaque(false);
        cmdClearParams.setVerticalTextPosition(SwingConstants.BOTTOM);
        cmdClearParams.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdClearParamsActionPerformed(evt);
            }
        });
        tlbTable.add(cmdClearParams);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        jPanel1.add(tlbTable, gridBagConstraints);

        // Stacks, from top to bottom, the top label, the filter/toolbar row, the table (preferred
        // height 202, grows with the panel), the bold legend and the status label; every component
        // except the legend stretches horizontally.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
            .addComponent(lblTop, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(lblBoldLegend)
            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblTop)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblBoldLegend, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }

    private void cmdAddParamActionPerformed(ActionEvent evt)
    {
        // The new row starts with a null name and value, so it counts as blank for getParameters
        // until it is filled.
        ConfigurationProperty newProp = new ConfigurationProperty(null, null, null);
        model.addProperty(newProp);
        setSelectedProperty(newProp);
        // Puts the name cell straight into edit mode on the appended row's view index.
        int vrow = TableModelWrapperUtils.getRowAt(tblServerParams.getModel(), model.getRowCount() - 1);
        tblServerParams.editCellAt(vrow, 0);

        // open the drop down right away if the name editor is a combo box
        TableCellEditor cellEditor = tblServerParams.getCellEditor(vrow, 0);
        if (cellEditor instanceof ExComboBoxCellEditor) {
            ExComboBox combo = ((ExComboBoxCellEditor) cellEditor).getComboBox();
            combo.showPopup();
        }
    }

    private void cmdDeleteParamsActionPerformed(ActionEvent evt)
    {
        // Only one row is removed, because the table uses single selection.
        ConfigurationProperty configProp = getSelectedProperty();
        if (configProp == null) {
            return;
        }

        String name = configProp.getName();
        if (name != null) {
            name = name.trim();
        }

        // Rows without a name are deleted without asking.
        if (name == null || name.isEmpty()) {
            // do not display confirmation dialog
        }
        else {
            int rv = JOptionPane.showOptionDialog(this,
                getTransMsg("__rc_delParam", name),
                getTransMsg("__rc_confirmDelParam"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                getTransArr("__rc_yesDelorNo", 2), // yes / no
                getTransMsg("__rc_no"));

            // With custom option labels, showOptionDialog returns the chosen index, so 0 means the
            // first ("yes") label; closing the dialog returns -1, which cancels.
            if (rv != JOptionPane.YES_OPTION && rv != 0) {
                return;
            }
        }

        model.removeProperty(configProp);
    }

    private void cmdClearParamsActionPerformed(ActionEvent evt)
    {
        // With no rows there is nothing to confirm or clear.
        if (model.getRowCount() <= 0) {
            return;
        }

        int rv = JOptionPane.showOptionDialog(this,
            getTransMsg("__rc_delAllParams"),
            getTransMsg("__rc_confirmDelParam"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            getTransArr("__rc_yesDelAllorNo", 2), // yes / no
            getTransMsg("__rc_no"));

        if (rv != JOptionPane.YES_OPTION && rv != 0) {
            return;
        }

        // Fires a single deletion event for all rows; defaults are not re-added.
        model.removeAll();
    }

    private void mnuResetActionPerformed(ActionEvent evt)
    {
        resetParamActionPerformed(evt);
    }

    private void tblServerParamsMousePressed(MouseEvent evt)
    {
        // Only the platform's popup gesture opens the menu; ordinary clicks fall through to the
        // table.
        if (evt.isPopupTrigger()) {
            doPopup(evt);
        }
    }

    private void tblServerParamsMouseReleased(MouseEvent evt)
    {
        if (evt.isPopupTrigger()) {
            doPopup(evt);
        }
    }

    // Variables declaration - do not modify
    private JButton cmdAddParam;
    private JButton cmdClearParams;
    private JButton cmdDeleteParams;
    private LocalizedQuickTableFilterField filterField;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JLabel lblBoldLegend;
    private JLabel lblStatus;
    private JLabel lblTop;
    private JMenuItem mnuReset;
    private JidePopupMenu popup;
    private SortableTable tblServerParams;
    private JToolBar tlbTable;
    // End of variables declaration

    class GenericParameterCellRenderer extends DefaultTableCellRenderer {

        /**
         * Multiline text is replaced by a translated placeholder so the single-line cell stays
         * readable; null renders as empty text.
         */
        @Override
        public void setValue(Object value) {
            String str = value != null ? value.toString() : "";
            setText(allowMultilineValues && str.contains("\n") ?
                    getTransMsg("__rc_multilineValue") : str);
        }
    }

    /**
     * Edits a value in a GenericCellEditorPanel and commits on Enter. The text goes to the script
     * editor listener when the panel fires its action, or automatically when the value is
     * multiline.
     */
    class GenericParameterCellEditor extends AbstractCellEditor implements TableCellEditor {

        private GenericCellEditorPanel editor = null;
        /**
         * Row and column exactly as the table passed them to getTableCellEditorComponent, kept for
         * the listener callback.
         */
        private int row, col;

        public GenericParameterCellEditor() {
            editor = new GenericCellEditorPanel();
            // Enter commits the edit; the table then reads the text through getCellEditorValue.
            editor.setOnEnterClickedListener(new GenericCellEditorPanel.OnEnterClickedListener() {
                @Override
                public void onEnterClicked() {
                    stopCellEditing();
                }
            });
            editor.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showScriptEditor();
                }
            });
            editor.setBorder(BorderFactory.createEmptyBorder());
            logger.debug("FieldTypeCellEditor()");
        }

        @Override
        public Object getCellEditorValue() {
            return editor.getText();
        }

        @Override
        public Component getTableCellEditorComponent(JTable jtable, Object o, boolean selected, int row, int col) {
            String value = o != null ? o.toString() : "";
            editor.setText(value);
            this.row = row;
            this.col = col;
            // A value containing a line break opens the script editor on its own after 100 ms; the
            // task runs on the Swing event thread.
            if (value.contains("\n")) {
                javax.swing.Timer timer = new javax.swing.Timer(100, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        showScriptEditor();
                    }
                });
                timer.setRepeats(false);
                timer.start();
            }
            return editor;
        }

        /**
         * Without a listener this does nothing and the inline editor stays open. Otherwise it
         * passes the current text with row and col, then cancels the inline edit, so the cell
         * stays unchanged until the listener writes back through setTextFromScriptDialog.
         */
        private void showScriptEditor() {
            if (onShowScriptEditorBtnClicked != null) {
                onShowScriptEditorBtnClicked.onShowScriptEditorBtnClicked(editor.getText(), row, col);
                cancelCellEditing();
            }
        }

        public void setText(String val) {
            editor.setText(val);
        }

        public int getRow() {
            return row;
        }

        public int getCol() {
            return col;
        }

    }

    /**
     * Receives the edited text and the row and column of its cell; the edited text comes back into
     * the table through setTextFromScriptDialog.
     */
    public interface OnShowScriptEditorBtnClickedListener {
        void onShowScriptEditorBtnClicked(String text, int row, int col);
    }
}
