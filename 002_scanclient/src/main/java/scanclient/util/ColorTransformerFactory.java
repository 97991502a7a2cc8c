/*
 * Gives beanlib a fresh ColorTransformer each time and ignores the next transformer in the chain.
 */
package scanclient.util;

import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class ColorTransformerFactory implements CustomBeanTransformerSpi.Factory {

	@Override
	public CustomBeanTransformerSpi newCustomBeanTransformer(BeanTransformerSpi nextTransformer) {
		return new ColorTransformer();
	}

}
