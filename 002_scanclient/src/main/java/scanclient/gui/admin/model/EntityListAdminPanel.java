package scanclient.gui.admin.model;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

import scanclient.gui.theme.GuiTheme;
import scanclient.model.ObservableJobSetupData;

import daltetec.gui.components.GroupTablePanel;
import daltetec.util.ObservableList;

/**
 * A global entity admin panel over one list of the job setup: a table of its entities, with a popup
 * to create and edit them. Each panel names its table, its columns and its edit dialog; a panel
 * without an edit dialog lists its entities only.
 *
 * @param <T> Entity class
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class EntityListAdminPanel<T> extends AbstractGlobalEntityAdminPanel {

    protected final GroupTablePanel tablePanel = new GroupTablePanel();
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final EntityTableModel tableModel = new EntityTableModel();
    private boolean actionsReady = false;

    /** The listed entities; empty until initData. */
    protected List<T> entities = new ArrayList<>();

    /** The translation keys of a name and a description column. */
    protected static final String[] NAME_AND_DESCRIPTION = {"Name", "Description"};

    private final Function<ObservableJobSetupData, List<T>> listOf;
    private final String[] columnKeys;
    private final Function<T, Object>[] columns;

    /**
     * @param listOf     the list of the setup that the panel shows
     * @param columnKeys the translation keys of the columns
     * @param columns    the value of each column for an entity
     */
    @SafeVarargs
    protected EntityListAdminPanel(Function<ObservableJobSetupData, List<T>> listOf, String[] columnKeys, Function<T, Object>... columns) {
        this.listOf = listOf;
        this.columnKeys = columnKeys;
        this.columns = columns;
        setLayout(new BorderLayout());
        add(tablePanel, BorderLayout.CENTER);
        tablePanel.setModel(tableModel);
        translate();
    }

    /** Sets up the table's actions once the subclass stands, at the first initList. */
    private void initActions() {
        if (canCreate()) {
            popupMenu.add(new AbstractAction(getTransMsg("New")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    newActionPerformed(e);
                }
            });
        }
        if (getEditAction() != null)
            popupMenu.add(getEditAction());
        init(getTableName(), getTableHeaderPreferenceKey());
    }

    protected String getTableName() {
        return getClass().getSimpleName();
    }

    /** The key under which the table header's style is kept. */
    protected String getTableHeaderPreferenceKey() {
        return getTableName() + ".header";
    }


    protected Object getValueAt(T entity, int column) {
        return columns[column].apply(entity);
    }

    /** A new entity for the panel to create in its dialog, or null when the panel creates none. */
    protected T newEntity() {
        return null;
    }

    /** Whether the panel creates entities (newActionPerformed). */
    protected boolean canCreate() {
        return newEntity() != null;
    }

    /** Creates an entity in the dialog and lists it once the user accepted it. */
    protected void newActionPerformed(ActionEvent evt) {
        T entity = newEntity();
        if (editEntity(entity, true))
            entities.add(entity);
    }

    /** Whether the panel opens an edit dialog (editEntity); by default when it creates entities. */
    protected boolean canEdit() {
        return canCreate();
    }

    /** Opens the dialog on the entity (a new one, or one of the list); true when the user accepted it. */
    protected boolean editEntity(T entity, boolean newEntity) {
        return false;
    }

    /** Shows the (modal) dialog over this panel. */
    protected void showDialog(Window dlg) {
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
    }

    /** Shows the dialog; true when the user accepted it. */
    protected boolean accepted(EntityDialog<?> dlg) {
        showDialog(dlg);
        return dlg.OK;
    }

    /** Lists the panel's entities of the setup. */
    @Override
    public void initData(ObservableJobSetupData data, GlobalEntitySelectionCallback callback) {
        initList(data, listOf.apply(data), callback);
    }

    /** Lists the entities; the table follows the changes of the list. */
    protected void initList(ObservableJobSetupData data, List<T> list, GlobalEntitySelectionCallback callback) {
        super.initData(data, callback);
        if (!actionsReady)
            initActions();
        actionsReady = true;
        closePanel();
        entities = list;
        if (list instanceof ObservableList)
            ((ObservableList) list).addListDataListener(listener);
        tableModel.fireTableDataChanged();
    }

    @Override
    public void closePanel() {
        if (entities instanceof ObservableList && listener != null)
            ((ObservableList) entities).removeListDataListener(listener);
    }

    @Override
    protected GroupTablePanel getGroupTablePanel() {
        return tablePanel;
    }

    @Override
    protected JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    @Override
    protected AbstractGlobalEntityTableModel getTableModel() {
        return tableModel;
    }

    @Override
    public void doPopup(MouseEvent e) {
        if (popupMenu.getComponentCount() > 0)
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    protected Action getEditAction() {
        if (editAction == null && canEdit()) {
            editAction = new AbstractAction(getTransMsg("Edit")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    List<Integer> rows = tablePanel.getSelectedIndexes();
                    if (rows.size() != 1)
                        return;
                    int row = rows.get(0);
                    if (editEntity(entities.get(row), false) && entities instanceof ObservableList)
                        ((ObservableList) entities).fireContentsChanged(entities, row, row);
                }
            };
        }
        return editAction;
    }

    @Override
    protected Action getDeleteAction() {
        return null;
    }

    @Override
    public void applyTheme(GuiTheme theme) {
        tablePanel.getToolBar().setBackground(theme.getToolbarColor());
    }

    private class EntityTableModel extends AbstractGlobalEntityTableModel {

        private String[] columnNames = new String[0];

        @Override
        public int getRowCount() {
            return entities.size();
        }

        @Override
        public int getColumnCount() {
            return columnKeys.length;
        }

        @Override
        public String getColumnName(int column) {
            return column < columnNames.length ? columnNames[column] : columnKeys[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            return EntityListAdminPanel.this.getValueAt(entities.get(row), column);
        }

        @Override
        public List<Integer> indexesOf(Collection entitiesToFind) {
            List<Integer> indexes = new ArrayList<>();
            for (Object e : entitiesToFind) {
                int i = entities.indexOf(e);
                if (i >= 0)
                    indexes.add(i);
            }
            return indexes;
        }

        @Override
        public void loadColumnNames() {
            columnNames = new String[columnKeys.length];
            for (int i = 0; i < columnKeys.length; i++)
                columnNames[i] = getTransMsg(columnKeys[i]);
        }
    }
}
