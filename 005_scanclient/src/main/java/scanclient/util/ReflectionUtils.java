package scanclient.util;

import java.lang.reflect.Field;

public class ReflectionUtils {

    /**
     * The field of that name declared by the class or one of its superclasses, or null.
     */
    public static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
