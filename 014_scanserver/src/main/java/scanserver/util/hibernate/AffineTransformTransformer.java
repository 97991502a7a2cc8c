/*
 * Gives beanlib a copy rule for AffineTransform properties, so a copied bean gets its own
 * transform object instead of the source's.
 */
package scanserver.util.hibernate;

import java.awt.geom.AffineTransform;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class AffineTransformTransformer implements CustomBeanTransformerSpi {

    public boolean isTransformable(Object from, Class<?> toClass, PropertyInfo propertyInfo) {
        return (toClass == AffineTransform.class);
    }

    public <T> T transform(Object in, Class<T> toClass, PropertyInfo propertyInfo) {
        // Input that is not an AffineTransform, null included, becomes null; otherwise clone()
        // yields an independent copy.
        return (in instanceof AffineTransform) ? (T) ((AffineTransform)in).clone() : null;
    }
}
