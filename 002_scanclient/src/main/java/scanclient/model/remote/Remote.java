package scanclient.model.remote;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import com.miriria.scanserver.clientapi.ScanClientApi;
import com.miriria.scanserver.clientapi.ScanClientApiService;

import scanclient.comm.BatchInfo;
import scanclient.model.notification.AnnouncementResponse;
import scanclient.util.ObjUtils;

import daltetec.licensing.NamedLicenseEntry;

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

    @SuppressWarnings("unchecked")
    private static <T> T fromXml(String xml)
    {
        return xml == null ? null : (T) ObjUtils.objFromXml(xml);
    }

    /** Sends the user's answers to announcements. */
    public void announcementResponse(List<AnnouncementResponse> responses) throws Exception
    {
        port.announcementResponse(ObjUtils.objToXml(responses));
    }

    /** The devices barred from named licences. */
    public List<NamedLicenseEntry> getBannedNamedLicensingNames() throws Exception
    {
        return fromXml(port.getBannedNamedLicensingNames());
    }

    /** Lifts the bar on the named devices and returns the devices still barred. */
    public List<NamedLicenseEntry> removeNamesFromBanned(List<String> machineNames) throws Exception
    {
        return fromXml(port.removeNamesFromBanned(machineNames));
    }

    public void removeAllNamesFromBanned() throws Exception
    {
        port.removeAllNamesFromBanned();
    }

    /** The named licences in use. */
    public List<?> getAllocatedNamedLicenses() throws Exception
    {
        return fromXml(port.getAllocatedNamedLicenses());
    }

    /** The sessions of the users logged on. */
    public List<?> getAllUserSessionInfos() throws Exception
    {
        return fromXml(port.getAllUserSessionInfos());
    }

    /** The state of the volume licences' buckets. */
    public List<?> getVolumeBucketInfos() throws Exception
    {
        return fromXml(port.getVolumeBucketInfos());
    }

    /** Whether the folder exists on the server's machine and the server may write in it. */
    public boolean dirExistsAndIsWritable(String path) throws Exception
    {
        return port.dirExistsAndIsWritable(path);
    }

    public void deleteUploadedTemporaryFile(String tempFileName) throws Exception
    {
        port.deleteUploadedTemporaryFile(tempFileName);
    }

    /** The details of the batch of the given id, or null for no such batch. */
    public BatchInfo getBatchDetailedInfo(long batchId) throws Exception
    {
        return fromXml(port.getBatchDetailedInfo(batchId));
    }
}
