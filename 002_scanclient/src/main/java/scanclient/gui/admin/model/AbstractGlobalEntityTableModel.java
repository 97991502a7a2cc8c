/*
 * Base table model for entity admin tables that names every column by a fixed prefix plus its
 * index, leaving row lookup for given entities and header text loading to subclasses.
 */
package scanclient.gui.admin.model;

import com.jidesoft.grid.ColumnIdentifierTableModel;

import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import scanclient.model.AbstractUuidEntity;

/**
 * Base class for global entity table models.
 */
public abstract class AbstractGlobalEntityTableModel<T extends AbstractUuidEntity>
        extends AbstractTableModel
        implements ColumnIdentifierTableModel {

    /**
     * Built once at class load, each char XORed with 46 and a mask chosen by position modulo 7.
     */
    private static final String columnPrefix;

    // Decodes the XOR-encoded column identifier prefix
    static {
        char[] chars = "".toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 196;
                    break;
                case 1:
                    mask = 209;
                    break;
                case 2:
                    mask = 198;
                    break;
                case 3:
                    mask = 89;
                    break;
                case 4:
                    mask = 227;
                    break;
                case 5:
                    mask = 254;
                    break;
                default:
                    mask = 237;
                    break;
            }
            chars[position] ^= 46 ^ mask;
        }
        columnPrefix = new String(chars).intern();
    }

    @Override
    public Object getColumnIdentifier(int columnIndex) {
        // Column 3 gets the prefix followed by "3"; the identifier depends only on the index, so
        // it stays the same across language switches.
        return columnPrefix + columnIndex;
    }

    /**
     * Returns the model row indexes of the given entities; the admin panel feeds them straight
     * into the table selection.
     */
    public abstract List<Integer> indexesOf(Collection<T> entities);

    /**
     * Called after a translation switch to refresh the column headers
     */
    public abstract void loadColumnNames();
}
