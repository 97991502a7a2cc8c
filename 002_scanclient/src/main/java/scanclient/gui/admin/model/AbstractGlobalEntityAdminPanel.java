/*
 * Provides a shared base for admin panels that list UUID entities in a GroupTablePanel supplied by
 * the subclass. init wires the subclass's edit and delete actions to Enter, double-click and the
 * Delete key, adds a table-change hook that refreshes the status label, and installs this panel as
 * the popup callback. initData stores the shared job setup data and selection callback, and builds
 * a ListDataListener that turns list insert, remove and change events into the matching
 * table-model row events. translate and setStatusLabel take their texts from the translationKeys
 * table built at class load.
 */
package scanclient.gui.admin.model;

import java.awt.ComponentOrientation;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.model.AbstractUuidEntity;
import scanclient.model.ObservableJobSetupData;

import daltetec.gui.components.GroupTablePanel;
import daltetec.gui.components.GroupTablePanelPopupCallback;
import daltetec.gui.components.PanelEx;

/**
 * Base class for global entity admin panels.
 *
 * @param <T> Entity class
 */
public abstract class AbstractGlobalEntityAdminPanel<T extends AbstractUuidEntity>
        extends PanelEx
        implements GroupTablePanelPopupCallback, GlobalEntityAdminPanel<T>, ThemableComponent {

    protected ObservableJobSetupData allData = null;
    protected GlobalEntitySelectionCallback selectionCallback = null;
    /**
     * Null until initData runs; once built it maps list interval indexes one-to-one onto table
     * rows, so the list and the table model must share the same row order.
     */
    protected ListDataListener listener = null;

    /**
     * Each step in init, translate, setStatusLabel and setSelectedEntities calls this again, so it
     * is expected to return the same panel every time.
     */
    protected abstract GroupTablePanel getGroupTablePanel();

    public abstract void doPopup(MouseEvent e);

    protected abstract JPopupMenu getPopupMenu();

    protected abstract AbstractGlobalEntityTableModel getTableModel();

    protected Action editAction = null;
    protected Action deleteAction = null;

    /**
     * A null result disables editing: init then registers neither the Enter key nor double-click.
     */
    protected abstract Action getEditAction();

    protected abstract Action getDeleteAction();

    /**
     * Must run after the subclass has built its components, since every step here goes through
     * getGroupTablePanel().
     */
    protected void init(String tableName, String filterHintText) {
        getGroupTablePanel().init(tableName, filterHintText);

        //assign keyboard edit action only if edit allowed
        if (getEditAction() != null) {
            // Enter and double-click trigger the same action.
            getGroupTablePanel().registerKeyboardEnterActionListener(getEditAction());
            getGroupTablePanel().registerDoubleClickActionListener(getEditAction());
        }

        //assign keyboard delete action (may be null)
        Action deleteAction = getDeleteAction();
        // This local variable shadows the deleteAction field, which this method leaves untouched.
        if (deleteAction != null) {
            getGroupTablePanel().registerKeyboardDeleteActionListener(deleteAction);
        }

        // Any table change, such as filtering or row updates, recounts rows so the status label
        // stays current.
        getGroupTablePanel().registerTableChangeListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {

                setStatusLabel();
            }
        });

        //set context menu
        getGroupTablePanel().setTablePopupListener(this);
    }

    @Override
    public void translate() {
        super.translate();

        // Indexes 1 and 2 hold the filter hint and tooltip keys; indexes 0 and 3 serve the status
        // label.
        getGroupTablePanel().setFilterFieldHintText(getTransMsg(translationKeys[1]));
        getGroupTablePanel().setFilterFieldToolTipText(getTransMsg(translationKeys[2]));

        //table columns
        getTableModel().loadColumnNames();
        // Without the structure event the JTable keeps its old headers, so column names would stay
        // in the previous language.
        getTableModel().fireTableStructureChanged();
    }

    public void initData(ObservableJobSetupData allDataX, GlobalEntitySelectionCallback selectionCallbackX) {
        this.allData = allDataX;
        this.selectionCallback = selectionCallbackX;

        //initialize the listener
        this.listener = new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                // ListDataEvent's index0..index1 range is inclusive, as is the table model's row
                // range, so the indexes pass through unchanged.
                getTableModel().fireTableRowsInserted(e.getIndex0(), e.getIndex1());
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                getTableModel().fireTableRowsDeleted(e.getIndex0(), e.getIndex1());
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                getTableModel().fireTableRowsUpdated(e.getIndex0(), e.getIndex1());
            }
        };

    }

    @Override
    public void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);
        //since the popup specifies a component orientation it needs to be set separately
        getPopupMenu().applyComponentOrientation(o);
    }

    public JButton getCloseButton() {
        return this.getGroupTablePanel().getCmdClose();
    }

    @Override
    public abstract void closePanel();

    /**
     * Implementation of the {@link scanclient.gui.admin.model.GlobalEntityAdminPanel} interface.
     */
    @Override
    public void setShowToolBarCloseButton(boolean visible) {
        getGroupTablePanel().setShowCloseButton(visible);
    }

    @Override
    public abstract void applyTheme(GuiTheme theme);

    /**
     * Set the specified entities as selected entities in the table.
     *
     * @param entities Entities to select.
     */
    @Override
    public void setSelectedEntities(Collection<T> entities) {
        // indexesOf maps the entities to model row indexes; focus then moves to the table so Enter
        // and Delete act on the new selection.
        List<Integer> selIndexList = getTableModel().indexesOf(entities);
        getGroupTablePanel().setSelectedIndexes(selIndexList);
        getGroupTablePanel().getTable().requestFocus();
    }

    /**
     * Sets the table's status / filter label
     */
    protected void setStatusLabel() {

        // Example: with 40 rows of which the filter shows 12, the text comes from index 0 with
        // (40, 12); if all 40 show, index 3 is used with 40 alone.
        int total = getTableModel().getRowCount();
        int filtered = getGroupTablePanel().getDisplayRowCount();
        String text;
        if (total == filtered) {
            text = getTransMsg(translationKeys[3], total);
        } else {
            text = getTransMsg(translationKeys[0], total, filtered);
        }
        getGroupTablePanel().getStatusLabel().setText(text);
    }

    private static final String[] translationKeys;

    // Decodes the translation keys from two length-prefixed, XOR-encoded string tables
    static {
        // Four slots, matching indexes 0 to 3 used above.
        String[] result = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 19;
        int key = 111;
        boolean secondPart = false;
        int index = -1;
        // Each pass decodes one chunk, then reads the next chunk's length from the char just past
        // it; when a table runs out the loop moves to the second table, and ends after that one
        // runs out.
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 142;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 245;
                        break;
                    case 3:
                        mask = 143;
                        break;
                    case 4:
                        mask = 234;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 185;
                        break;
                }
                // The mask cycles by position modulo 7 and is combined with the table's own key.
                chars[position] ^= key ^ mask;
            }
            result[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < encodedLength) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 27;
            index = -1;
            // The second table starts with its own chunk length and key.
            key = 226;
            secondPart = true;
        }
        translationKeys = result;
    }
}
