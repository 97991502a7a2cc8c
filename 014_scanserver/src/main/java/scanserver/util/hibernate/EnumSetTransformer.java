/*
 * Gives beanlib a copy rule for properties declared as EnumSet: null stays null, and anything else
 * becomes a new EnumSet holding the same constants.
 */
package scanserver.util.hibernate;

import java.util.EnumSet;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class EnumSetTransformer implements CustomBeanTransformerSpi {

    public boolean isTransformable(Object from, Class<?> toClass, PropertyInfo propertyInfo) {
        return toClass == EnumSet.class;
    }

    @SuppressWarnings("unchecked")
    public EnumSet transform(Object in, Class toClass, PropertyInfo propertyInfo) {
        if (in == null) {
            return null;
        }
        EnumSet inSet = (EnumSet)in;
        // The EnumSet overload of copyOf also works on an empty set, because the set carries its
        // own element type.
        return EnumSet.copyOf(inSet);
    }
}
