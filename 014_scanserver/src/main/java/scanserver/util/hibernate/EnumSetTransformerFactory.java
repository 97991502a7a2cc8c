/*
 * Beanlib factory that creates a new EnumSetTransformer on every call, without using the bean
 * transformer passed in.
 */
package scanserver.util.hibernate;

import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class EnumSetTransformerFactory implements CustomBeanTransformerSpi.Factory {
    public CustomBeanTransformerSpi newCustomBeanTransformer(BeanTransformerSpi beanTransformer) {
        return new EnumSetTransformer();
    }
}
