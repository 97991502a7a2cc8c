/*
 * Gives beanlib a copy rule for FieldType.ListItem values. Each copy is built by the ListItem
 * constructor that takes another ListItem, and null input gives null.
 */
package scanserver.util.hibernate;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

import scanclient.model.index.FieldType;

class FieldTypeListItemTransformer implements CustomBeanTransformerSpi {

    public boolean isTransformable(Object from, Class<?> toClass, PropertyInfo propertyInfo) {
        // Matches the exact class only, so subclasses of ListItem are not handled here.
        return toClass == FieldType.ListItem.class;
    }

    public <T> T transform(Object in, Class<T> toClass, PropertyInfo propertyInfo) {
        FieldType.ListItem from = (FieldType.ListItem) in;
        if (from == null) return null;
        return (T) new FieldType.ListItem(from);
    }
}
