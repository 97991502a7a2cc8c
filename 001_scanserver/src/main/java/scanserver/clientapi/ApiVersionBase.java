/*
 * Base for versioned REST APIs: the constructor names the RestApi after the version, keeps version
 * and schema version, registers a RootResource for rootPath, and adds the instance to a shared
 * static list.
 */
package scanserver.clientapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import scanserver.restapi.RootResource;

public abstract class ApiVersionBase extends RestApi {

    private static final List<ApiVersionBase> apiVersions = new ArrayList<>();

    private final String apiVersion;
    private final String schemaVersion;

    public final String getApiVersion() {
        return apiVersion;
    }

    public final String getSchemaVersion() {
        return schemaVersion;
    }

    protected ApiVersionBase(String apiVersion, String schemaVersion, String rootPath) {
        super("" + apiVersion);
        this.apiVersion = apiVersion;
        this.schemaVersion = schemaVersion;
        addResourceClass(RootResource.class, new RootResource(rootPath));
        // Every construction appends, so building one version twice lists it twice, and nothing
        // here removes entries.
        apiVersions.add(this);
    }

    /**
     * Returns a read-only view of the live list, so later registrations still show through it.
     */
    public static List<ApiVersionBase> getApiVersions() {
        return Collections.unmodifiableList(apiVersions);
    }
}
