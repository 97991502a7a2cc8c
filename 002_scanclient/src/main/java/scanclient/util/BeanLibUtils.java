/*
 * Copies the properties of source into target with beanlib. Private setters and readers are
 * included. Color, Rect2D, UUID and Rectangle values go through custom transformers, so these
 * values are copied rather than shared. The populated target is returned, cast back to the
 * caller's type.
 */
package scanclient.util;

import net.sf.beanlib.provider.BeanPopulator;
import net.sf.beanlib.provider.BeanTransformer;
import net.sf.beanlib.provider.collector.PrivateSetterMethodCollector;
import net.sf.beanlib.provider.finder.PrivateReaderMethodFinder;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;
import scanserver.util.hibernate.UUIDTransformerFactory;

public class BeanLibUtils {
	public static <T> T copyProperties(T target, T source) {
		BeanPopulator result = new BeanPopulator(target, source);
		result.initSetterMethodCollector(new PrivateSetterMethodCollector());
		result.initReaderMethodFinder(new PrivateReaderMethodFinder());
		result.initTransformer(new BeanTransformer(new CustomBeanTransformerSpi.Factory[] {
				new ColorTransformerFactory(), 
				new Rect2DTransformerFactory(), 
				new UUIDTransformerFactory(), 
				new RectangleTransformerFactory()}));
		return (T) result.populate();
	}
}
