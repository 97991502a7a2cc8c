package scanserver.importd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.MTOMFeature;

import org.apache.log4j.Logger;

import scanclient.clientcomp.ClientComponentInfo;
import scanclient.comm.JobInfo;
import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.auth.User;
import scanclient.model.meta.ObjectScanner;
import scanclient.model.meta.UniqueUuidEntities;
import scanclient.model.notification.UserNotification;
import scanclient.util.ObjUtils;

import daltetec.licensing.License;
import daltetec.model.workflow.ProcessImpl;
import daltetec.util.ImagesServletNames;

import scanserver.importd.clientapi.ScanClientApi;
import scanserver.importd.clientapi.ScanClientApiService;
import scanserver.importd.clientapi.ScanServerException_Exception;
import scanserver.importd.clientapi.UserSessionException_Exception;

/**
 * The daemon's link to the scan server: one SOAP port of {@link ScanClientApi} at
 * <code>serverUrl + "/ScanClientApi"</code>, whose HTTP session is kept across calls, and the
 * server's image upload at <code>serverUrl + "/images/UploadImage"</code>. Objects travel as
 * the XML of {@link ObjUtils}.
 */
public class ServerConnector {
    private static final Logger LOG = Logger.getLogger(ServerConnector.class);
    private static final String NAMESPACE = "http://miriria.com/scanserver/clientapi";
    private static final String SESSION_COOKIE = "JSESSIONID";

    private final ClientComponentInfo compInfo;
    private final String serverUrl;
    private final String username;
    private final String password;
    private final ScanClientApi api;
    private String sessionId;
    private String globalScript;

    public ServerConnector(ClientComponentInfo compInfo, String serverUrl, String username, String password) {
        this.compInfo = compInfo;
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        this.username = username;
        this.password = password;
        // The port is built from the contract shipped beside the client classes, not from the
        // server's, so the daemon starts while the server is down and logs in once it is up.
        ScanClientApiService service = new ScanClientApiService(ScanClientApi.class.getResource("ScanClientApi.wsdl"),
            new QName(NAMESPACE, "ScanClientApiService"));
        this.api = service.getScanClientApiPort(new MTOMFeature(10000));
        Map<String, Object> context = ((BindingProvider) api).getRequestContext();
        context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, this.serverUrl + "/ScanClientApi");
        context.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, Boolean.TRUE);
    }


    /**
     * Logs in as this daemon instance: the user name, and the component information carrying
     * the (encrypted) password. Returns the logged-in user.
     */
    public synchronized User loginClientComponent() throws ScanServerException_Exception {
        compInfo.setPassword(password);
        User user = (User) ObjUtils.objFromXml(api.loginClientComponent(username, ObjUtils.objToXml(compInfo)));
        sessionId = api.getSessionId();
        return user;
    }

    public synchronized void logoutClientComponent() throws ScanServerException_Exception {
        api.logout();
        sessionId = null;
    }

    @SuppressWarnings("unchecked")
    public List<UserNotification> sendHeartbeat() throws ScanServerException_Exception, UserSessionException_Exception {
        String xml = api.clientHeartBeat();
        if (xml == null || xml.isEmpty())
            return Collections.emptyList();
        return (List<UserNotification>) ObjUtils.objFromXml(xml);
    }

    /**
     * The server's settings for import daemons, as properties text.
     */
    public Properties getImportdProperties() throws ScanServerException_Exception, IOException {
        Properties props = new Properties();
        String text = api.getServerConfiguration();
        if (text != null)
            props.load(new StringReader(text));
        return props;
    }

    public synchronized String getGlobalScript() throws ScanServerException_Exception {
        if (globalScript == null)
            globalScript = api.getGlobalClientConfiguration();
        return globalScript;
    }

    public synchronized void clearGlobalScript() {
        globalScript = null;
    }

    public Job loadJobByInstanceId(long jobInstanceId) throws ScanServerException_Exception {
        String xml = api.loadJob(jobInstanceId);
        return xml == null || xml.isEmpty() ? null : (Job) ObjUtils.objFromXml(xml);
    }

    public Job loadJobByName(String jobName) throws ScanServerException_Exception {
        for (JobInfo info : getPublishedJobsInfo()) {
            if (info.getName().equals(jobName))
                return loadJobByInstanceId(info.getInstanceId());
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public List<JobInfo> getPublishedJobsInfo() throws ScanServerException_Exception {
        String xml = api.getJobInfos(0);
        List<JobInfo> published = new ArrayList<JobInfo>();
        if (xml != null && !xml.isEmpty()) {
            for (JobInfo info : (List<JobInfo>) ObjUtils.objFromXml(xml)) {
                if (info.isPublished())
                    published.add(info);
            }
        }
        return published;
    }

    public ProcessImpl startDataTransaction(long jobInstanceId) throws ScanServerException_Exception {
        return (ProcessImpl) ObjUtils.objFromXml(api.startDataTransaction(jobInstanceId, compInfo.getUuid(), 0, null));
    }

    /**
     * Posts the image to the server's image upload within the transaction of the given process.
     */
    public void uploadImage(ProcessImpl proc, InputStream imageData, int byteCount, String filename) throws IOException {
        URL url = new URL(serverUrl + ImagesServletNames.SERVLET_PATH + ImagesServletNames.OP_UPLOAD_IMAGE
            + "?" + ImagesServletNames.PARAM_PROC_ID + "=" + proc.getId()
            + "&" + ImagesServletNames.PARAM_DTXN_ID + "=" + proc.getTrxId()
            + "&" + ImagesServletNames.PARAM_FILE_NAME + "=" + URLEncoder.encode(filename, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Cookie", SESSION_COOKIE + "=" + sessionId);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(byteCount);
            try (OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                int left = byteCount, n;
                while (left > 0 && (n = imageData.read(buf, 0, Math.min(buf.length, left))) > 0) {
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("Image upload of " + filename + " failed: " + code + " " + conn.getResponseMessage());
            LOG.debug("Uploaded image " + filename);
        }
        finally {
            conn.disconnect();
        }
    }

    /**
     * Saves the batch and commits the transaction of the given process: the server reads the
     * batch's job and answers the states of its new entities, which give the batch its id, and the
     * process. Returns the batch id.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public long uploadBatch(Batch batch, ProcessImpl proc, boolean lockInstead) throws ScanServerException_Exception {
        ObjectScanner scanner = new ObjectScanner(batch.getJob(), UniqueUuidEntities.picker());
        scanner.scan();
        Object[] finishVec = (Object[]) ObjUtils.objFromXml(api.uploadBatch(ObjUtils.objToXml(batch.getJob()), proc.getId(),
            proc.getTrxId(), false, batch.getName(), lockInstead));
        scanner.setStateOnPickedObjects(UniqueUuidEntities.setter((Collection) finishVec[0]));
        return batch.getId();
    }

    /**
     * Rolls back the transaction of the given process; answers the process, or null when it went
     * with its new batch.
     */
    public ProcessImpl rollbackDataTransaction(ProcessImpl proc) throws ScanServerException_Exception {
        return (ProcessImpl) ObjUtils.objFromXml(api.abortBatchUpload(ObjUtils.objToXml(proc)));
    }

    /**
     * Runs a named query of the server's data source; each row comes back as one list.
     */
    @SuppressWarnings("rawtypes")
    public List<List> executeQueriesByName(String dsName, String query, Map<String, ?> params, Map<String, Integer> types) throws ScanServerException_Exception {
        List<List> rows = new ArrayList<List>();
        for (String row : api.executeQueriesByName(dsName, query, ObjUtils.objToXml(params), ObjUtils.objToXml(types)))
            rows.add((List) ObjUtils.objFromXml(row));
        return rows;
    }

    public License getLicense() {
        try {
            String xml = api.getLicense();
            return xml == null || xml.isEmpty() ? null : (License) ObjUtils.objFromXml(xml);
        }
        catch (Exception ex) {
            LOG.error("Failed to get the license", ex);
            return null;
        }
    }
}
