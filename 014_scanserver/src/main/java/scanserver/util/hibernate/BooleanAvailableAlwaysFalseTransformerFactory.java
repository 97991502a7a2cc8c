/*
 * Beanlib factory that returns a new BooleanAvailableAlwaysFalseTransformer per call, so copies of
 * IAvailable beans get available set to false.
 */
package scanserver.util.hibernate;

import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class BooleanAvailableAlwaysFalseTransformerFactory implements CustomBeanTransformerSpi.Factory {
    public CustomBeanTransformerSpi newCustomBeanTransformer(BeanTransformerSpi beanTransformer) {
        return new BooleanAvailableAlwaysFalseTransformer();
    }
}
