/*
 * Beanlib factory that returns a new AffineTransformTransformer on every call and ignores the bean
 * transformer it is given.
 */
package scanserver.util.hibernate;

import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class AffineTransformTransformerFactory implements CustomBeanTransformerSpi.Factory {
    public CustomBeanTransformerSpi newCustomBeanTransformer(BeanTransformerSpi beanTransformer) {
        return new AffineTransformTransformer();
    }
}
