/*
 * A beanlib custom transformer for UUID properties. It builds a new UUID from the source's most
 * and least significant bits, giving an equal but separate instance, and a null source gives null.
 */
package scanserver.util.hibernate;

import java.util.UUID;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

/**
 * Transforms UUID to UUID.
 */
class UUIDTransformer implements CustomBeanTransformerSpi {
    @Override
    public boolean isTransformable(Object from, Class<?> toClass, PropertyInfo propertyInfo) {
        return toClass == UUID.class;
    }

    @Override
    public <T> T transform(Object in, Class<T> toClass, PropertyInfo propertyInfo) {
        UUID from = (UUID)in;
        if (from == null) {
            return null;
        } else {
            return (T)new UUID(from.getMostSignificantBits(), from.getLeastSignificantBits());
        }
    }
}
