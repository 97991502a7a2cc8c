package scanclient.model.remote;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.util.ByteArrayDataSource;
import javax.security.auth.Subject;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import org.apache.log4j.Logger;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;

import com.miriria.scanserver.clientapi.ScanClientApi;
import com.miriria.scanserver.clientapi.ScanClientApiService;
import com.miriria.scanserver.clientapi.ScanServerException_Exception;

import scanclient.AppConfig;
import scanclient.comm.BatchInfo;
import scanclient.model.Batch;
import scanclient.model.DataSourceDef;
import scanclient.model.EntityEditRequest;
import scanclient.model.EntityEditResponse;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.model.WNode;
import scanclient.model.auth.User;
import scanclient.model.index.FeatureZone;
import scanclient.model.index.FieldType;
import scanclient.model.meta.ObjectScanner;
import scanclient.model.meta.UniqueUuidEntities;
import scanclient.model.notification.UserNotification;
import scanclient.model.notification.AnnouncementResponse;
import scanclient.util.FileUtils;
import scanclient.util.ObjUtils;

import daltetec.graphics.MatWrapper;
import daltetec.licensing.NamedLicenseEntry;
import daltetec.model.cognition.Match;
import daltetec.model.release.IServerValidator;
import daltetec.model.workflow.ProcessImpl;
import daltetec.util.DbUtils;
import daltetec.util.ImagesServletNames;
import scanclient.util.Holder;

/**
 * The client's connection to the scan server: the calls of the server's SOAP interface
 * (ScanClientApi at /server/ScanClientApi), with the client's objects passed as their XML form.
 */
public class Remote
{
    private static final QName SERVICE_NAME = new QName("http://miriria.com/scanserver/clientapi", "ScanClientApiService");

    private static final Logger LOG = Logger.getLogger(Remote.class);

    private final ScanClientApi port;
    private final String baseUrl;
    private HeartBeatThread heartBeat;

    private Remote(ScanClientApi port, String baseUrl)
    {
        this.port = port;
        this.baseUrl = baseUrl;
    }

    /**
     * Prepares the connections to the server: one cookie store for the SOAP calls and the
     * HTTP uploads, so that both run in the session of the login.
     */
    public static void preInit()
    {
        if (CookieHandler.getDefault() == null)
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    /** The server's base URL, without a trailing slash. */
    public String getBaseUrl()
    {
        return baseUrl;
    }

    /** The address of the server's service, as the About dialog shows it. */
    public String getServiceURL()
    {
        return baseUrl;
    }

    /** The server's version. */
    public String getGlobalVersion()
    {
        return port.getGlobalVersion();
    }

    /** A connection to the server at the given base URL (e.g. http://host:8080). */
    public static Remote newInstance(String serverUrl)
    {
        String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        try {
            URL wsdl = new URL(base + "/server/ScanClientApi?wsdl");
            ScanClientApi port = new ScanClientApiService(wsdl, SERVICE_NAME).getScanClientApiPort();
            ((BindingProvider) port).getRequestContext().put(BindingProvider.SESSION_MAINTAIN_PROPERTY, Boolean.TRUE);
            return new Remote(port, base);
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
    public List<NamedLicenseEntry> getBannedNamedLicensingNames() throws ScanServerException_Exception
    {
        return fromXml(port.getBannedNamedLicensingNames());
    }

    /** Lifts the bar on the named devices and returns the devices still barred. */
    public List<NamedLicenseEntry> removeNamesFromBanned(List<String> machineNames) throws ScanServerException_Exception
    {
        return fromXml(port.removeNamesFromBanned(machineNames));
    }

    public void removeAllNamesFromBanned() throws ScanServerException_Exception
    {
        port.removeAllNamesFromBanned();
    }

    /** The named licences in use. */
    public List<?> getAllocatedNamedLicenses() throws ScanServerException_Exception
    {
        return fromXml(port.getAllocatedNamedLicenses());
    }

    /** Frees the named licences of the devices, bars them too when ban is set, and returns the licences still in use. */
    public List<NamedLicenseEntry> deallocateNamedLicenses(List<String> names, boolean ban) throws ScanServerException_Exception
    {
        return fromXml(port.deallocateNamedLicenses(names, ban));
    }

    /** Frees all named licences, barring their devices too when ban is set. */
    public void deallocateAllNamedLicenses(boolean ban) throws ScanServerException_Exception
    {
        port.deallocateAllNamedLicenses(ban);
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

    // ----- session -----

    /** Logs in with the user's name and password. */
    public User login(String userName, String password) throws Exception
    {
        return login(userName, password, false, null, false);
    }

    /**
     * Logs in, with the subject of a system login when one is given, else with name and password
     * (the password already encrypted when asHash); the logged user becomes the client's user.
     */
    public User login(String userName, String password, boolean asHash, Subject subject, boolean unlicensed) throws Exception
    {
        String version = ScanClientApi.class.getPackage().getImplementationVersion();
        String host = java.net.InetAddress.getLocalHost().getHostName();
        String language = java.util.Locale.getDefault().getLanguage();
        if (subject != null) {
            Principal principal = subject.getPrincipals().iterator().next();
            port.loginWithSubject(principal.getName(), null, version, host, language, unlicensed);
        } else if (asHash) {
            port.loginWithEncryptedCredentials(userName, password, null, version, host, language, unlicensed);
        } else {
            port.loginWithCredentials(userName, password, null, version, host, language, unlicensed);
        }
        User user = fromXml(port.getLoggedUser());
        AppConfig.setUser(user);
        AppConfig.setServerConnection(this);
        AppConfig.setConnected(true);
        return user;
    }

    /** Starts the session's heartbeat, which keeps the session alive and fetches the user's notifications. */
    public synchronized void start()
    {
        if (heartBeat != null)
            return;
        heartBeat = new HeartBeatThread(this::heartBeat, events -> {
            for (UserNotification n : events)
                LOG.info(n);
        });
        heartBeat.start();
    }

    private List<UserNotification> heartBeat()
    {
        try {
            List<UserNotification> events = fromXml(port.clientHeartBeat());
            AppConfig.setConnected(true);
            return events == null ? new ArrayList<>() : events;
        } catch (Exception ex) {
            AppConfig.setConnected(false);
            throw new RuntimeException(ex);
        }
    }

    // ----- editing of setup entities -----

    /** Registers the edits; returns, for each entity that others are editing, who they are. */
    public List<EntityEditResponse> requestEntityEdit(List<EntityEditRequest> requests) throws Exception
    {
        return fromXml(port.requestEntityEdit(ObjUtils.objToXml(requests)));
    }

    /** Ends the edits. */
    public void endEntityEdit(List<EntityEditRequest> requests) throws Exception
    {
        port.endEntityEdit(ObjUtils.objToXml(requests));
    }

    // ----- jobs and batches -----

    /** Creates the batch on the server. */
    public void newBatch(Batch batch) throws Exception
    {
        port.newBatch(ObjUtils.objToXml(batch));
    }

    /** Tells the server to drop the batches of these UUIDs that it does not know of. */
    public void deleteUknownBatchUUIDs(List<String> uuids) throws Exception
    {
        port.deleteUknownBatchUUIDs(uuids);
    }

    @SuppressWarnings("unchecked")
    public Collection<Map<String, ?>> saveJob(Job job) throws Exception
    {
        return (Collection<Map<String, ?>>) fromXml(port.saveJob(ObjUtils.objToXml(job)));
    }

    @SuppressWarnings("unchecked")
    public Collection<Map<String, ?>> renameJob(Job job, String newName) throws Exception
    {
        return (Collection<Map<String, ?>>) fromXml(port.renameJob(job.getId(), job.getVersion(), newName));
    }

    /** Saves the field type; the column index is that of the deleted user-defined column, or -1. */
    @SuppressWarnings("unchecked")
    public Collection<Map<String, ?>> saveFieldType(FieldType fieldType, int deletedColIdx) throws Exception
    {
        return (Collection<Map<String, ?>>) fromXml(port.saveFieldType(ObjUtils.objToXml(fieldType), deletedColIdx));
    }

    public void deleteScanProfile(ScanProfile profile) throws Exception
    {
        port.deleteScanProfile(ObjUtils.objToXml(profile));
    }

    /**
     * Moves the nodes of the batch into a new batch; the steps and branches are those of the
     * current and the new batch. Returns the two batches' processes.
     */
    public ProcessImpl[] splitBatch(Batch batch, List<WNode> nodesMoving, String curStep, String curBranch,
            String newStep, String newBranch, boolean nextNew, boolean nextCur, boolean curSuspend,
            boolean newSuspend, String splitUuid) throws Exception
    {
        List<Long> ids = new ArrayList<>();
        for (WNode n : nodesMoving)
            ids.add(n.getId());
        return fromXml(port.splitBatch(batch.getId(), batch.getUuid(), ids, curStep, curBranch, newStep, newBranch,
                nextNew, nextCur, curSuspend, newSuspend, splitUuid));
    }

    /** Changes the batch's name, description, notes and status; false when the server refused. */
    public boolean updateBatchDetailedInfo(BatchInfo batch, String name, String description, String notes,
            String status) throws Exception
    {
        return port.updateBatchDetailedInfo(batch.uuid, name, description, notes, status);
    }

    /** Moves the batches to the step, state, priority and note given; returns the ids of the batches the server changed. */
    public List<Long> updateBatches(Set<BatchInfo> batches, String stepName, String branchName, int priority,
            String note) throws Exception
    {
        List<String> uuids = new ArrayList<>();
        for (BatchInfo b : batches)
            uuids.add(b.uuid);
        return port.updateBatches(uuids, stepName, branchName, priority, note);
    }

    /**
     * The steps that all the batches may be moved to (name to display name), and whether
     * their workflows differ.
     */
    @SuppressWarnings("unchecked")
    public void getAllowedStepsForProcesses(Set<BatchInfo> batches, Holder<Map<String, String>> stepsOut,
            Holder<Boolean> workflowsDiffer) throws Exception
    {
        Object[] result = fromXml(port.getAllowedStepsForProcesses(ObjUtils.objToXml(new ArrayList<>(batches))));
        stepsOut.set((Map<String, String>) result[0]);
        workflowsDiffer.set((Boolean) result[1]);
    }

    // ----- files -----

    /** Uploads the images of the sample pages of the document class of the given id. */
    public void uploadSamplePages(long documentClassId, List<File> imageFiles, BatchUploadProgress.Callback callback)
            throws Exception
    {
        BatchUploadProgress.Callback cb = new BatchUploadProgress.SafeWrap(callback);
        cb.start();
        for (int i = 0; i < imageFiles.size(); i++) {
            File f = imageFiles.get(i);
            cb.doImage(i, imageFiles.size());
            port.uploadSamplePage(documentClassId, null, f.getName(), new DataHandler(new FileDataSource(f)));
        }
        cb.finish();
    }

    /** Downloads the sample page into the folder. */
    public void downloadSamplePage(String fileName, File dir) throws Exception
    {
        DataHandler dh = port.getSamplePage(fileName);
        try (InputStream in = dh.getInputStream()) {
            Files.copy(in, new File(dir, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Uploads a file for the session's use on the server and returns its name there. */
    public String uploadTemporaryFile(File file) throws IOException
    {
        return uploadTemporaryFile(file, false);
    }

    /** Uploads a file for the session's use on the server and returns its name there; debug files are kept by the server. */
    public String uploadTemporaryFile(File file, boolean debug) throws IOException
    {
        return post(ImagesServletNames.SERVLET_PATH + ImagesServletNames.OP_UPLOAD_TEMP_FILE + "?"
                + ImagesServletNames.PARAM_FILE_NAME + "=" + URLEncoder.encode(file.getName(), "UTF-8")
                + (debug ? "&debug=true" : ""), file);
    }

    /** Uploads the files into the server's file resources, under their names. */
    public void uploadFileResources(List<File> files, BatchUploadProgress.Callback callback) throws IOException
    {
        BatchUploadProgress.Callback cb = new BatchUploadProgress.SafeWrap(callback);
        cb.start();
        for (int i = 0; i < files.size(); i++) {
            cb.doImage(i, files.size());
            post(ImagesServletNames.FILE_RESOURCE_PATH + "?" + ImagesServletNames.PARAM_FILE_NAME + "="
                    + URLEncoder.encode(files.get(i).getName(), "UTF-8"), files.get(i));
        }
        cb.finish();
    }

    /**
     * Releases the batch to the server: its page files go up through the image upload in a data
     * transaction of its job, which the XML of the batch's job then commits. A failed step rolls the
     * transaction back.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void uploadBatch(Batch batch) throws Exception
    {
        ProcessImpl process = fromXml(port.startDataTransaction(batch.getJobId(), batch.getUuid(), 0, null));
        try {
            for (Page page : batch.getPages()) {
                File file = new File(page.getFullPath());
                post(ImagesServletNames.SERVLET_PATH + ImagesServletNames.OP_UPLOAD_IMAGE + "?"
                        + ImagesServletNames.PARAM_PROC_ID + "=" + process.getId()
                        + "&" + ImagesServletNames.PARAM_DTXN_ID + "=" + process.getTrxId()
                        + "&" + ImagesServletNames.PARAM_BATCH_ID + "=" + batch.getId()
                        + "&" + ImagesServletNames.PARAM_FILE_NAME + "=" + URLEncoder.encode(page.getFileName(), "UTF-8")
                        + "&" + ImagesServletNames.PARAM_MD5_HASH + "=" + FileUtils.calculateOrReadMd5FileHash(file), file);
            }
            // the server reads the batch's job and answers the states of its new entities and the process
            ObjectScanner scanner = new ObjectScanner(batch.getJob(), UniqueUuidEntities.picker());
            scanner.scan();
            Object[] finishVec = fromXml(port.uploadBatch(ObjUtils.objToXml(batch.getJob()), process.getId(), process.getTrxId(), false, batch.getName(), false));
            scanner.setStateOnPickedObjects(UniqueUuidEntities.setter((Collection) finishVec[0]));
        } catch (Exception ex) {
            port.abortBatchUpload(ObjUtils.objToXml(process));
            throw ex;
        }
    }

    private String post(String path, File file) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/server" + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setFixedLengthStreamingMode(file.length());
        try (OutputStream out = conn.getOutputStream()) {
            Files.copy(file.toPath(), out);
        }
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_NO_CONTENT) {
            String message = conn.getResponseMessage();
            conn.disconnect();
            throw new IOException("Upload of " + file.getName() + " failed: " + code + " " + message);
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    // ----- server settings, validators and calls -----

    /** The server's settings: [0] the parameters of the first level, [1] those of the second. */
    public List<Object>[] getServerProperties() throws Exception
    {
        return fromXml(port.getServerConfiguration());
    }

    public void saveServerProperties(List<?> parameters) throws Exception
    {
        port.saveServerConfiguration(ObjUtils.objToXml(parameters));
    }

    /** A validator that runs the server's validator class on the server. */
    public IServerValidator getServerValidator(String className)
    {
        return arg -> {
            try {
                return fromXml(port.serverValidate(className, ObjUtils.objToXml(arg)));
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        };
    }

    /** Runs the method of the server's RPC executor and returns its result. */
    public Object executeServerRpcSync(String serviceName, String method, Serializable... params) throws Exception
    {
        return fromXml(port.executeSyncRpc(serviceName, method, ObjUtils.objToXml(params)));
    }

    // ----- the databases of the data sources -----

    public void testJdbcConnectionPool(DataSourceDef ds) throws Exception
    {
        port.testJdbcConnectionPool(ds.getId());
    }

    public List<DbUtils.TableDef> getTables(DataSourceDef ds) throws Exception
    {
        return fromSer(port.getTables(ds.getId()));
    }

    public List<DbUtils.TableDef> getProcedures(DataSourceDef ds) throws Exception
    {
        return fromSer(port.getProcedures(ds.getId()));
    }

    public List<DbUtils.ColumnDef> getColumns(DataSourceDef ds, String catalog, String schema, String table) throws Exception
    {
        return fromXml(port.getColumns(ds.getId(), catalog, schema, table));
    }

    public List<DbUtils.ColumnDef> getProcedureArguments(DataSourceDef ds, String catalog, String schema, String procedure)
            throws Exception
    {
        return fromXml(port.getProcedureArguments(ds.getId(), catalog, schema, procedure));
    }

    /** The schemas, each as {catalog, schema}. */
    public List<String[]> getSchemas(DataSourceDef ds) throws Exception
    {
        return fromXml(port.getSchemas(ds.getId()));
    }

    public List<String> getTablesForSchema(DataSourceDef ds, String catalog, String schema) throws Exception
    {
        return port.getTablesForSchema(ds.getId(), catalog, schema);
    }

    public String getFullyQualifiedTableName(DataSourceDef ds, String catalog, String schema, String table) throws Exception
    {
        return port.getFullyQualifiedTableName(ds.getId(), catalog, schema, table);
    }

    public DbUtils.TableDef getTableDefFromQualifiedTableName(DataSourceDef ds, String qualifiedName) throws Exception
    {
        return fromXml(port.getTableDefFromQualifiedTableName(ds.getId(), qualifiedName));
    }

    public List<String> getQueryColumnLabels(DataSourceDef ds, String query) throws Exception
    {
        return port.getQueryColumnLabels(ds.getId(), query);
    }

    /** Runs the query with the parameters (name to value and to SQL type); the first row holds the column labels. */
    @SuppressWarnings("rawtypes")
    public List<List> executeQueries(DataSourceDef ds, String query, Map<String, ?> params, Map<String, Integer> types)
            throws Exception
    {
        return DbUtils.decodeStrings(port.executeQueries(ds.getId(), query, ObjUtils.objToXml(params),
                ObjUtils.objToXml(types)));
    }

    /** Runs the query of the given name of the data source of the given name. */
    @SuppressWarnings("rawtypes")
    public List<List> executeQueriesByName(String dataSourceName, String queryName, Map<String, ?> params,
            Map<String, Integer> types) throws Exception
    {
        return DbUtils.decodeStrings(port.executeQueriesByName(dataSourceName, queryName, ObjUtils.objToXml(params),
                ObjUtils.objToXml(types)));
    }

    // ----- recognition -----

    /** Locates the feature zone in the image on the server. */
    public Optional<Match> locateZoneInImage(MatWrapper image, FeatureZone zone)
    {
        MatOfByte png = new MatOfByte();
        try {
            Imgcodecs.imencode(".png", image.mat(), png);
            Optional<Match> found = fromXml(port.locateZoneInImage(ObjUtils.objToXml(zone),
                    new DataHandler(new ByteArrayDataSource(png.toArray(), "application/octet-stream"))));
            return found == null ? Optional.empty() : found;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            png.release();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T fromSer(String ser) throws IOException, ClassNotFoundException
    {
        if (ser == null)
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(ser)))) {
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    "java.lang.*;java.util.*;daltetec.util.DbUtils$*;!*"));
            return (T) in.readObject();
        }
    }
}
