/*
 * Supplies beanlib with a new ZoneRectDTransformer on each request and does not use the parent
 * transformer it is given.
 */
package scanclient.util;

import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class Rect2DTransformerFactory implements CustomBeanTransformerSpi.Factory {
    
    public CustomBeanTransformerSpi newCustomBeanTransformer(BeanTransformerSpi motherTx) {
        return new ZoneRectDTransformer();
    }
}
