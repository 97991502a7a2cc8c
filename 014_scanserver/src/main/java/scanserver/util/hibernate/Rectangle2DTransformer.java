/*
 * A beanlib custom transformer that copies rectangle properties by cloning the source, and maps a
 * null source to null.
 */
package scanserver.util.hibernate;

import java.awt.geom.Rectangle2D;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

/**
 * Transforms Rectangle2D to Rectangle2D.
 */
class Rectangle2DTransformer implements CustomBeanTransformerSpi {
    @Override
    public boolean isTransformable(Object from, Class<?> toClass, PropertyInfo propertyInfo) {
        // The match is on the exact class, so a property declared as Rectangle2D.Double is not
        // handled by this transformer.
        return toClass == Rectangle2D.class;
    }

    @Override
    public <T> T transform(Object in, Class<T> toClass, PropertyInfo propertyInfo) {
        Rectangle2D from = (Rectangle2D)in;
        if (from == null) {
            return null;
        } else {
            return (T)from.clone();
        }
    }
}
