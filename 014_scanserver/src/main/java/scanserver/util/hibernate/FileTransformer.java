/*
 * Gives beanlib a copy rule for java.io.File properties: each copy is a new File built from the
 * source's absolute path, and null stays null.
 */
package scanserver.util.hibernate;

import java.io.File;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

class FileTransformer implements CustomBeanTransformerSpi {

    public boolean isTransformable(Object from, Class<?> toClass, PropertyInfo propertyInfo) {
        return (toClass == File.class);
    }

    public <T> T transform(Object in, Class<T> toClass, PropertyInfo propertyInfo) {
        File from = (File) in;
        if (from == null) return null;
        // A relative path is resolved against the working directory at the moment of copying.
        return (T) new File(from.getAbsolutePath());
    }
}
