/*
 * Lets beanlib copy Zone.RectD properties as a new RectD built from the source's x, y, width and
 * height, rather than sharing the source object.
 */
package scanclient.util;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

import scanclient.model.index.Zone;

class ZoneRectDTransformer implements CustomBeanTransformerSpi {
	public boolean isTransformable(Object srcValue, Class<?> targetType, PropertyInfo forPropertyInfo) {
		// The choice rests on the target type alone.
		return targetType == Zone.RectD.class;
	}
	public <T> T transform(Object srcValue, Class<T> targetType, PropertyInfo forPropertyInfo) {
		Zone.RectD org = (Zone.RectD) srcValue;
		if (org == null) {
			return null;
		}
		return (T) new Zone.RectD(org.x, org.y, org.width, org.height);
	}
}
