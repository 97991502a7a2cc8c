/*
 * A beanlib custom transformer that claims the target classes User, Group, DataSourceDef,
 * ReleaseDestination and ScanProfile by exact match, and any subtype of Permission. Its transform
 * method returns the source instance itself.
 */
package scanserver.util.hibernate;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

import scanclient.model.DataSourceDef;
import scanclient.model.ScanProfile;
import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.Permission;

import daltetec.model.release.ReleaseDestination;

/**
 * Passes shared global objects through as they are instead of copying them.
 */
class SharedGlobalObjectTransformer implements CustomBeanTransformerSpi {
    @Override
    public boolean isTransformable(Object from, Class<?> toClass,PropertyInfo propertyInfo) {
        return toClass == User.class
            || toClass == Group.class
            || toClass == DataSourceDef.class
            || toClass == ReleaseDestination.class
            || toClass == ScanProfile.class
            || Permission.class.isAssignableFrom(toClass);
    }
    
    @Override
    public <T> T transform(Object in, Class<T> toClass,PropertyInfo propertyInfo) {
        // Class.cast passes null through and throws ClassCastException when the source is not an
        // instance of the target class.
        return toClass.cast(in);
    }
}
