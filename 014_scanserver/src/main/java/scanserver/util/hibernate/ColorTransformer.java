/*
 * Gives beanlib a copy rule for java.awt.Color properties; null stays null, and anything else
 * becomes a new Color.
 */
package scanserver.util.hibernate;

import java.awt.Color;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class ColorTransformer implements CustomBeanTransformerSpi {

    public boolean isTransformable(Object from, Class<?> toClass, PropertyInfo propertyInfo) {
        return (toClass == Color.class);
    }

    public <T> T transform(Object in, Class<T> toClass, PropertyInfo propertyInfo) {
        Color from = (Color) in;
        if (from == null) return null;
        // getRGB() packs alpha into the top byte and true keeps it, so 0x80FF0000 stays
        // semi-transparent red instead of turning opaque.
        return (T) new Color(from.getRGB(), true);
    }
}
