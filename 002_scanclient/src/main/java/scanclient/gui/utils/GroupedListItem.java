/*
 * Pairs a value with a flag that marks it as a group header; toString returns the value's text,
 * which the renderer shows.
 */
package scanclient.gui.utils;

public class GroupedListItem<T> {
    private boolean isHeader;
    private T item;
    
    public GroupedListItem(T item, boolean header) {
        this.item = item;
        isHeader = header;
    }
    
    
    public T getItem() {
        return item;
    }
    
    public boolean isHeader() {
        return isHeader;
    }
    
    /**
     * An object of the wrapped value's own class is equal when the value equals it, so a bare
     * value matches its wrapper; another GroupedListItem must match both the header flag and the
     * value.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj.getClass().equals(item.getClass())) {
            return item.equals(obj);
        } else if (obj instanceof GroupedListItem) {
            GroupedListItem other = (GroupedListItem) obj;
            if (other.isHeader != isHeader)
                return false;
            if (!other.item.equals(item))
                return false;
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        return item.toString();
    }

}
