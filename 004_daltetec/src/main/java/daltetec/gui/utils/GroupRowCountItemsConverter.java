package daltetec.gui.utils;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.DefaultGroupRow;

/**
 * Shows a group row of a grouped table as its group value followed by the number of rows in the
 * group, e.g. "2024-01-05 (3)".
 */
public class GroupRowCountItemsConverter implements ObjectConverter {

    @Override
    public String toString(Object object, ConverterContext context) {
        if (!(object instanceof DefaultGroupRow)) {
            return object == null ? "" : object.toString();
        }
        DefaultGroupRow row = (DefaultGroupRow) object;
        Object value = row.getValue();
        String text = value == null ? "" : ObjectConverterManager.toString(value, value.getClass());
        return text + " (" + row.getLeafCount() + ")";
    }

    @Override
    public boolean supportToString(Object object, ConverterContext context) {
        return true;
    }

    @Override
    public Object fromString(String string, ConverterContext context) {
        return null;
    }

    @Override
    public boolean supportFromString(String string, ConverterContext context) {
        return false;
    }
}
