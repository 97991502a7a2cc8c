/*
 * Lets client code call an in-process server object through the ScanClientApi interface, using a
 * dynamic proxy whose handler forwards each call to a public method of that object found by name.
 * wrapScanClientApi creates the proxy. Each interface call then runs through invoke, which
 * resolves the server method, converts every argument from the interface signature to the server
 * signature, calls the server, converts the result back, and maps server exceptions to the client
 * API's fault exceptions. Resolved method pairs are cached in a map shared by all calls. Log and
 * error texts come from a string table built once in a static initializer.
 */
package scanclient.standalone;

import com.miriria.scanserver.clientapi.BatchLockException;
import com.miriria.scanserver.clientapi.BatchLockException_Exception;
import com.miriria.scanserver.clientapi.DummyException;
import com.miriria.scanserver.clientapi.DummyException_Exception;
import com.miriria.scanserver.clientapi.EndUserMessageException_Exception;
import com.miriria.scanserver.clientapi.OfflineSessionException;
import com.miriria.scanserver.clientapi.OfflineSessionException_Exception;
import com.miriria.scanserver.clientapi.ScanClientApi;
import com.miriria.scanserver.clientapi.StringArray;
import com.miriria.scanserver.clientapi.UserLoginException;
import com.miriria.scanserver.clientapi.UserLoginException_Exception;
import com.miriria.scanserver.clientapi.UserSessionException;
import com.miriria.scanserver.clientapi.UserSessionException_Exception;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebMethod;

import org.apache.log4j.Logger;

import scanserver.model.EndUserMessageException;
import scanserver.model.ScanServerException;
import scanserver.standalone.ServerWrapper;

/**
 * Wrap scanserver implementation without ScanClientApi implementation and expose the same method as scan client.
 */
public class ScanClientApiWrapper implements InvocationHandler {
    private final static Logger LOG = Logger.getLogger(ScanClientApiWrapper.class);

    /**
     * Target of every forwarded call, obtained once per handler from ServerWrapper.getService().
     */
    private final Object srvObject;
    private final Class srvClass;
    /**
     * Server methods indexed by simple name only, so there is one entry per name and a later
     * method with the same name replaces an earlier one.
     */
    private final Map<String, Method> srvMethods;

    /**
     * Cache from interface method to resolved server method, shared by all calls through this
     * handler and guarded by synchronizing on the map itself.
     */
    private final Map<Method, Method> methodMap = new HashMap<Method, Method>();
    
    private ScanClientApiWrapper() {
        super();

        srvObject = ServerWrapper.getService();
        srvClass = srvObject.getClass();

        final Method[] methods = srvClass.getMethods();
        // Sized so every method fits under the default 0.75 load factor without rehashing; for
        // example, 30 methods give a capacity of 41, and 41 × 0.75 = 30.75 ≥ 30.
        srvMethods = new HashMap<String, Method>((int)(methods.length / 0.75d) + 1);
        for (Method method : methods) {
            srvMethods.put(method.getName(), method);
        }
    }

    /**
     * Each call builds a new handler and therefore fetches the server service again; the proxy
     * implements only ScanClientApi.
     */
    public static ScanClientApi wrapScanClientApi() {
        return (ScanClientApi)Proxy.newProxyInstance(ScanClientApiWrapper.class.getClassLoader(),
                new Class[] {ScanClientApi.class}, new ScanClientApiWrapper());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // find equivalent scanserver method
        final Method srvMethod = getServerMethod(method);

        // parameter types of both methods
        final Class[] paramClasses = method.getParameterTypes();
        final Type[] paramTypes = method.getGenericParameterTypes();
        final Class[] srvParamClasses = srvMethod.getParameterTypes();
        final Type[] srvParamTypes = srvMethod.getGenericParameterTypes();

        // Argument counts must match because the conversion loop below indexes both parameter
        // arrays by the same position.
        if (paramClasses.length != srvParamClasses.length) {
            throw new RuntimeException(String.format(strings[13], method.getName(), paramClasses.length,
                    srvMethod.getName(), srvParamClasses.length));
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format(strings[17], method.getName(), srvMethod.getName()));
        }

        // Proxy passes null args for no-argument methods; srvArgs then stays null, which
        // Method.invoke accepts for a method with no parameters.
        Object[] srvArgs = null;
        if (args != null) {
            // convert arguments
            srvArgs = new Object[args.length];
            for (int i = 0; i < args.length; ++i) {
                srvArgs[i] = convert(args[i], paramClasses[i], paramTypes[i], srvParamClasses[i], srvParamTypes[i]);
            }
        }
        
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format(strings[3], srvMethod.getName()));
            }
            // The result is converted in the reverse direction, from the server's return type to
            // the interface's; for example, a server List result for an interface array return
            // goes through the collection-to-array branch of convert.
            return convert(srvMethod.invoke(srvObject, srvArgs), srvMethod.getReturnType(),
                    srvMethod.getGenericReturnType(), method.getReturnType(), method.getGenericReturnType());
        }
        catch (InvocationTargetException e) {
            LOG.info(strings[2] + e.getCause());
            // The server's own exception is unwrapped from the reflection wrapper and mapped.
            // Other reflective failures, such as IllegalAccessException, are not caught here and
            // propagate unchanged.
            throw convertException(e.getCause());
        }
    }

    /**
     * Convert primitive, collection or array value.
     *
     * @param obj value to convert
     * @param from current class
     * @param fromGeneric generic class type information
     * @param to class to convert to
     * @param toGeneric generic type of class to convert to
     * @return converted value
     */
    private Object convert(Object obj, Class from, Type fromGeneric, Class to, Type toGeneric) {

        // same class; only generic collection elements may need conversion
        if (from == to) {

            // Only parameterized types on both sides can carry differing element types;
            // getActualTypeArguments()[0] is taken as the collection's element type.
            if (fromGeneric != null && fromGeneric instanceof ParameterizedType &&
                    toGeneric != null && toGeneric instanceof ParameterizedType) {

                if (Collection.class.isAssignableFrom(from) && obj != null) {

                    final Type fromGenericArg = ((ParameterizedType)fromGeneric).getActualTypeArguments()[0];
                    final Type toGenericArg = ((ParameterizedType)toGeneric).getActualTypeArguments()[0];

                    // check if no conversion beside collection is required.
                    if (fromGenericArg != toGenericArg) {
                        // Elements can only be converted to a concrete Class, so wildcard or
                        // type-variable targets are rejected.
                        if (!(toGenericArg instanceof Class)) {
                            throw new RuntimeException(String.format(strings[1],
                                    fromGeneric, toGeneric));
                        }

                        if (LOG.isTraceEnabled()) {
                            LOG.trace(String.format(strings[16],
                                    fromGenericArg, toGenericArg));
                        }

                        // contravariance does not matter; just pass anything into List as Object
                        @SuppressWarnings("unchecked")
                        final Collection<Object> collection = (Collection<Object>)obj;
                        // The copy is always an ArrayList, whatever the declared collection class.
                        // Each element is converted with its runtime class as the source and no
                        // generic information, so nested generic types are not examined.
                        final Collection<Object> conv = new ArrayList<Object>(collection.size());
                        for (Object o : collection) {
                            conv.add(convert(o, o.getClass(), null, (Class)toGenericArg, null));
                        }

                        return conv;
                    }
                }
            }

            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format(strings[10], from.getName()));
            }
            // Same class with an identical element type, or no generic information, means the
            // reference is returned as is.
            return obj;
        }

        // pass through assignable values and primitives
        if (to.isAssignableFrom(from) || to.isPrimitive()) {
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format(strings[0], from.getName(), to.getName()));
            }
            // simply pass object reference
            return obj;
        }
        // convert collection to array
        else if (Collection.class.isAssignableFrom(from) && to.isArray()) {
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format(strings[4], from.getName(), to.getComponentType().getName()));
            }

            // contravariance does not matter; just pass anything into List as Object
            @SuppressWarnings("unchecked")
            final Collection<Object> collection = (Collection<Object>)obj;

            final Class arrayTo = to.getComponentType();
            // A null collection yields an empty array, never null. A three-element list converted
            // to String[] gives length 3, filled in iteration order. Array.set throws
            // IllegalArgumentException if an element does not fit the component type.
            final Object arr = Array.newInstance(arrayTo, (collection != null) ? collection.size() : 0);

            int i = 0;
            if (collection != null) {
                for (Object o : collection) {
                    Array.set(arr, i++, o);
                }
            }

            return arr;
        }
        // convert array to collection
        else if (from.isArray() && Collection.class.isAssignableFrom(to)) {
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format(strings[12], from.getComponentType().getName(), to.getName()));
            }

            // A null array yields an empty ArrayList. Elements are read by reflection, so the
            // values of a primitive array are boxed.
            final int size = (obj != null) ? Array.getLength(obj) : 0;
            final List list = new ArrayList(size);
            for (int j = 0; j < size; ++j) {
                list.add(Array.get(obj, j));
            }

            return list;
        }
        // convert String[] array to StringArray
        else if (from.isArray() && from.getComponentType() == String.class && to == StringArray.class) {

            LOG.trace(strings[5]);

            // A null array yields an empty StringArray. Each element is cast to String and
            // appended to the item list in order.
            final int size = (obj != null) ? Array.getLength(obj) : 0;
            final StringArray strArr = new StringArray();
            for (int j = 0; j < size; ++j) {
                strArr.getItem().add((String)Array.get(obj, j));
            }

            return strArr;
        }
        else {
            // unsupported conversion
            throw new RuntimeException(String.format(strings[7], from, to));
        }
    }

    /**
     * Convert exception from scanserver classes to client API classes
     *
     * @param e exception to convert
     * @return converted exception
     */
    private Throwable convertException(Throwable e) {

        // convert exception to client API class
        final String clsName = e.getClass().getName();
        // ScanServerException subclasses are told apart by the suffix of their class name, matched
        // against table entries in this order, and the first match wins. Each branch builds a
        // fault bean carrying canRetry and the message, then wraps it in the matching _Exception
        // with the same message.
        if (e instanceof ScanServerException) {
            final ScanServerException ee = (ScanServerException)e;
            if (clsName.endsWith(strings[9])) {
                final BatchLockException batchLockException = new BatchLockException();
                batchLockException.setCanRetry(ee.isCanRetry());
                batchLockException.setMessage(e.getMessage());
                return new BatchLockException_Exception(e.getMessage(), batchLockException);
            }
            else if (clsName.endsWith(strings[8])) {
                final OfflineSessionException offlineSessionException = new OfflineSessionException();
                offlineSessionException.setCanRetry(ee.isCanRetry());
                offlineSessionException.setMessage(e.getMessage());
                return new OfflineSessionException_Exception(e.getMessage(), offlineSessionException);
            }
            else if (clsName.endsWith(strings[6])) {
                final UserLoginException userLoginException = new UserLoginException();
                userLoginException.setCanRetry(ee.isCanRetry());
                userLoginException.setMessage(e.getMessage());
                return new UserLoginException_Exception(e.getMessage(), userLoginException);
            }
            else if (clsName.endsWith(strings[15])) {
                final UserSessionException userSessionException = new UserSessionException();
                userSessionException.setCanRetry(ee.isCanRetry());
                userSessionException.setMessage(e.getMessage());
                return new UserSessionException_Exception(e.getMessage(), userSessionException);
            }
            else if (e.getClass() == EndUserMessageException.class) {
                final scanserver.model.EndUserMessageException emsgException = (scanserver.model.EndUserMessageException)e;
                final com.miriria.scanserver.clientapi.EndUserMessageException messageException =
                        new com.miriria.scanserver.clientapi.EndUserMessageException();
                messageException.setCanRetry(ee.isCanRetry());
                messageException.setMessage(emsgException.getMessage());
                messageException.setTrMessagesXml(emsgException.getTrMessagesXml());
                return new EndUserMessageException_Exception(e.getMessage(), messageException);
            }
        }
        else if (clsName.endsWith(strings[14])) {
            final DummyException dummyException = new DummyException();
            dummyException.setMessage(e.getMessage());
            return new DummyException_Exception(e.getMessage(), dummyException);
        }


        // other exceptions pass through unchanged
        return e;
    }

    /**
     * Get scanserver method matching scan com.miriria.scanserver.clientapi method
     *
     * @param scanMethod com.miriria.scanserver.clientapi method
     * @return scanserver method matching scan com.miriria.scanserver.clientapi method
     */
    private Method getServerMethod(Method scanMethod) {
        // Locking the cache lets concurrent proxy calls share lookups without corrupting the
        // HashMap.
        synchronized (methodMap) {
            Method serverMethod = methodMap.get(scanMethod);
            if (serverMethod != null) {
                return serverMethod;
            }

            // find equivalent method from server by looking for operationName attribute
            String name = scanMethod.getName();

            // A non-empty operationName takes precedence over the Java method name, so an
            // interface method can map to a differently named server method.
            final WebMethod webMethod = scanMethod.getAnnotation(WebMethod.class);
            if (webMethod != null) {
                final String operationName = webMethod.operationName();
                if (operationName != null && !operationName.isEmpty()) {
                    name = operationName;
                }
            }
            serverMethod = srvMethods.get(name);
            if (serverMethod == null) {
                // A failed lookup is not cached, so every later call to that method repeats the
                // lookup and throws again.
                throw new RuntimeException(strings[11] + name);
            }
            methodMap.put(scanMethod, serverMethod);
            return serverMethod;
        }
    }

    /**
     * An 18-slot table of message and format strings, indexed directly by invoke, convert,
     * convertException and getServerMethod.
     */
    private final static String[] strings;
    // decodes the message strings
    static {
        String[] decoded = new String[18];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // partLength is a char whose numeric code gives the length of the first part. Each later
        // part's length is read from the character that precedes it.
        char partLength = '5';
        int pos = -1;
        outer:
        while (true) {
            // The first pass uses this key. When the first encoded string runs out, the second
            // pass switches to the key set at the bottom of the loop.
            int key = 85;
            pos++;
            String part = encoded.substring(pos, pos + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    // The mask cycles with the character's position modulo 7, and each character
                    // is XORed with key ^ mask.
                    switch (k % 7) {
                        case 0:
                            mask = 253;
                            break;
                        case 1:
                            mask = 152;
                            break;
                        case 2:
                            mask = 143;
                            break;
                        case 3:
                            mask = 37;
                            break;
                        case 4:
                            mask = 151;
                            break;
                        case 5:
                            mask = 150;
                            break;
                        default:
                            mask = 245;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                // Stage -1 decodes parts of the first encoded string, and stage 0 decodes parts of
                // the second. Both store into decoded in sequence through count.
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += partLength) < encodedLength) {
                            partLength = encoded.charAt(pos);
                            break;
                        }
                        // The table is published only after the last part of the second string is
                        // stored.
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += partLength) < encodedLength) {
                            partLength = encoded.charAt(pos);
                            continue outer;
                        }
                        // When the first string is exhausted, the loop resets position and length
                        // to start reading the second encoded string.
                        encoded = "";
                        encodedLength = encoded.length();
                        partLength = '+';
                        pos = -1;
                        break;
                }
                key = 73;
                // pos points at a length character at this point, so advancing by one starts the
                // substring at the part's first content character.
                pos++;
                part = encoded.substring(pos, pos + partLength);
                stage = 0;
            }
        }
    }
}
