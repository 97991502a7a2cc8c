package scanserver.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.MessageContext;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

/** Finds the plug-ins on the class path (the classes that implement an interface) and sets the headers of SOAP calls. */
public final class HelperScanner {

    private HelperScanner() {
    }

    /** The concrete classes on the class path that implement or extend the given type. */
    @SuppressWarnings("rawtypes")
    public static List<Class> findClasses(Class<?> type) {
        List<Class> classes = new ArrayList<>();
        try (ScanResult scan = new ClassGraph().enableClassInfo().scan()) {
            for (ClassInfo info : type.isInterface() ? scan.getClassesImplementing(type.getName()) : scan.getSubclasses(type.getName()))
                if (!info.isAbstract() && !info.isInterface())
                    classes.add(info.loadClass());
        }
        return classes;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<Class<?>> findImplementations(Class<?> type) {
        return (List) findClasses(type);
    }

    /** Sets an HTTP header of the calls made through the SOAP port. */
    @SuppressWarnings("unchecked")
    public static void setHeaderValues(BindingProvider port, String name, List<String> values) {
        Map<String, Object> context = port.getRequestContext();
        Map<String, List<String>> headers = (Map<String, List<String>>) context.get(MessageContext.HTTP_REQUEST_HEADERS);
        if (headers == null) {
            headers = new HashMap<>();
            context.put(MessageContext.HTTP_REQUEST_HEADERS, headers);
        }
        headers.put(name, values);
    }
}
