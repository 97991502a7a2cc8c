/*
 * A beanlib custom transformer for properties whose target class is exactly PerspectiveTransform.
 * It returns a clone of the source value, or null when the source is not a PerspectiveTransform,
 * and that includes null.
 */
package scanserver.util.hibernate;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

import daltetec.geom.PerspectiveTransform;

/**
 * Custom transformer for {@link PerspectiveTransform}s.
 */
class PerspectiveTransformTransformer implements CustomBeanTransformerSpi {
    @Override
    public boolean isTransformable(Object from, Class<?> toClass, PropertyInfo propertyInfo) {
        return toClass == PerspectiveTransform.class;
    }

    @Override
    public <T> T transform(Object in, Class<T> toClass, PropertyInfo propertyInfo) {
        return in instanceof PerspectiveTransform ? (T)((PerspectiveTransform)in).clone() : null;
    }
}
