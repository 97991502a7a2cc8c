/*
 * Hands beanlib a new RectangleTransformer for each request and ignores the parent transformer it
 * receives.
 */
package scanclient.util;

import net.sf.beanlib.spi.BeanTransformerSpi;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class RectangleTransformerFactory implements CustomBeanTransformerSpi.Factory {

  public CustomBeanTransformerSpi newCustomBeanTransformer(BeanTransformerSpi parent) {
    return new RectangleTransformer();
  }

}
