/*
 * A beanlib factory that creates a new PerspectiveTransformTransformer on each call. The bean
 * transformer passed in is never used.
 */
package scanserver.util.hibernate;

import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

/**
 * Custom transformer factory for {@link daltetec.geom.PerspectiveTransform}s
 */
class PerspectiveTransformTransformerFactory implements CustomBeanTransformerSpi.Factory {
    @Override
    public CustomBeanTransformerSpi newCustomBeanTransformer(BeanTransformerSpi beanTransformer) {
        return new PerspectiveTransformTransformer();
    }
}
