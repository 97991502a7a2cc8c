package scanserver.standalone;

import scanserver.clientapi.ScanClientApi;

/**
 * The scan server's service in this JVM, for a client that runs the server in process
 * (scanclient.standalone.ScanClientApiWrapper).
 */
public class ServerWrapper {

    /** The server's ScanClientApi, once its web app has created it (waits until then). */
    public static Object getService() {
        return ScanClientApi.getInstance(true);
    }
}
