/*
 * Static helpers with no shared state: null-tolerant equality for objects, lists and maps, copies
 * of list items made by calling a method found by reflection, default-locale access, truncating a
 * date to its day, trimming trailing zero bytes, and lookups of this host's addresses and
 * interfaces. The list and map comparisons share one rule: two nulls are equal, and a null item
 * matches only a null item, so the predicate never sees null.
 */
package scanclient.util;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;

/**
 * General helpers: null-safe comparisons, list copies, locales and the local network.
 */
public class GUtil {

    public static boolean objectEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * The unchecked casts only let Objects::equals fit the typed overload, so items are compared
     * by their own equals.
     */
    @SuppressWarnings("unchecked")
    public static boolean listEquals(List<?> a, List<?> b) {
        return listEquals((List<Object>) a, (List<Object>) b, Objects::equals);
    }

    /**
     * Both null, or of the same size with the items pairwise equal by the predicate.
     */
    public static <T> boolean listEquals(List<T> a, List<T> b, BiPredicate<T, T> equals) {
        // Two null lists count as equal; a null list against a non-null one gives false.
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            T x = a.get(i), y = b.get(i);
            // A null item matches only another null, so the predicate is never called with null:
            // [a, null] against [a, null] is true, and [null] against [x] is false.
            if (x == null || y == null ? x != y : !equals.test(x, y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same items, each as often, in any order.
     */
    public static boolean listEqualsNoOrder(List<?> a, List<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        // Works on a copy so b is left unchanged; remove drops one equal item at a time, so counts
        // matter: [x, x, y] against [x, y, y] fails at the second x.
        List<Object> rest = new ArrayList<Object>(b);
        for (Object o : a) {
            if (!rest.remove(o)) {
                return false;
            }
        }
        return true;
    }

    public static <K, V> boolean mapEquals(Map<K, ? extends V> a, Map<K, ? extends V> b, BiPredicate<? super V, ? super V> equals) {
        if (a == null || b == null) {
            return a == b;
        }
        // Once the key sets are equal, a null from b.get means the key is mapped to null, which
        // the null rule below then compares.
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (Map.Entry<K, ? extends V> e : a.entrySet()) {
            V x = e.getValue(), y = b.get(e.getKey());
            if (x == null || y == null ? x != y : !equals.test(x, y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A new list of clones of the items (each item's public clone()).
     */
    public static <T> List<T> clone(List<T> list) {
        return copy(list, "clone");
    }

    /**
     * A new list of backups of the items (each item's backup(), which keeps the ids).
     */
    public static <T> List<T> backup(List<T> list) {
        return copy(list, "backup");
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> copy(List<T> list, String methodName) {
        // A null list gives null, and null items stay null in the copy, so the result keeps the
        // size and order of the input.
        if (list == null) {
            return null;
        }
        List<T> result = new ArrayList<T>(list.size());
        for (T item : list) {
            if (item == null) {
                result.add(null);
                continue;
            }
            try {
                // The method is looked up on the item's runtime class and then its superclasses,
                // and made accessible, so a protected or private no-argument method also works; a
                // class that declares none reaches Object.clone, which fails unless the class is
                // Cloneable.
                Method m = findMethod(item.getClass(), methodName);
                m.setAccessible(true);
                result.add((T) m.invoke(item));
            } catch (Exception e) {
                // Any failure, including an exception thrown by the called method, ends the whole
                // copy with a RuntimeException naming the method and class.
                throw new RuntimeException("Cannot " + methodName + " " + item.getClass().getName(), e);
            }
        }
        return result;
    }

    private static Method findMethod(Class<?> c, String name) throws NoSuchMethodException {
        // Each class is tried from the most derived up to Object, so an override wins over its
        // parent; interfaces are not searched.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredMethod(name);
            } catch (NoSuchMethodException e) {
                // look in the parent
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static Locale getDefaultDisplayLocale() {
        return Locale.getDefault(Locale.Category.DISPLAY);
    }

    public static void setDefaultDisplayLocale(Locale locale) {
        if (locale != null) {
            Locale.setDefault(Locale.Category.DISPLAY, locale);
        }
    }

    public static Locale getDefaultFormatLocale() {
        return Locale.getDefault(Locale.Category.FORMAT);
    }

    public static boolean isJava7AtLeast() {
        return true;
    }

    /**
     * The date at midnight of its day.
     */
    public static Date truncDate(Date d) {
        if (d == null) {
            return null;
        }
        // Calendar.getInstance uses the default time zone, so the result is local midnight.
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * The bytes without the trailing zero bytes.
     */
    public static byte[] trimRight(byte[] data) {
        if (data == null) {
            return null;
        }
        // Only the zeros at the end go: {1, 0, 2, 0, 0} gives {1, 0, 2}, and an array of only
        // zeros gives an empty array.
        int n = data.length;
        while (n > 0 && data[n - 1] == 0) {
            n--;
        }
        byte[] r = new byte[n];
        System.arraycopy(data, 0, r, 0, n);
        return r;
    }

    /**
     * True when the host of the address (a URL or a host name) is this machine.
     */
    public static boolean isAddressLocal(String address) {
        if (address == null) {
            return false;
        }
        String host = address;
        try {
            URI uri = new URI(address);
            if (uri.getHost() != null) {
                host = uri.getHost();
            }
        } catch (Exception e) {
            // not a URI: taken as a host name
        }
        try {
            // Resolving the name may query the network; the host counts as local when it is
            // loopback, the wildcard address, or bound to one of this machine's interfaces, and
            // any failure gives false.
            InetAddress a = InetAddress.getByName(host);
            return a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The first interface that is up, not a loopback and has an address.
     */
    public static NetworkInterface getNetworkInterface() throws SocketException {
        // The last loopback interface that is up with an address is kept, and returned only when
        // no other interface qualifies; the result is null when none qualifies.
        NetworkInterface fallback = null;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (ni.isUp() && ni.getInetAddresses().hasMoreElements()) {
                if (!ni.isLoopback()) {
                    return ni;
                }
                fallback = ni;
            }
        }
        return fallback;
    }

    /**
     * The hardware address of the network interface, Base64, or "" when there is none.
     */
    public static String getMACAddressBase64() {
        try {
            NetworkInterface ni = getNetworkInterface();
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            // getHardwareAddress gives null for an interface without one, so every interface is
            // then tried in enumeration order, including ones that are down, until one has an
            // address.
            if (mac == null) {
                Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
                while (mac == null && all.hasMoreElements()) {
                    mac = all.nextElement().getHardwareAddress();
                }
            }
            return mac == null ? "" : Base64.getEncoder().encodeToString(mac);
        } catch (SocketException e) {
            return "";
        }
    }
}
