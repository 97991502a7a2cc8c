/*
 * A beanlib custom transformer for Zone.RectD properties. It builds a new RectD from the source's
 * x, y, width and height, so the copy shares no instance with the source, and a null source stays
 * null.
 */
package scanserver.util.hibernate;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

import scanclient.model.index.Zone;

/**
 * Transforms RectD to RectD.
 */
class ZoneRectDTransformer implements CustomBeanTransformerSpi {
    @Override
    public boolean isTransformable(Object from, Class<?> toClass, PropertyInfo propertyInfo) {
        return toClass == Zone.RectD.class;
    }

    @Override
    public <T> T transform(Object in, Class<T> toClass, PropertyInfo propertyInfo) {
        Zone.RectD from = (Zone.RectD)in;
        if (from == null) {
            return null;
        } else {
            return (T)new Zone.RectD(from.x, from.y, from.width, from.height);
        }
    }
}
