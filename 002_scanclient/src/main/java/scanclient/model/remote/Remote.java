package scanclient.model.remote;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import com.miriria.scanserver.clientapi.ScanClientApi;
import com.miriria.scanserver.clientapi.ScanClientApiService;

import scanclient.util.ObjUtils;

/**
 * The client's connection to the scan server: the calls of the server's SOAP interface
 * (ScanClientApi at /server/ScanClientApi), with the client's objects passed as their XML form.
 */
public class Remote
{
    private static final QName SERVICE_NAME = new QName("http://miriria.com/scanserver/clientapi", "ScanClientApiService");

    private final ScanClientApi port;

    private Remote(ScanClientApi port)
    {
        this.port = port;
    }

    /** A connection to the server at the given base URL (e.g. http://host:8080). */
    public static Remote newInstance(String serverUrl)
    {
        String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        try {
            URL wsdl = new URL(base + "/server/ScanClientApi?wsdl");
            return new Remote(new ScanClientApiService(wsdl, SERVICE_NAME).getScanClientApiPort());
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException("Bad server address: " + serverUrl, ex);
        }
    }

    /**
     * Saves (merges) the entities on the server and returns the saved objects' state, one map
     * per object, as the server sends it back.
     */
    @SuppressWarnings("unchecked")
    public Collection<Map<String, ?>> saveList(List<?> list) throws Exception
    {
        return (Collection<Map<String, ?>>) ObjUtils.objFromXml(port.saveEntities(ObjUtils.objToXml(list)));
    }
}
