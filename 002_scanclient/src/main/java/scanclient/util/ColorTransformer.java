/*
 * Lets beanlib copy a Color property as a new Color with the same ARGB value instead of sharing
 * the instance.
 */
package scanclient.util;

import java.awt.Color;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class ColorTransformer implements CustomBeanTransformerSpi {

	@Override
	public <T> T transform(Object value, Class<T> orgTargetType,
			PropertyInfo targetProperty) {
		Color color = (Color)value;
		// A null color stays null. The true flag keeps the alpha bits that getRGB returns.
		return color == null ? null : (T)new Color(color.getRGB(), true);
	}

	@Override
	public boolean isTransformable(Object value, Class<?> orgTargetType,
			PropertyInfo targetProperty) {
		return orgTargetType == Color.class;
	}

}
