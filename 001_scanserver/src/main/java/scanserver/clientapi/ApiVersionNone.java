/*
 * Registers ApiVersionsResource under a RestApi with an empty name, outside any version.
 */
package scanserver.clientapi;

import scanserver.restapi.ApiVersionsResource;

public class ApiVersionNone extends RestApi {

    public ApiVersionNone() {
        super("");
        addResourceClass(ApiVersionsResource.class);
    }
}
