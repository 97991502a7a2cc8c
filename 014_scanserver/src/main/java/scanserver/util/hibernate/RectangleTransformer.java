/*
 * A beanlib custom transformer for java.awt.Rectangle properties. It builds a new Rectangle from
 * the source's x, y, width and height, so the copy shares no instance with the source, and a null
 * source gives null.
 */
package scanserver.util.hibernate;

import java.awt.Rectangle;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

/**
 * Transforms Rectangle to Rectangle.
 */
class RectangleTransformer implements CustomBeanTransformerSpi {
    @Override
    public boolean isTransformable(Object from, Class<?> toClass, PropertyInfo propertyInfo) {
        // The match is on the exact class, so a target declared as a subclass of Rectangle is not
        // picked up.
        return toClass == Rectangle.class;
    }

    @Override
    public <T> T transform(Object in, Class<T> toClass, PropertyInfo propertyInfo) {
        Rectangle from = (Rectangle)in;
        if (from == null) {
            return null;
        } else {
            return (T)new Rectangle(from.x, from.y, from.width, from.height);
        }
    }
}
