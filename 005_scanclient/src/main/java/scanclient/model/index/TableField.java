/*
 * Models a table-shaped index entry: a named, labelled group of ordered column Field objects with
 * row bounds and a parent IndexClass. Columns and fields keep a two-way link: the add, remove and
 * clear methods update each Field's table reference together with the column list, so when only
 * these methods are used a Field sits in at most one TableField's list. clone and backup copy the
 * column list and can swap in copied Fields from a map, relinking them to the copy.
 * equalsWithTableField compares contents, and assertAllReferences checks that the parent and the
 * columns are the same objects the IndexClass holds.
 */
package scanclient.model.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import scanclient.model.AbstractUuidEntity;

public class TableField
    extends AbstractUuidEntity
{
    /**
     * Matches one or more word characters, meaning letters, digits or underscore.
     */
    public static final String NAME_REGEX = "[\\w]+";
    
    protected String name = "";
    protected String displayLabel = "";
    protected String displayTip = "";
    protected int minRows = 0;
    protected int maxRows = 0;
    
    // ordered list of Fields of this TableField
    protected List<Field> columns = new ArrayList<Field>();
    
    /**
     * Parent IndexClass; assertAllReferences expects it to be the very object passed in, not an
     * equal copy.
     */
    protected IndexClass indexClass = null;
    
    
    @Override
    public TableField clone()
    {
        return clone(null);
    }
    
    /**
     * Columns found in fieldMap are replaced by their mapped copies, which are relinked to the new
     * TableField; the rest stay the original Field objects, still pointing at this table. Example:
     * columns [a, b] with map {a→a2} give a clone with [a2, b], where a2's table is the clone and
     * b's is unchanged. With a null map every column is shared.
     */
    public TableField clone( Map<Field, Field> fieldMap )
    {
        TableField clone = (TableField)super.clone();
        
        // A new list is assigned so adding or removing columns on the clone never changes this
        // table's list.
        clone.columns = new ArrayList<Field>( columns.size() );
        for( Field field : columns ) {   // preserve list ordering
            Field fieldClone;
            if( fieldMap != null && (fieldClone = fieldMap.get( field )) != null ) {
                clone.columns.add( fieldClone );
                fieldClone.setTable( clone );
            }
            else {
                clone.columns.add( field );
            }
        }
        
        return clone;
    }
    
    @Override
    public TableField backup()
    {
        return backup( null );
    }

    /**
     * Same column handling as clone(Map), applied to the object built by super.backup().
     */
    TableField backup( Map<Field, Field> fieldMap )
    {
        TableField backup = (TableField)super.backup();
        
        backup.columns = new ArrayList<Field>( columns.size() );
        for( Field field : columns ) {   // preserve list ordering
            Field fieldBackup;
            if( fieldMap != null && (fieldBackup = fieldMap.get( field )) != null ) {
                backup.columns.add( fieldBackup );
                fieldBackup.setTable( backup );
            }
            else {
                backup.columns.add( field );
            }
        }
        
        return backup;
    }
    
    /**
     * Order of columns counts: [a, b] against [b, a] is unequal even with the same Fields. Columns
     * compare with Field.equals, and the parent by identity first and then by equals; a null and a
     * non-null value on either side are unequal.
     */
    public boolean equalsWithTableField( TableField table )
    {
        if( table == null ) return false;
        if( (name == null) ? (table.name != null) : (!name.equals( table.name )) ) return false;
        if( (displayLabel == null) ? (table.displayLabel
                != null) : (!displayLabel.equals( table.displayLabel )) ) return false;
        if( (displayTip == null) ? (table.displayTip != null) : (!displayTip.equals( table.displayTip )) ) return false;
        if( minRows != table.minRows ) return false;
        if( maxRows != table.maxRows ) return false;
        // The same list object, or both lists null, skips the element-by-element check.
        if( columns != table.columns ) {
            if( columns == null || table.columns == null ) return false;
            if( columns.size() != table.columns.size() ) return false;
            for( int i = 0; i < columns.size(); ++i ) {
                Field thisField = columns.get( i ); 
                Field thatField = table.columns.get( i );
                if( thisField != thatField && (thisField == null || !thisField.equals( thatField )) ) return false;
            }
        }
        if( indexClass != table.indexClass ) {
            if( indexClass == null ||
                    ! indexClass.equals( table.indexClass ) ) return false;
        }
        return true;
    }



    public String getName()
    {
        return name;
    }


    public void setName( String name )
    {
        this.name = name;
    }
    
    
    public String getDisplayLabel()
    {
        return displayLabel;
    }

    public void setDisplayLabel( String label )
    {
        this.displayLabel = label;
    }


    public String getDisplayTip()
    {
        return displayTip;
    }


    public void setDisplayTip( String displayTip )
    {
        this.displayTip = displayTip;
    }


    public int getMinRows()
    {
        return minRows;
    }


    public void setMinRows( int minRows )
    {
        this.minRows = minRows;
    }


    public int getMaxRows()
    {
        return maxRows;
    }


    public void setMaxRows( int maxRows )
    {
        this.maxRows = maxRows;
    }


    public IndexClass getIndexClass()
    {
        return indexClass;
    }


    public void setIndexClass( IndexClass indexClass )
    {
        this.indexClass = indexClass;
    }

    
    public List<Field> getColumns()
    {
        return columns;
    }
    
    
    public void setColumns( List<Field> columns )
    {
        this.columns = columns;
    }
    
    /**
     * The column is first taken out of whatever table holds it, including this one, so moving a
     * column inside the same table works: adding a to [a, b, c] removes it to give [b, c], then
     * appends it as [b, c, a].
     */
    public void addColumn( Field column )
    {
        if( column.getTable() != null )
           column.getTable().columns.remove( column );
        addColumn( columns.size(), column );
    }

    /**
     * idx counts positions after the column has been removed from its old table; the contains
     * check keeps a column already listed here but with no table set from being added twice.
     */
    public void addColumn( int idx, Field column )
    {
        if( column.getTable() != null )
           column.getTable().columns.remove( column );
        column.setTable( this );
        if( ! columns.contains( column ) ) columns.add( idx, column );
    }

    public void removeColumn( Field column )
    {
        // The back-reference is cleared as well, so the Field no longer claims this table.
        column.setTable( null );
        columns.remove( column );
    }
    
    public void clearColumns()
    {
        // Each column loses its table link before the list is emptied.
        for( Field column : columns )
            column.setTable( null );
        columns.clear();
    }

    
    @Override
    public String toString()
    {
        // A trimmed label is shown when it has text; a null or blank label falls back to the name,
        // so "  " gives the name and " Date " gives "Date".
        String tableStr = getDisplayLabel();
        if( tableStr != null )
            tableStr = tableStr.trim();
        if( tableStr == null || tableStr.equals( "" ) )
            tableStr = getName();
        
        return tableStr;
    }
    
    public boolean isFirstField( Field field )
    {
        // Compares by identity, and needs at least one column, since get(0) on an empty list
        // throws IndexOutOfBoundsException.
        return columns.get( 0 ) == field;
    }
    
    @SuppressWarnings("unused")
    void assertAllReferences( IndexClass indexClass )
    {
        if( this.indexClass != indexClass )
            throw new RuntimeException( String.format(
                "TableField %s in %s %s has a reference to an IndexClass that is not its parent",
                getName(),
                indexClass.getClass().getSimpleName(), indexClass.toString() ) );
        
        for( Field field : columns ) {
            // Make sure all fields are shared (the same object)
            int idx = indexClass.getFields().indexOf( field );
            Field matchingField = indexClass.getFields().get( idx );
            if( field != matchingField )
                throw new RuntimeException( String.format(
                    "Column Field %s in TableFied=ld %s is not the same object with the Field in %s %s",
                    field.getName(), getName(),
                    indexClass.getClass().getSimpleName(),
                    indexClass.toString() ) );
        }
    }
}
