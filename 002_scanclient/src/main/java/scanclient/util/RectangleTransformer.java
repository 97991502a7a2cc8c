/*
 * Claims a property for copying only when its destination type is exactly Rectangle, so subclasses
 * are left to other transformers; transform then builds a separate Rectangle from the source's x,
 * y, width and height.
 */
package scanclient.util;

import java.awt.Rectangle;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

/**
 * A bean transformer that copies {@link Rectangle} properties into new Rectangle instances.
 */
class RectangleTransformer implements CustomBeanTransformerSpi {

  public boolean isTransformable(Object src, Class<?> destPropertyanBeanType, PropertyInfo destPropertyInfo) {
    return destPropertyanBeanType == Rectangle.class;
  }

  public <T> T transform(Object src, Class<T> destRectangle, PropertyInfo destPropertyInfo) {
    Rectangle srcRect = (Rectangle) src;
    // A null source gives a null result instead of a failed cast.
    return srcRect == null ? null :
        (T) new Rectangle(srcRect.x, srcRect.y, srcRect.width, srcRect.height);
  }

}
