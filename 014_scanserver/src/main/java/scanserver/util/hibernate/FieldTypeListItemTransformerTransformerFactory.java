/*
 * Beanlib factory that creates a new FieldTypeListItemTransformer on every call; its bean
 * transformer argument is unused.
 */
package scanserver.util.hibernate;

import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class FieldTypeListItemTransformerTransformerFactory implements CustomBeanTransformerSpi.Factory {
    public CustomBeanTransformerSpi newCustomBeanTransformer(BeanTransformerSpi beanTransformer) {
        return new FieldTypeListItemTransformer();
    }
}
