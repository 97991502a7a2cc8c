/*
 * Accepts skill invocation events over an embedded Tomcat HTTP server, stores each as a PENDING
 * row through Hibernate, and drives two worker threads: a fetcher that downloads the referenced
 * file and a batcher that turns each downloaded file into an import batch. start() must run before
 * anything else: it loads importd.properties, initializes the database, starts the batcher, then
 * the fetcher, then the server, and stop() stops the server, the threads and finally the database.
 * An event flows from doPost to addNewSkillToDb, which wakes the fetcher; its download listener
 * wakes the batcher, whose callback runs createNewBatch and then postProcess, or handleFailure on
 * any error. A row's status moves from PENDING to DONE, RETRYING or FAILED, and the retry count is
 * kept both in the row and in the retryRecs map.
 */
package scanserver.importd.sources;

import com.miriria.importd.box.BoxMetadataUtils;
import com.miriria.importd.box.skill.BoxFileFetcher;
import com.miriria.importd.box.skill.BoxSkillBatcher;
import com.miriria.importd.box.skill.db.BoxSkillDAO;
import com.miriria.importd.box.skill.db.HibernateUtil;
import com.miriria.importd.sources.DocumentSource;
import com.miriria.importd.sources.DocumentSourceConfiguration;
import com.miriria.importd.sources.DocumentSourceException;
import com.miriria.importd.sources.ImportEngine;
import com.miriria.importd.sources.ImportException;
import com.owlike.genson.Genson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.startup.Tomcat;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.slf4j.bridge.SLF4JBridgeHandler;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Job;
import scanclient.model.ScanProfile;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.util.FileType;
import scanclient.util.FileUtils;

import daltetec.model.RuntimeEnv;
import daltetec.model.workflow.ProcessImpl;
import daltetec.scanning.FileImportInfo;
import daltetec.scanning.ScanError;
import daltetec.scripting.JobScriptResult;
import daltetec.scripting.ScriptExecutor;
import daltetec.util.SafeMethods;

/**
 * The type parameter makes getConfiguration() return BoxSkillSourceConfiguration, which supplies
 * the port, download directory, ignored users, retry limit and the success and failure actions
 * used below.
 */
public class BoxSkillSource extends DocumentSource<BoxSkillSourceConfiguration> {

    private static final Logger LOG = Logger.getLogger(BoxSkillSource.class);
    /**
     * Only the exact string "true" enables HTTPS; a missing key or any other value leaves the
     * connector on plain HTTP.
     */
    public static final String PROP_USE_SSL = "importd.server.boxskill.useSSL";
    public static final String PROP_TOMCAT_BASEDIR = "importd.server.boxskill.serverroot";
    public static final String PROP_ADD_METADATA = "importd.server.boxskill.addMetadata";
    /**
     * Passed to HibernateUtil.initialize together with the source name, so each named source gets
     * its own database there.
     */
    public static final String PROP_DB_DIR = "importd.server.boxskill.dbdir";
    /**
     * When absent, the current static BoxFileFetcher.apiUrl is kept as the default.
     */
    public static final String PROP_API_URL = "importd.server.boxskill.apiUrl";

    /**
     * Null until start() loads it; setupConnector, setupAndStartTomcat and the download listener
     * all read it, so they depend on start() having run.
     */
    private Properties importdProperties;
    private Tomcat tomcat;
    private Properties dbConfig;
    /**
     * Created in start() and read by addNewSkillToDb to wake the download thread after each new
     * row.
     */
    private BoxFileFetcher fetcher;
    /**
     * Must be assigned before the fetcher is built, because the fetcher's download listener calls
     * batcher.wakeup().
     */
    private BoxSkillBatcher batcher;


    public BoxSkillSource(ImportEngine engine) {
        super(engine);
    }

    /**
     * The expiry is stored as the current time in milliseconds plus expiresIn exactly as received,
     * e.g. now 1,000,000 and expiresIn 3600 gives 1,003,600.
     */
    private void addNewSkillToDb(String skillId, String invocationId, String fileId, String name, String accessToken, long expiresIn, String writeAccessToken) {

        long now = new Date().getTime();
        final BoxSkillDAO skill = new BoxSkillDAO(skillId, invocationId, fileId, name, accessToken, writeAccessToken, now, now + expiresIn, BoxSkillDAO.Status.PENDING,
                (long) 0, 0);

        try {
            HibernateUtil.doWork(new Function<Session, Void>() {
                @Override
                public Void apply(Session session) {
                    session.save(skill);
                    return null;
                }
            }, String.format("Added new skill in DB, for file with id %s", fileId));
            // The fetcher is woken only after the save succeeds, so it finds the new row; a failed
            // save is logged and not rethrown, so the HTTP request still completes normally.
            fetcher.wakeup();
        } catch (RuntimeException re) {
            LOG.warn(re);
        }
    }

    /**
     * Applies SSL settings first, then copies every property under the connector prefix, so
     * explicit keys such as ...connector.SSLEnabled can override the SSL defaults.
     */
    private void setupConnector(Connector connector) throws IOException {
        LOG.debug("Setting up Connector...");

        String useSSL = importdProperties.getProperty(PROP_USE_SSL);

        if (useSSL != null && useSSL.equals("true")) {
            connector.setSecure(true);
            connector.setScheme("https");
            connector.setAttribute("SSLEnabled", true);
            connector.setAttribute("SSLEngine", "on");
        }

        for (Object keyo : importdProperties.keySet()) {
            String key = keyo.toString();
            if (key.startsWith("importd.server.boxskill.connector")) {
                String value = importdProperties.getProperty(key);
                String[] split = key.split("\\.");
                // The last dot-separated segment is the attribute name, e.g.
                // importd.server.boxskill.connector.maxThreads=50 calls setAttribute("maxThreads",
                // "50").
                String attribute = split[split.length - 1];
                connector.setAttribute(attribute, value);
                LOG.debug(String.format("Connector attribute %s with value %s", attribute, value));
            }
        }

    }

    /**
     * Builds a single Tomcat instance on the configured port, with one servlet in a root context,
     * and blocks until it has started or failed.
     */
    private void setupAndStartTomcat() throws IOException {
        LOG.info("Setting up listening server...");
        tomcat = new Tomcat();
        tomcat.setBaseDir(importdProperties.getProperty(PROP_TOMCAT_BASEDIR));
        tomcat.setPort(getConfiguration().getPort());
        // Sets the name Tomcat reports in its Server response header.
        tomcat.getConnector().setAttribute("server", "ImportServer");
        setupConnector(tomcat.getConnector());

        ((StandardHost) (Object) tomcat.getHost()).setErrorReportValveClass("com.miriria.importd.box.skill.TomcatErrorReportValve");
        String contextPath = "";
        // The current working directory becomes the context's document base; the servlet below
        // serves no files from it.
        String docBase = new File(".").getAbsolutePath();

        Context context = tomcat.addContext(contextPath, docBase);
        // Only doPost is overridden, so other HTTP methods get HttpServlet's default handling.
        final HttpServlet servlet = new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

                LOG.info(String.format("New POST request with id %s from host %s", req.getSession().getId(), req.getServerName()));
                BufferedReader r = req.getReader();
                // Only the first line of the body is read, so the JSON payload must arrive on a
                // single line.
                String jsonStr = r.readLine();
                Genson genson = new Genson();

                // The casts assume Genson yields HashMap for JSON objects; a missing key such as
                // "skill" or "token" causes an exception that propagates out of doPost and no row
                // is stored.
                HashMap<String, Object> map = (HashMap<String, Object>) genson.deserialize(jsonStr, Map.class);
                String invocationId = map.get("id").toString();


                HashMap<String, Object> skill = (HashMap<String, Object>) map.get("skill");
                String skillId = skill.get("id").toString();

                HashMap<String, Object> source = (HashMap<String, Object>) map.get("source");
                String sourceId = source.get("id").toString();
                String name = source.get("name").toString();


                HashMap<String, Object> token = (HashMap<String, Object>) map.get("token");
                HashMap<String, Object> read = (HashMap<String, Object>) token.get("read");
                String accessToken = read.get("access_token").toString();
                // Parsing through toString accepts expires_in whether it arrives as a JSON number
                // or a string.
                Long expiresIn = Long.parseLong(read.get("expires_in").toString());
                HashMap<String, Object> write = (HashMap<String, Object>) token.get("write");
                String writeAccessToken = write.get("access_token").toString();

                HashMap<String, Object> event = (HashMap<String, Object>) map.get("event");
                HashMap<String, Object> eventCreatedBy = (HashMap<String, Object>) event.get("created_by");
                String createdByType = eventCreatedBy.get("type").toString();
                String createdByName = eventCreatedBy.get("name").toString();

                LOG.debug(String.format("Checking if event creator user %s is in the ignore list.", createdByName));
                // A case-sensitive exact match on the creator's name returns early, so no row is
                // stored and the request still gets an empty normal response.
                for (String username : getConfiguration().getIgnoreFromUsers()){
                    LOG.debug(String.format("comparing it with ignored user %s.", username));
                    if (createdByName.equals(username)) {
                        LOG.info(String.format("Skill event was triggered by ignored Box user %s. Ignoring.", username));
                        return;
                    }
                }

                // The Box source file id is stored as the row's file id, and later batches carry
                // it as sys.boximport.boxfileid.
                addNewSkillToDb(skillId, invocationId, sourceId, name, accessToken, expiresIn, writeAccessToken);

            }
        };

        String servletName = "BoxSkillServlet";
        String urlPattern = "";
        tomcat.addServlet(contextPath, servletName, servlet);
        // Under the servlet specification the empty pattern maps only the context root, so events
        // must be posted to "/".
        context.addServletMappingDecoded(urlPattern, servletName);
        try {
            LOG.info("Starting up listening server...");
            tomcat.start();
        } catch (LifecycleException e) {
            // Wrapping the lifecycle failure as IOException lets start() handle every server setup
            // failure in one catch.
            throw new IOException("Failed to start listening server", e);
        }
        LOG.info("Listening server started on port " + getConfiguration().getPort());
    }

    @Override
    public void start() throws DocumentSourceException {

        try {
            // The properties must load first, since the database directory, API URL, connector
            // settings and metadata flag all come from them.
            importdProperties = loadConfiguration();
        } catch (IOException e) {
            throw new DocumentSourceException("Failed to load importd.properties file", e);
        }

        try {
            // The database is ready before either worker thread starts, because both read and
            // update skill rows.
            HibernateUtil.initialize(importdProperties.getProperty(PROP_DB_DIR), getConfiguration().getName());
        } catch (Exception e) {
            throw new DocumentSourceException("Failed to initialize H2 database.", e);
        }

        // The callback returns true only after both the batch and postProcess succeed; any
        // Throwable from either is routed to handleFailure, which decides between retry and
        // permanent failure, and false is returned.
        batcher = new BoxSkillBatcher(new BoxSkillBatcher.CreateBatchCallback() {
            @Override
            public boolean createBatch(BoxSkillDAO skill) {
                try {
                    BoxSkillSource.this.createNewBatch(getJob(), skill);
                    postProcess(skill);
                    return true;
                } catch (Throwable e) {
                    LOG.error(String.format("Error when trying to createNewBatch for file %s", skill.getFilename()));
                    LOG.error(e);
                    try {
                        handleFailure(skill);
                    } catch (DocumentSourceException e2) {
                        LOG.error(e2);
                    }
                    return false;
                }
            }
        });
        batcher.start();
        // apiUrl is static, so this value is shared by every fetcher in the JVM, not just this
        // source's.
        BoxFileFetcher.apiUrl = importdProperties.getProperty(PROP_API_URL, BoxFileFetcher.apiUrl);
        fetcher = new BoxFileFetcher(getConfiguration().getDownloadDirectory(), new BoxFileFetcher.OnFileDownloadedListener() {
            @Override
            public void onFileDownloaded(BoxSkillDAO skill, String path) {

                LOG.info(String.format("File downloaded: %s (db id: %d)", path, skill.getId()));
                // The Box metadata is written only when the property is exactly "true", and before
                // the batcher is woken.
                if ("true".equals(BoxSkillSource.this.importdProperties.getProperty(PROP_ADD_METADATA))) {
                    BoxMetadataUtils.addDownloadedMetadata(skill.getWriteAccessToken(), skill.getFileId(), "boximport.status", "downloaded");
                }
                batcher.wakeup();
            }
        });
        fetcher.start();

        // Routes java.util.logging output, which Tomcat uses, to SLF4J; root handlers are removed
        // first so messages are not also printed by the default console handler, and this runs
        // before Tomcat starts so its startup messages follow the same route.
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();
        try {
            // The server starts last, so no event can reach addNewSkillToDb before the fetcher it
            // wakes exists.
            setupAndStartTomcat();
        } catch (IOException e) {
            LOG.error(e);
            // Nothing marks this source started, so its threads, database and server end here.
            stop();
            throw new RuntimeException("Could not setup and start listening server for BoxSkillSource");
        }
    }

    @Override
    public void stop() {
        try {
            // Each shutdown step has its own handler, so a Tomcat stop failure does not keep the
            // worker threads running.
            tomcat.stop();
        } catch (LifecycleException e) {
            LOG.error(e);
        }

        try {
            fetcher.stop();
            batcher.stop();
        } catch (Exception e) {
            LOG.error("Failed to shutdown fetcher and/or batcher threads", e);

        }
        // The database is shut down last because the fetcher and batcher may still update rows
        // until they stop.
        HibernateUtil.shutdown();

    }

    @Override
    protected File getIgnoreFile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected List<String> getIgnoreFileCommentLines() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Synchronized so only one batch transaction per source runs at a time. It opens a
     * transaction, builds a batch, runs the job script hooks, imports the single downloaded file
     * into a temp directory, then commits if any page was produced or rolls back otherwise, and
     * marks the row DONE. Any failure rolls back and surfaces as DocumentSourceException, except a
     * preScan abort, which returns normally.
     */
    protected synchronized void createNewBatch(Job job, final BoxSkillDAO item) throws DocumentSourceException {
        long trxStart = System.currentTimeMillis();
        ProcessImpl proc = null;
        boolean preScanAbort = false;
        try {
            proc = getEngine().startBatchTransaction(job.getId());
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Started TRX %d in process %d", proc.getTrxId(), proc.getId()));
            }

            Batch batch = newBatch(job);
            // add system properties to the batch
            Map<String, String> batchProperties = new HashMap<>();
            batchProperties.put("sys.importd.source.name", getConfiguration().getName());
            batchProperties.put("sys.importd.source.type", "boxskill");
            batchProperties.put("sys.importd.boxskill.dir", getConfiguration().getDownloadDirectory());
            batch.addProperties(batchProperties);

            String jobScript = job.getScript();
            // A blank or whitespace-only script is treated the same as no script at all.
            jobScript = (jobScript == null || jobScript.trim().isEmpty()) ? null : jobScript;
            ScriptExecutor scriptExec = createJobScriptExecutor(jobScript);
            TCContext tcctx = new TCContext.TCRWContext(null, RuntimeEnv.importd);
            ScanProfile scanProfile = getScanProfile(job);

            // The temp directory is the page output path and is removed in the inner finally
            // whether the import succeeds or not.
            File tmpDir = FileUtils.createTempDir();
            try {

                if (scriptExec != null) {
                    callJobScriptBatchCreated(scriptExec, tcctx, batch);
                }

                JobScriptResult.PreScanResult jsPreScan = null;
                if (scriptExec != null) {
                    jsPreScan = callJobScriptPreScan(scriptExec, tcctx, batch);
                    preScanAbort = jsPreScan.isAbortOp();
                    if (preScanAbort) {
                        // Throwing here sends control through the inner finally for cleanup and
                        // the outer catch for rollback; the outer catch then returns because
                        // preScanAbort is set, so the batcher callback still runs postProcess.
                        throw new DocumentSourceException("Job script preScan instructed abort");
                    }
                }

                ImportdFilePageProducer pageProducer = new ImportdFilePageProducer(batch, getEngine().getLicense(), this, tcctx, scriptExec, proc);
                pageProducer.setScanProfile(scanProfile);
                pageProducer.setApplyBatchSeparations(false);
                pageProducer.setOutputPath(tmpDir.getAbsolutePath() + File.separator);

                // Without a script, the producer keeps its default extensions and barcode
                // settings.
                if (jsPreScan != null) {
                    // observe these fields only if script is provided
                    pageProducer.setAllowedExtensions(jsPreScan.getAllowedExtensions());
                    pageProducer.addScanTimeBarcodeDetection(jsPreScan.getDetectBarcodeTypesWhileScanning());
                    batch.setBarcodeDetectionSides(jsPreScan.getDetectBarcodesOnPageSides());
                    batch.setBarcodeReaderSettings(jsPreScan.getBarcodeReaderSettings());
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Processing box skill item with - dbId: %d, fileId: %s, filename: %s", item.getId(), item.getFileId(), item.getFilename()));
                }

                ScanError res = ScanError.NONE;
                try {
                    File file = new File(item.getDownloadPath());
                    FileType ft = FileType.detect(file);

                    LOG.debug(String.format("Filetype detected as: %s", ft.toString()));

                    // The single import entry is built from the download path, the detected file
                    // type and the stored filename.
                    FileImportInfo fii = new FileImportInfo(file, false, false, new HashMap<>(), false, item.getFilename(), ft, false);
                    pageProducer.setFileImportInfos(Collections.singletonList(fii));
                    res = pageProducer.acquire(-1);

                } catch (Exception ex) {
                    throw ex;
                }

                if (scriptExec != null) {
                    callJobScriptPostScan(scriptExec, tcctx, batch);
                }

                // Only a batch with at least one page is saved; its first document gets the
                // filename and Box file id so the batch can be traced back to the Box file.
                if (batch.getPageCount() > 0) {

                    batch.getDocuments().get(0).setProperty("sys.boximport.filename", item.getFilename());
                    batch.getDocuments().get(0).setProperty("sys.boximport.boxfileid", item.getFileId());

                    if (scriptExec != null) {
                        callJobScriptBatchWillClose(scriptExec, tcctx, batch);
                    }

                    // save to database
                    long batchId = getEngine().saveBatchAndCommitTransaction(batch, proc);
                    LOG.info("Saved batch with ID " + batchId);
                } else {
                    LOG.info("Nothing to import, rolling back transaction.");
                    // An import that yields no pages is rolled back, yet the row is still marked
                    // DONE below, so an empty result counts as processed rather than failed.
                    getEngine().rollbackBatchTransaction(proc);
                }
                item.setStatus(BoxSkillDAO.Status.DONE);
                HibernateUtil.doWork(new Function<Session, Void>() {
                    @Override
                    public Void apply(Session session) {
                        session.update(item);
                        return null;
                    }
                }, String.format("Updating status to DONE for file with file id %s", item.getFileId()));

            } finally {
                if (scriptExec != null) {
                    scriptExec.dispose();
                }
                if (tmpDir != null) {
                    FileUtils.deleteTempDir(tmpDir);
                }
            }

        } catch (Exception ex) {
            // These two exception types skip the error log here, and only their handling differs
            // from other exceptions in that way.
            if (ex instanceof DocumentSourceException || ex instanceof DocumentSource.FileUploadException) {
                // no logging needed
            } else {
                LOG.error("Error while creating / saving batch", ex);
            }
            // proc is null only when startBatchTransaction itself failed, in which case there is
            // nothing to roll back.
            if (proc != null) {
                LOG.debug(String.format("Rolling back TRX %d in process %d", proc.getTrxId(), proc.getId()));
                try {
                    getEngine().rollbackBatchTransaction(proc);
                } catch (ImportException ex1) {
                    LOG.error("Failed to rollback transaction", ex1);
                }
            }

            if (preScanAbort) {
                return;
            }

            if (ex instanceof DocumentSourceException) {
                throw (DocumentSourceException) ex;
            }
            // Every other exception is wrapped, so callers only ever see DocumentSourceException.
            throw new DocumentSourceException("Error while creating / saving batch", ex);
        } finally {
            if (LOG.isDebugEnabled() && proc != null) {
                long now = System.currentTimeMillis();
                LOG.debug(String.format("Done with TRX %d in process %d, total time %d ms", proc.getTrxId(), proc.getId(), (now - trxStart)));
            }
        }
    }

    /**
     * Marks the row DONE, then deletes the downloaded file or moves it to the success folder; any
     * other configured action throws, and the batcher callback then treats the item as failed and
     * calls handleFailure.
     */
    protected void postProcess(final BoxSkillDAO skill) throws DocumentSourceException {
        updateSkillStatus(skill, BoxSkillDAO.Status.DONE);

        DocumentSourceConfiguration.PostProcessItemAction postProcessAction = getConfiguration().getSuccessAction();
        File skillFile = new File(skill.getDownloadPath());
        if (postProcessAction == DocumentSourceConfiguration.PostProcessItemAction.Delete) {
            // delete the file

            deleteFile(skillFile);

        } else if (postProcessAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory) {
            moveFile(skillFile, getConfiguration().getSuccessMoveToFolder());

        } else {
            throw new DocumentSourceException("Unknown value for SuccessAction: " + postProcessAction);
        }
    }

    /**
     * Counts failures per row id in retryRecs, seeded from the row's stored retry count so the
     * count carries over a restart. With maxRetries 2 and a stored count of 0, the first two
     * failures give retries 1 and 2, both within the limit, so the row becomes RETRYING; the third
     * gives 3, which exceeds it, so the row becomes FAILED and the file is deleted or moved. A
     * maxRetries of 0 or less makes the first failure permanent.
     */
    protected void handleFailure(final BoxSkillDAO skill) throws DocumentSourceException {
        LOG.debug("INSIDE HANDLE FAILURE");

        int maxRetries = getConfiguration().getMaxRetries();

        String retryId = skill.getId() + "";
        boolean permanentFailure = true;

        if (maxRetries > 0) {
            RetryRec retryRec;
            if (!retryRecs.containsKey(retryId)) {

                // Reads the stored row only to seed the in-memory counter the first time this id
                // fails.
                BoxSkillDAO updatedSkill = HibernateUtil.doWork(new Function<Session, BoxSkillDAO>() {
                    @Override
                    public BoxSkillDAO apply(Session session) {
                        return (BoxSkillDAO) session
                                .createQuery("from BoxSkillDAO where id = :id")
                                .setInteger("id", skill.getId())
                                .getSingleResult();
                    }
                }, String.format("Trying to retrieve skill with id %d", skill.getId()));

                RetryRec rr = new RetryRec(retryId);
                rr.retries = updatedSkill.getRetryCount();
                retryRecs.put(retryId, rr);
            }

            retryRec = retryRecs.get(retryId);
            if (++retryRec.retries <= maxRetries) {

                LOG.debug("\nRetry #" + retryRec.retries);
                final long now = new Date().getTime();
                HibernateUtil.doWork(new Function<Session, Void>() {
                    @Override
                    public Void apply(Session session) {

                        skill.setStatus(BoxSkillDAO.Status.RETRYING);
                        // The row's own retry count is incremented from the skill object passed
                        // in, alongside the in-memory counter.
                        skill.setRetryCount(skill.getRetryCount() + 1);
                        skill.setLastRetryTimestamp(now);
                        session.update(skill);
                        return null;
                    }
                }, String.format("Updating status to RETRYING for file with file id %s and setting last retry time to %d", skill.getFileId(), now));

                permanentFailure = false;
            }
        }

        // move on
        if (permanentFailure) {

            updateSkillStatus(skill, BoxSkillDAO.Status.FAILED);

            // maxRetries+1 is the total number of attempts made, e.g. 3 when maxRetries is 2.
            LOG.info(String.format("Skill %s (%s) has failed %d times to import, treating as permanent failure.", skill.getFileId(), skill.getFilename(), maxRetries+1));

            DocumentSourceConfiguration.PostProcessItemAction permFailureAction = getConfiguration().getFailureAction();
            File skillFile = new File(skill.getDownloadPath());
            if (permFailureAction == DocumentSourceConfiguration.PostProcessItemAction.Delete) {// delete the file

                LOG.debug("\n\nACTION WAS DELETE\n");
                deleteFile(skillFile);

            } else if (permFailureAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory) {

                LOG.debug("\n\nACTION WAS MOVE\n");
                moveFile(skillFile, getConfiguration().getFailureMoveToFolder());

            } else {
                throw new DocumentSourceException("Unknown value for FailureAction: " + permFailureAction);
            }
            // The record is dropped so a later failure of the same id starts counting again from
            // the stored row.
            retryRecs.remove(retryId);
        }

    }

    private void updateSkillStatus(final BoxSkillDAO skill, BoxSkillDAO.Status status) {
        skill.setStatus(status);
        HibernateUtil.doWork(new Function<Session, Void>() {
            @Override
            public Void apply(Session session) {
                session.update(skill);
                return null;
            }
        }, String.format("Updating status to %s for file with file id %s", status.toString(), skill.getFileId()));
    }

    /**
     * A destination that is not a directory throws RuntimeException; a failed rename is only
     * logged and the file stays where it was.
     */
    private void moveFile(File file, String destinationStr) {
        File destination = new File(destinationStr);

        if (!destination.isDirectory()) {
            throw new RuntimeException(String.format("Directory set as \"move in case of failure\" is not a directory: %s", destinationStr));
        }

        String newPath = destination.getAbsolutePath() + File.separator + file.getName();

        try {

            File f = new File(newPath);
            if (!file.renameTo(f)) {
                LOG.error(String.format("Failed to move file %s to %s", file.getAbsolutePath(), newPath));
            }

        } catch (SecurityException e) {
            LOG.error(String.format("Security Exception when trying to move file %s to %s", file.getAbsolutePath(), newPath), e);
        }
    }

    /**
     * A failed delete is only logged, so callers continue and the file remains on disk.
     */
    private void deleteFile(File file) {

        try {

            if (!file.delete()) {
                LOG.error(String.format("Failed to delete file %s", file.getAbsolutePath()));
            }

        } catch (SecurityException e) {
            LOG.error(String.format("Security Exception when trying to delete file %s", file.getAbsolutePath()), e);
        }
    }

    /**
     * Reads importd.properties from the importd.home directory, converting '/' to the platform
     * separator. Without that property it uses the working directory and records its canonical
     * path, so later calls resolve the same directory. A missing or unreadable file raises an
     * unchecked exception, which passes through start()'s IOException handler.
     */
    public static Properties loadConfiguration() throws FileNotFoundException, IOException {
        String homeDirname = System.getProperty("importd.home");
        File homeDir;
        if (homeDirname != null) {
            homeDir = new File(homeDirname.replace('/', File.separatorChar));
            if (!homeDir.exists() || !homeDir.isDirectory() || !homeDir.canRead()) {
                throw new RuntimeException(
                        "Specified home directory is inaccessible: "
                        + homeDir.getAbsolutePath());
            }
        } else {
            homeDir = new File(".");
            System.setProperty("importd.home", homeDir.getCanonicalPath());
        }

        File propFile = new File(homeDir, "importd.properties");
        if (propFile.exists() && propFile.canRead()) {
            Properties config = new Properties();
            FileInputStream in = new FileInputStream(propFile);
            try {
                config.load(in);
            } finally {
                // The stream is closed even when load throws.
                SafeMethods.close(in);
            }
            return config;
        }
        throw new RuntimeException("Cannot access configuration file "
                + propFile.getAbsolutePath());
    }

}
