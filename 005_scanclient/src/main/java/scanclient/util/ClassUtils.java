package scanclient.util;

import java.util.HashMap;
import java.util.Map;

public class ClassUtils {
    private static final Map<Class<?>, Class<?>> WRAPPERS = new HashMap<Class<?>, Class<?>>();
    static {
        WRAPPERS.put(boolean.class, Boolean.class);
        WRAPPERS.put(byte.class, Byte.class);
        WRAPPERS.put(char.class, Character.class);
        WRAPPERS.put(short.class, Short.class);
        WRAPPERS.put(int.class, Integer.class);
        WRAPPERS.put(long.class, Long.class);
        WRAPPERS.put(float.class, Float.class);
        WRAPPERS.put(double.class, Double.class);
    }

    /**
     * True when a value of class from can be stored in a variable of type to; a primitive type
     * accepts its wrapper class.
     */
    public static boolean isAssignable(Class<?> to, Class<?> from) {
        if (to.isPrimitive()) {
            to = WRAPPERS.get(to);
        }
        if (from.isPrimitive()) {
            from = WRAPPERS.get(from);
        }
        return to.isAssignableFrom(from);
    }
}
