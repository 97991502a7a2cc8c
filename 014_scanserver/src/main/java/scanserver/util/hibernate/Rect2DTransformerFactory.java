/*
 * A beanlib factory that returns a new ZoneRectDTransformer on each call and ignores the bean
 * transformer it is given.
 */
package scanserver.util.hibernate;

import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class Rect2DTransformerFactory implements CustomBeanTransformerSpi.Factory {
    @Override
    public CustomBeanTransformerSpi newCustomBeanTransformer(BeanTransformerSpi beanTransformer) {
        return new ZoneRectDTransformer();
    }
}
