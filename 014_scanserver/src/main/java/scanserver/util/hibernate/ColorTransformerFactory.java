/*
 * Beanlib factory that creates a new ColorTransformer on every call; the bean transformer argument
 * is unused.
 */
package scanserver.util.hibernate;

import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class ColorTransformerFactory implements CustomBeanTransformerSpi.Factory {
    public CustomBeanTransformerSpi newCustomBeanTransformer(BeanTransformerSpi beanTransformer) {
        return new ColorTransformer();
    }
}
