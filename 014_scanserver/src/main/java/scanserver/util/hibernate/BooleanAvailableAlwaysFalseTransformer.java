package scanserver.util.hibernate;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

import scanclient.model.IAvailable;

/**
 * This class is needed to set all the available flags to false, instead of making a copy of the entity.
 */
class BooleanAvailableAlwaysFalseTransformer implements CustomBeanTransformerSpi {

    /**
     * Matches only the primitive boolean "available" property of an IAvailable source bean; a null
     * propertyInfo never matches.
     */
    public boolean isTransformable(Object from, Class<?> toClass, PropertyInfo propertyInfo) {
        return propertyInfo != null
                && propertyInfo.getFromBean() instanceof IAvailable
                && propertyInfo.getPropertyName().equals("available")
                && toClass.equals(Boolean.TYPE);
    }

    @SuppressWarnings("unchecked")
    public <T> T transform(Object in, Class<T> toClass, PropertyInfo propertyInfo) {
        // The source value is ignored, so every copy gets false.
        return (T) Boolean.FALSE;
    }
}
