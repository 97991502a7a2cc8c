package scanserver.clientapi;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of REST resources under one path prefix (an API version), registered with
 * {@link RestServlet#addRestApi(RestApi)}. A resource's methods carry {@code javax.ws.rs} {@code @Path} and
 * HTTP method annotations and take the call's {@link RestCallContext}.
 */
public class RestApi {

    private final String name;
    private final Map<Class<?>, Object> resources = new LinkedHashMap<>();

    protected RestApi(String name) {
        this.name = name;
    }

    /** The path prefix of the API, empty for none. */
    public String getName() {
        return name;
    }

    /** Adds a resource class; its instance is made with its no-argument constructor. */
    protected void addResourceClass(Class<?> resourceClass) {
        addResourceClass(resourceClass, null);
    }

    /** Adds a resource class served by the given instance. */
    protected void addResourceClass(Class<?> resourceClass, Object instance) {
        resources.put(resourceClass, instance);
    }

    Map<Class<?>, Object> getResources() {
        return Collections.unmodifiableMap(resources);
    }
}
