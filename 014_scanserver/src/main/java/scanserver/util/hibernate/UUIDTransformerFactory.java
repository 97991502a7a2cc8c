/*
 * A beanlib factory that returns a new UUIDTransformer on each call and ignores the bean
 * transformer it is given.
 */
package scanserver.util.hibernate;

import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

public class UUIDTransformerFactory implements CustomBeanTransformerSpi.Factory {
    @Override
    public CustomBeanTransformerSpi newCustomBeanTransformer(BeanTransformerSpi beanTransformer) {
        return new UUIDTransformer();
    }
}
