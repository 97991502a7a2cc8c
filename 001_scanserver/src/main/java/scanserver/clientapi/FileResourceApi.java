/*
 * Serves FileResource from a RestApi with an empty name, outside any version.
 */
package scanserver.clientapi;

import scanserver.restapi.FileResource;

public class FileResourceApi extends RestApi {

    public FileResourceApi() {
        super("");
        addResourceClass(FileResource.class);
    }
}
