/*
 * A beanlib factory that creates a new SharedGlobalObjectTransformer on each call. The context
 * bean transformer passed in is never used.
 */
package scanserver.util.hibernate;

import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class SharedGlobalObjectTransformerFactory implements CustomBeanTransformerSpi.Factory {
    @Override
    public CustomBeanTransformerSpi newCustomBeanTransformer(
            BeanTransformerSpi contextBeanTransformer) {
        return new SharedGlobalObjectTransformer();
    }
}
