package daltetec.graphics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scanclient.util.Holder;

/**
 * Guards some value together with an IFreeable that releases it.  The value
 * and the freeable can be assigned, and freeables can be chained so that
 * freeing the chained instance frees this one and the added freeable.
 *
 */
public class Freeable<T> implements IFreeable{
    /**
     * Either field may be null. Freeing releases only what freeable releases, and nothing else
     * touches value.
     */
    public T value;
    public IFreeable freeable;

    public Freeable() {}

    /**
     * The value is released on free only when it implements IFreeable itself. Otherwise free does
     * nothing until setFreeable is called.
     */
    public Freeable(T value) {
        this.value = value;
        if (value instanceof IFreeable)
            freeable = (IFreeable) value;
    }

    public Freeable(T value, IFreeable freeable) {
        this.value = value;
        this.freeable = freeable;
    }

    /**
     * A null argument returns this same instance. Otherwise this instance keeps its own freeable,
     * and the returned one frees this first and then the added freeable.
     */
    public Freeable<T> chain(IFreeable freeable) {
        if (freeable == null)
            return this;
        return new Freeable(getValue(), () -> {
            free();
            freeable.free();
        });
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public IFreeable getFreeable() {
        return freeable;
    }

    public void setFreeable(IFreeable freeable) {
        this.freeable = freeable;
    }

    /**
     * The reference is cleared after a successful call, so repeated calls release once. If the
     * release throws, the field is kept and a later call tries again.
     */
    @Override
    synchronized public void free() {
        if (freeable != null) {
            freeable.free();
            freeable = null;
        }
    }

    /**
     * Null entries are skipped, but the collection itself must not be null.
     */
    public static void free(Collection<Freeable> toFree) {
        for (Freeable freeable: toFree){
            if (freeable != null)
                freeable.free();
        }
    }

    public static void free(Holder<Freeable> toFree) {
        if (toFree.get() != null)
            toFree.get().free();
    }

    /**
     * Reflected free methods, looked up once per concrete class and shared by every toFreeable
     * call.
     */
    static final Map<Class, Method> freeMethods = Collections.synchronizedMap(new HashMap<>());

    /**
     * Wraps the AutoCloseable ac in a Freeable whose free method closes it.
     *
     * @param <V>
     * @param ac
     * @return
     */
    public static <V extends AutoCloseable> Freeable<V> toFreeable(V ac) {
        // This free ignores the inherited freeable field and closes on every call, with no
        // once-only guard. Checked close failures come back unchecked.
        return new Freeable<V>(ac) {
            @Override
            public void free() {
                try {
                    ac.close();
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        };
    }

    /**
     * Converts a free-able object o to a Freeable instance whose free method
     * first invokes the no-argument method named freeMethod on the value.
     * @param <V>
     * @param o e.g. Net net=new DNN.loadNet(path);
     * @param freeMethod e.g. "clear" if clear is Net method to release for GC
     * @return
     */
    public static <V> Freeable<V> toFreeable(V o, String freeMethod) {
        // o must not be null. getMethod sees only public methods, inherited ones included.
        Class clz = o.getClass();
        final Method method;
        try {
            // Two threads may both find the class missing or cached under another name. Each then
            // stores its own lookup under the map's own lock and keeps using it, so the race is harmless.
            Method cached = freeMethods.get(clz);
            if ((freeMethod != null) && ((cached == null) || !cached.getName().equals(freeMethod)))
                synchronized (freeMethods) {
                    cached = clz.getMethod(freeMethod);
                    freeMethods.put(clz, cached);
                }
            method = cached;
        } catch (NoSuchMethodException ex) {
            // An unknown method name fails here at wrap time rather than later at free time.
            throw new RuntimeException("Could not locate the 'freeMethod': " + freeMethod, ex);
        }
        return new Freeable<V>(o) {
            @Override
            public void free() {
                try {
                    // If the reflected call throws, super.free is skipped and the value's own
                    // IFreeable release does not run.
                    if (freeMethod != null)
                        method.invoke(getValue());
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
                super.free();
            }
        };
    }
    /**
     * This class collects IFreeable instances (and freeable instances).  For
     * things that are AutoCloseable or IFreeable, they get added to a collection
     * that gets freed when this gets freed, in reverse order of addition.
     *
     * If the item implements neither, it is converted via toFreeables ---
     * where toFreeables is a map from class to a converter.
     *
     * If Mat is availble, adds Mat converter.  Can add other converters.
     */
    static public class Guard implements IFreeable {
        /**
         * Kept in the order added; free walks it backwards.
         */
        List<IFreeable> toFree = new ArrayList<>();
        final Map<Class, FreeableConverter> toFreeables = new HashMap<>();

        /**
         * The Mat converter is registered only when OpenCV is on the classpath. Without it the map
         * starts empty and plain values are rejected.
         */
        public Guard() {
            try {
                Class c = Class.forName("org.opencv.core.Mat");
                FreeableConverter o = new FreeableConverter<Object>() {
                    @Override
                    public Freeable<Object> apply(Object o) {
                        return Freeable.toFreeable(o, "release");
                    }
                };
                toFreeables.put(c, o);
            } catch (ClassNotFoundException ex) {
            }
        }

        public static Guard get() {
            return new Guard();
        }

        /**
         * Stores the argument as is and returns the same instance.
         */
        public <T, E extends Freeable<T>> E add(E freeable) {
            toFree.add(freeable);
            return freeable;
        }

        public <F extends IFreeable, C extends Collection<F>> C addAll(C collection) {
            toFree.addAll(collection);
            return collection;
        }

        public void registerConverter(Class c, FreeableConverter converter) {
            synchronized (toFreeables) {
                toFreeables.put(c, converter);
            }
        }

        /**
         * Adds an item to the guard (adds it to the list of things to free).
         * This method is prepared to automatically handle AutoCloseable
         * constructs which do not actually implement the Freeable interface.
         *
         * The method tries to convert the item, using the toFreeables map, into
         * a Freeable.  If that fails, an exception is thrown.
         *
         * You can always register your own type to the map as well.
         * @param <T>
         * @param o
         * @return
         */
        public <T> T add(T o) {
            if (o == null)
                return null;
            // IFreeable is tested before AutoCloseable, so a type implementing both is released
            // through free, not close.
            if (o instanceof IFreeable) {
                toFree.add((IFreeable) o);
                return o;
            }
            if (o instanceof AutoCloseable) {
                toFree.add(Freeable.toFreeable((AutoCloseable) o));
                return o;
            }

            if (toFreeables.isEmpty())
                throw new IllegalStateException("Attempted to guard a plain value without having provided a toFreeable converter.");

            FreeableConverter converter = null;

            // Iterate through the type hierachy for some Converter.
            for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
                // The exact class is tried first, then each superclass, and the nearest match
                // wins. Interfaces are never searched.
                converter = toFreeables.get(c);
                if (converter != null)
                    break;
            }

            if (converter == null)
                throw new IllegalStateException(String.format("Attempted to guard a plain value without having provided a toFreeable converter for class %s.", o.getClass().getName()));

            // Returns the converter's wrapped value, which for the Mat converter is o itself.
            return (T) add(converter.apply(o)).getValue();
        }

        @Override
        public void free() {
            // Reverse order releases later items, which may depend on earlier ones, first. Each
            // failure is swallowed so the rest still run. The list is not cleared, so a second
            // call frees everything again.
            for (int i = toFree.size() - 1; i >= 0; i--) {
                try {
                    toFree.get(i).free();
                } catch (Exception ex) {
                }
            }
        }
    }

    public interface FreeableConverter<V> {

        public Freeable<V> apply(V v);
    }
}
