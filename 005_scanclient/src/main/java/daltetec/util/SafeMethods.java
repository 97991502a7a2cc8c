package daltetec.util;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Various util methods for invoking methods and handling exceptions all in one line
 *
 */
public final class SafeMethods {

    private SafeMethods() { }

    /**
     * Sometimes we may want to ignore exceptions in our code. For example, cleanup code
     * where we are already dealing with an exception and don't care about other exceptions
     * that may happen while cleaning up.
     *
     * For example, if doing a rollback after a constraint violation:
     *
     * catch (Exception e) {
     *     // we expect a constraint violation, ignore any rollback exception
     *     SafeMethods.invoke(new CallableNoArgs { public void call() { rollback(conn); } });
     *     throw e;
     * }
     *
     */
    public interface CallableNoArgs {
        void call() throws Throwable;
    }

    /**
     * This version if invoke has an argument, rather than forcing you to
     * set a variable, then reference it from the CallableNoArgs interface,
     * this just takes the variable and calls the function passing it in.
     */
    public interface Callable1Arg<T> {
        void call(T t) throws Throwable;
    }

    public interface ErrorHandler {
        void handleError(Throwable t);
    }

    /**
     * Any Throwable from cmd is swallowed silently, Errors included, since no handler is given.
     */
    public static void invoke(final SafeMethods.CallableNoArgs cmd) {
        invoke(cmd, (SafeMethods.ErrorHandler)null);
    }

    /**
     * The handler runs inside the catch block, so anything it throws propagates to the caller.
     */
    public static void invoke(final SafeMethods.CallableNoArgs cmd, final SafeMethods.ErrorHandler handler) {
        try {
            cmd.call();
        } catch (Throwable t) {
            if (handler != null) {
                handler.handleError(t);
            }
        }
    }

    public static <T> void invoke(final SafeMethods.Callable1Arg<T> cmd, final T t) {
        invoke(cmd, t, (SafeMethods.ErrorHandler)null);
    }

    public static <T> void invoke(final SafeMethods.Callable1Arg<T> cmd, final T t, final SafeMethods.ErrorHandler handler) {
        try {
            cmd.call(t);
        } catch (Throwable t2) {
            if (handler != null) {
                handler.handleError(t2);
            }
        }
    }

    /**
     * Handy little util function for looking up an "empty" method and calling it.
     */
    public static void invoke(Object o, String name) {
        if (o == null) {
            return;
        }
        // Only public no-arg methods are found, inherited ones included. A missing method raises a
        // RuntimeException in findMethod, and it is swallowed here like any other failure.
        try {
            final Method m = findMethod(o.getClass(), name, (Class[]) null);
            m.invoke(o, (Object[]) null);
        }
        catch (Throwable t) {
            // eat it
        }
    }

    /**
     * Handy little util function for attempting a close on a resource.
     * Does not throw. Mostly useful for cleanup
     * code cases, such as finally{} blocks that just attempt to close a bunch of
     * resources.
     */
    public static void close(Object o) {
        if (o == null) {
            return;
        }
        try {
            if (o instanceof AutoCloseable) {
                ((AutoCloseable) o).close();
                return;
            }
            Method m = findMethod(o.getClass(), "close", (Class[]) null);
            // An exception thrown by close() arrives wrapped in InvocationTargetException and is
            // discarded.
            m.invoke(o, (Object[]) null);
        }
        catch (Throwable t) {
            // eat it
        }
    }

    /**
     * Handy little util function for attempting a rollback on a transaction.
     * Does not throw. Mostly useful for cleanup
     * code cases, such as finally{} blocks that just attempt to rollback a bunch of
     * resources.
     */
    public static void rollback(Object o) {
        if (o != null) {
            try {
                Method m = findMethod(o.getClass(), "rollback", (Class[]) null);
                m.invoke(o, (Object[]) null);
            }
            catch (Throwable t) {
                // eat it
            }
        }
    }


    /**
     * Lookup cache keyed first by name and parameter types, then by class. Entries are never
     * removed, so every class looked up stays referenced.
     */
    private static final Map<MethodId, Map<Class<?>, Method>> methodMap = new HashMap<MethodId, Map<Class<?>, Method>>();

    private static class MethodId {

        private final String name;
        private final Class[] args;

        private MethodId(String name, Class[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof MethodId) {
                MethodId id = (MethodId)o;

                if (!name.equals(id.name)) {
                    return false;
                }
                // Arrays.equals is order-sensitive while hashCode sums per class, so equal ids
                // always hash equal. A null array and an empty array are different keys.
                if (!Arrays.equals(args, id.args)) {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int h = 7*name.hashCode();
            if (args != null) {
                for (Class clazz : args) {
                    h += 17*clazz.hashCode();
                }
            }
            return h;
        }
    }

    private static Method findMethod(Class clazz, String name, Class... args) {
        Map<Class<?>, Method> methods;

        // The outer lock only guards creating the per-id map, so concurrent callers for the same
        // id share one inner map.
        synchronized (methodMap) {
            final MethodId id = new MethodId(name, args);

            methods = methodMap.get(id);
            if (methods == null) {
                methodMap.put(id, (methods = new HashMap<Class<?>, Method>()));
            }
        }

        // Locking per id lets lookups for different names proceed without contending on the outer
        // map.
        synchronized (methods) {
            Method m = methods.get(clazz);

            if (m == null) {
                try {
                    methods.put(clazz, (m = clazz.getMethod(name, args)));
                } catch (NoSuchMethodException e) {
                    // Failed lookups are not cached, so a missing method is searched for again on
                    // every call.
                    throw new RuntimeException("Could not find method " + name + " in class " + clazz.getName(), e);
                }
            }

            return m;
        }

    }

}
