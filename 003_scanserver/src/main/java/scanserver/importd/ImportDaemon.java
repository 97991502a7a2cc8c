/*
 * Runs an import daemon that keeps one document source per XML configuration file running for as
 * long as a server session is alive. The constructor checks the directories and builds sources
 * without starting them. The first start() launches a heartbeat thread and a purge schedule. After
 * a login or heartbeat succeeds, the heartbeat thread calls start() again, which starts every
 * source and a thread that rescans the configuration files every second. A heartbeat failure that
 * re-login cannot cure stops the sources until the next successful cycle. startStopMutex guards
 * the lifecycle state and the timer flags, and each polling source has its own mutex and timer
 * thread.
 */
package scanserver.importd;

import com.miriria.importd.sources.DocumentSource;
import com.miriria.importd.sources.DocumentSourceConfiguration;
import com.miriria.importd.sources.DocumentSourceException;
import com.miriria.importd.sources.ImportEngine;
import com.miriria.importd.sources.ImportException;
import com.miriria.importd.sources.PollingDocumentSource;
import com.miriria.importd.sources.PollingDocumentSourceConfiguration;
import com.miriria.tc.model.object.ScriptResult;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.search.LogicalOperator;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

import org.apache.log4j.Logger;

import scanclient.clientcomp.ClientComponentInfo;
import scanclient.comm.ConfigConst;
import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.auth.User;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.model.notification.GlobalScriptUpdateNotification;
import scanclient.model.notification.UserNotification;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.util.FileUtils;

import daltetec.licensing.License;
import daltetec.model.RuntimeEnv;
import daltetec.model.workflow.BranchingStepImpl;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.scripting.ScriptEnvironmentFactory;
import daltetec.scripting.ScriptExecutor;
import daltetec.scripting.ScriptObject;
import daltetec.scripting.ScriptingException;
import daltetec.util.SafeMethods;

import scanserver.importd.clientapi.ScanServerException_Exception;
import scanserver.importd.clientapi.UserSessionException_Exception;
import scanserver.importd.sources.BoxSkillSource;
import scanserver.importd.sources.BoxSkillSourceConfiguration;
import scanserver.importd.sources.EmailSourceConfiguration;
import scanserver.importd.sources.ExchangeEmailSource;
import scanserver.importd.sources.FileSystemDocumentSourceConfiguration;
import scanserver.importd.sources.JavamailSource;
import scanserver.importd.sources.XmlDocumentSourceConfiguration;

/**
 * The caller constructs the daemon, calls start() once and ends it with stop(). The second call to
 * start(), which actually launches the sources, is made from the heartbeat thread while it holds
 * startStopMutex.
 */
public class ImportDaemon {
    private static final Logger LOG = Logger.getLogger(ImportDaemon.class);
    
    /**
     * Lifecycle: start() moves Stopped to Disconnected, meaning the heartbeat is running but no
     * sources are. A successful heartbeat cycle then calls start() again, moving Disconnected to
     * Started. stop(false) returns to Disconnected, and stop() returns to Stopped.
     */
    private static enum State {
        Stopped,
        Disconnected,
        Started
    }
    
    /**
     * All periods are in milliseconds: a 10 s heartbeat, a 1 s configuration scan and a 60 s purge
     * run.
     */
    private static final long PERIOD_HEARTBEAT = 10000L;
    private static final long PERIOD_CONFIG_FILE_CHECK = 1000L;
    private static final long PERIOD_PURGE_THREAD_CHECK = 60000L;
    
    /**
     * One shared factory creates the script environment for each branching-step evaluation in
     * saveBatchAndCommitTransaction.
     */
    private static final ScriptEnvironmentFactory senvFactory = new ScriptEnvironmentFactory(RuntimeEnv.importd);
    
    final File confDir;
    /**
     * Keyed by configuration file name, not by configuration name. checkConfigurations mutates it
     * while holding the daemon's monitor, and PostProcessPurgeTask copies it under that same
     * monitor.
     */
    final Map<String, DocSourceRec> docSources;
    /**
     * Maps a file name to its lastModified time at the moment loading failed.
     * listConfigurationFiles hides the file while its timestamp still equals this value, so saving
     * the file again makes it eligible for another load.
     */
    final Map<String, Long> ignoredConfigs = new HashMap<String, Long>();
    final ServerConnector srvConn;
    final ImportEngineImpl engineImpl;
    /**
     * Guards state, heartbeatTimerRunning and configTimerRunning. It is also the wait/notify
     * channel that stop() uses to wake the timer threads and wait for them to exit.
     */
    final Object startStopMutex = new Object();
    final File ignoreInfoDir;
    final File permanentFailureDir;
    
    /**
     * Stays null until the heartbeat thread's first login. stop(true) logs out only when it is
     * non-null.
     */
    User user = null;
    State state = State.Stopped;
    /**
     * These flags are true while the matching timer thread is alive. stop() waits on
     * startStopMutex until they turn false.
     */
    boolean heartbeatTimerRunning = false;
    boolean configTimerRunning = false;
    /**
     * Non-null only between the first start() and stop(true).
     */
    private ScheduledExecutorService purgeExecutor = null;
    
    /**
     * The checks run in order, and any failure throws RuntimeException before the server connector
     * exists. No login happens here; the heartbeat thread logs in later. Sources are created and
     * recorded, but none is started.
     */
    public ImportDaemon(
        File confDir,
        String serverUrl,
        ClientComponentInfo compInfo,
        File ignoreInfoDir,
        File permanentFailureDir,
        String username,
        String password
    ) throws ScanServerException_Exception {
        if (!confDir.exists() || !confDir.isDirectory())
            throw new RuntimeException("Configuration directory " +
                confDir.getAbsolutePath() + " does not exist or is not a directory");
        if (!confDir.canRead())
            throw new RuntimeException("Cannot read from configuration directory " +
                confDir.getAbsolutePath());
        this.confDir = confDir;
        LOG.info("Will load DocumentSource configurations from directory " +
            confDir.getAbsolutePath());
        if (ignoreInfoDir == null)
            throw new RuntimeException("Ignore information directory is null");
        LOG.info("Ignore information directory is " +
            ignoreInfoDir.getAbsolutePath());        
        // mkdir creates only the last path element, so a missing parent directory leaves the
        // directory absent and the next check throws.
        if (!ignoreInfoDir.exists())
            ignoreInfoDir.mkdir();
        if (!ignoreInfoDir.exists() || !ignoreInfoDir.isDirectory())
            throw new RuntimeException("Ignore information directory " +
                ignoreInfoDir.getAbsolutePath() + " does not exist or is not a directory");
        if (!ignoreInfoDir.canRead() || !ignoreInfoDir.canWrite())
            throw new RuntimeException("Cannot read/write from Ignore information directory " +
                ignoreInfoDir.getAbsolutePath());
        this.ignoreInfoDir = ignoreInfoDir;
        
        if (permanentFailureDir == null)
            throw new RuntimeException("Permanent failure directory is null");
        LOG.info("Permanent failure directory is " +
            permanentFailureDir.getAbsolutePath());
        if (!permanentFailureDir.exists())
            permanentFailureDir.mkdir();
        if (!permanentFailureDir.exists() || !permanentFailureDir.isDirectory())
            throw new RuntimeException("Permanent failure directory " +
                permanentFailureDir.getAbsolutePath() + " does not exist or is not a directory");
        if (!permanentFailureDir.canRead() || !permanentFailureDir.canWrite())
            throw new RuntimeException("Cannot read/write from permanent failure directory " +
                permanentFailureDir.getAbsolutePath());
        this.permanentFailureDir = permanentFailureDir;
        
        srvConn = new ServerConnector(compInfo, serverUrl, username, password);
        engineImpl = new ImportEngineImpl();
        // The engine is handed to DbServerScript before any DocumentSource is constructed below.
        DbServerScript.initialize(engineImpl);
        
        // ignoredConfigs is still empty at this point, so only the name and regular-file checks
        // filter this first listing.
        List<File> confFiles = listConfigurationFiles();
        if (confFiles.isEmpty())
            docSources = new HashMap<String, DocSourceRec>();
        else
            docSources = new HashMap<String, DocSourceRec>((int)(confFiles.size() / 0.75) + 1);
        if (confFiles.isEmpty()) {
            LOG.warn("No DocumentSource configurations in configuration directory");
        }
        else {
            for (File confFile : confFiles) {
                // A file that fails here is left out but is not recorded in ignoredConfigs. The
                // first checkConfigurations therefore treats it as new, tries once more, and only
                // then records it. Duplicate resource IDs are checked against the records added so
                // far, so the file listed first keeps the ID.
                DocSourceRec dsRec = loadDocumentSourceConfiguration(confFile);
                if (dsRec != null) {
                    docSources.put(confFile.getName(), dsRec);
                    LOG.info(String.format("Loaded configuration '%s' from file %s",
                        dsRec.config.getName(), confFile.getName()));
                }
            }
            LOG.info("Loaded " + docSources.size() + " configurations");
        }
    }
    
    /**
     * The first call, with state Stopped, only starts the heartbeat and purge machinery and
     * returns. The heartbeat thread's call, with state Disconnected, starts the sources and the
     * configuration timer. Both calls run under startStopMutex, which the heartbeat thread already
     * holds; Java monitors are re-entrant.
     */
    public void start() throws ScanServerException_Exception {
        synchronized (startStopMutex) {
            if (state == State.Started) {
                LOG.warn("Already started");
                return;
            }
            if (state == State.Stopped) { // Not connected!
                LOG.info("Starting...");
                state = State.Disconnected;
                // The flag is set before the thread exists, so a stop() that follows immediately
                // still waits for the thread to exit.
                heartbeatTimerRunning = true;
                startHeartbeatTimer();
                startPostProcessPurgeTask();
                return;
            }
            if (state != State.Disconnected) { 
                throw new RuntimeException("Unknown state: " + state);
            }
            // We have just connected!
            LOG.info("Connected to server");
            state = State.Started;
            // Picks up files added, changed or deleted while disconnected. Sources this call has
            // already started are skipped in the loop below because their started flag is set, and
            // only a warning is logged.
            checkConfigurations();
            for (DocSourceRec dsRec : docSources.values()) {
                try {
                    startDocumentSource(dsRec);
                }
                catch (Throwable t) {
                    LOG.error(String.format("Error while starting DocumentSource '%s'",
                        dsRec.config.getName()), t);
                }
            }
            // The configuration timer runs only in the Started state and exits on its own once the
            // state changes.
            startConfigFileTimer();
            LOG.info("Started");
        }
    }
    
    public void stop() {
        stop(true);
    }
    
    /**
     * stop(false) comes from the heartbeat thread after a failure: it keeps the login and the
     * heartbeat so the next good cycle can restart everything. stop(true) also ends the purge
     * schedule, waits for the heartbeat thread to exit, and logs out.
     */
    private void stop(boolean stopHeartbeat) {
        synchronized (startStopMutex) {
            if (state == State.Stopped) {
                LOG.warn("Already stopped");
                return;
            }
            // The state is set first, so each timer thread woken below sees the new value when it
            // rechecks its wait condition.
            state = (stopHeartbeat ? State.Stopped : State.Disconnected);
            if (stopHeartbeat) {
                if (purgeExecutor != null) {
                    // shutdown cancels future purge runs but lets a run that is already in
                    // progress finish.
                    purgeExecutor.shutdown();
                    purgeExecutor = null;
                }
                // notifyAll cuts the heartbeat thread's timed wait short. wait() releases
                // startStopMutex so that thread can take it, see Stopped, clear its flag and
                // notify back. Interrupts are swallowed and the loop rechecks the flag.
                while (heartbeatTimerRunning) {
                    try {
                        startStopMutex.notifyAll();
                        startStopMutex.wait();
                    }
                    catch (InterruptedException ex) {}
                }
                try {
                    if (user != null) {
                        srvConn.logoutClientComponent();
                        LOG.info("Logged out");
                    }
                }
                catch (Exception ex) {
                    LOG.warn("Error while logging out", ex);
                }
            }
            // Runs for both Stopped and Disconnected, because the configuration timer exits on any
            // state other than Started.
            while (configTimerRunning) {
                try {
                    startStopMutex.notifyAll();
                    startStopMutex.wait();
                }
                catch (InterruptedException ex) {}
            }
            // Disabled records return at once, and records that never started only log a warning.
            for (DocSourceRec dsRec : docSources.values())
                stopDocumentSource(dsRec);
            LOG.info(String.format("Daemon stopped at state %s", state));
        }
    }
    
    /**
     * On each cycle, the thread either logs in (when user is null) or sends a heartbeat. Next,
     * while holding the mutex, it promotes Disconnected to Started. Finally, it waits up to
     * PERIOD_HEARTBEAT. It exits only after observing Stopped.
     */
    private void startHeartbeatTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (user == null) {
                            user = srvConn.loginClientComponent();
                            LOG.info(String.format("Logged in with user %s (ID = %d)",
                                user.getUserName(), user.getId()));
                            DynaFieldEvaluator.registerCurrentUser(user);                            
                            // Server-supplied properties are copied into the system properties at
                            // each login. This happens before start() launches any source, since
                            // start() runs only after this block completes.
                            Properties props = srvConn.getImportdProperties();
                            ConfigConst.copyPropertiesToSystemProperties(props);
                            ConfigConst.dumpKnownSystemProperties();
    }
                        else {
                            LOG.trace("Sending heartbeat...");
                            List<UserNotification> notifs = srvConn.sendHeartbeat();
                            for (UserNotification notif : notifs) {
                                if (notif instanceof GlobalScriptUpdateNotification) {
                                    LOG.info("Received Global Script update notification");
                                    // Other notification types are only logged.
                                    srvConn.clearGlobalScript();
                                }
                                else {
                                    LOG.info("Received notification: " + notif.getClass().getName());
                                }
                            }
                        }
                        // This point is reached only when the login or heartbeat above did not
                        // throw, so sources start only on a cycle that succeeded.
                        synchronized (startStopMutex) {
                            if (state == State.Disconnected) {
                                start();
                            }
                        }
                    }
                    catch (Exception ex) {
                        // Unless a session error is resolved by logging in again, the document
                        // sources are stopped; the heartbeat keeps running and reconnects later
                        boolean shouldStop = true;
                        if (ex instanceof UserSessionException_Exception) {
                            LOG.info("Server-side session error: " + ex.getMessage());
                            try {
                                LOG.info("Attempting to re-login...");
                                // The User returned here is not stored, and user keeps its earlier
                                // value. On success, shouldStop stays false and the sources keep
                                // running.
                                srvConn.loginClientComponent(); // Try login again
                                shouldStop = false; // No exception? Login succeeded, otherwise an exception would have been thrown
                                LOG.info("Relogin succesfull");
                            }
                            catch (Exception e2) {
                                LOG.error("Failed to re-login", e2);
                                shouldStop = true; // Explicit reminder that this did not succeed
                            }
                        }
                        else {
                            LOG.error("Error while sending heartbeat", ex);
                        }
                        if (shouldStop) {
                            synchronized (startStopMutex) {
                                // Sources exist only in Started. In Disconnected there is nothing
                                // to stop, and the next good cycle will call start().
                                if (state == State.Started)
                                    stop(false);
                            }
                        }
                    }
                    synchronized (startStopMutex) {
                        // waitUntil is fixed before the loop, so each wakeup waits only for what
                        // is left. For example, a spurious wake after 3000 ms waits the remaining
                        // 7000 ms. The loop ends early as soon as state becomes Stopped.
                        long now, waitUntil = System.currentTimeMillis() + PERIOD_HEARTBEAT;
                        while (state != State.Stopped && (now = System.currentTimeMillis()) < waitUntil) {
                            try {
                                startStopMutex.wait(waitUntil - now);
                            }
                            catch (InterruptedException ex) {}
                        }
                        // Every state except Stopped keeps the thread looping, including
                        // Disconnected.
                        if (state != State.Stopped) {
                            heartbeatTimerRunning = true;
                            continue;
                        }
                        heartbeatTimerRunning = false;
                        // Clearing the flag and notifying releases the stop(true) caller waiting
                        // in its loop.
                        startStopMutex.notifyAll();
    }
                    LOG.info("Heartbeat Timer thread exits");
                    return;
                }
            }
        }, "Heartbeat Timer").start();
    }
    
    /**
     * Uses a single daemon thread, so the purge does not keep the JVM alive. The first run is
     * immediate (delay 0), then one every 60 s. Under fixed-rate scheduling, a run longer than the
     * period delays the next run rather than overlapping it.
     */
    private void startPostProcessPurgeTask() {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setName("PostProcessPurgeTask Thread");
                t.setDaemon(true);
                return t;
            }
        });
        purgeExecutor = executor;
        PostProcessPurgeTask pppt = new PostProcessPurgeTask();
        executor.scheduleAtFixedRate(pppt, 0, PERIOD_PURGE_THREAD_CHECK, TimeUnit.MILLISECONDS);
        // The count is the value at scheduling time. Each run reads docSources afresh.
        LOG.info(String.format("Scheduled 'PostProcessPurgeTask' thread to run every %d milliseconds based on %d loaded configurations.", PERIOD_PURGE_THREAD_CHECK, docSources.size()));
    }
    
    /**
     * The thread alternates between a one-second wait under startStopMutex and a scan run without
     * that lock. It exits, clearing its flag and notifying stop(), once the state is no longer
     * Started.
     */
    private void startConfigFileTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    synchronized (startStopMutex) {
                        long now, waitUntil = System.currentTimeMillis() + PERIOD_CONFIG_FILE_CHECK;
                        while (state == State.Started && (now = System.currentTimeMillis()) < waitUntil) {
                            try {
                                startStopMutex.wait(waitUntil - now);
                            }
                            catch (InterruptedException ex) {}
                        }
                        if (state != State.Started) {
                            configTimerRunning = false;
                            startStopMutex.notifyAll();
                            return;
                        }
                        // Set each time the thread leaves the wait still in Started, so a
                        // concurrent stop() knows it must wait for this thread.
                        configTimerRunning = true;
                    }
                    try {
                        // startStopMutex is not held during the scan. An exception is logged and
                        // the thread continues with the next cycle.
                        checkConfigurations();
                    }
                    catch (Exception ex) {
                        LOG.error("Error while checking configuration files", ex);
                    }
                }
            }
        }, "Configuration Timer").start();
    }
    
    /**
     * Synchronized on the daemon instance, the same monitor PostProcessPurgeTask uses to copy
     * docSources. Each listed file is new, modified or unchanged. Loaded records whose file is no
     * longer listed are stopped and removed afterwards.
     */
    private synchronized void checkConfigurations() {
        LOG.trace("Checking configuration files...");
        // Collect all config file names - so we can also detect deleted ones
        List<File> confFiles = listConfigurationFiles();
        // Uses the same 0.75 load-factor sizing as the constructor. Five files give 7 buckets.
        Set<String> confFileNames = new HashSet<String>((int)(confFiles.size() / 0.75) + 1);
        for (File confFile : confFiles) {
            String confFileName = confFile.getName();
            confFileNames.add(confFileName);
            DocSourceRec dsRec = docSources.get(confFileName);
            if (dsRec == null) {
                // A new file
                LOG.info("New configuration file found: " + confFile.getName() + ", loading.");
                // Whenever loading succeeds, the stale ignore entry is dropped. The record is
                // stored only if starting succeeds. A record whose start throws stays out of
                // docSources and out of ignoredConfigs, so each scan treats the file as new and
                // tries again.
                dsRec = loadDocumentSourceConfiguration(confFile);
                if (dsRec != null) {
                    LOG.info(String.format("Loaded new configuration '%s' from file %s",
                        dsRec.config.getName(), confFileName));
                    ignoredConfigs.remove(confFileName); // If it's here, remove it
                    try {
                        startDocumentSource(dsRec);
                        docSources.put(confFileName, dsRec);
                    }
                    catch (Throwable t) {
                        LOG.error("Error while starting DocumentSource '" +
                            dsRec.config.getName() + "'", t);
                    }
                }
                else
                    ignoredConfigs.put(confFileName, confFile.lastModified());
                continue;
            }
            // We may have to reload
            if (confFile.lastModified() > dsRec.configFileLastMod) {
                // Reload & replace
                LOG.info("Configuration file " + confFile.getName() +
                    " was modified, reloading.");
                DocSourceRec newDsRec = loadDocumentSourceConfiguration(confFile);
                if (newDsRec != null) {
                    LOG.info(String.format("Reloaded configuration '%s' from file %s",
                        newDsRec.config.getName(), confFileName));
                    ignoredConfigs.remove(confFileName); // If it's here, remove it
                    // The old source is stopped and removed before the new one starts, so both
                    // never run at once. If the new start fails, the file is absent from
                    // docSources and the next scan retries it as new.
                    stopDocumentSource(dsRec);
                    docSources.remove(confFileName);
                    try {
                        startDocumentSource(newDsRec);
                        docSources.put(confFileName, newDsRec);
                    }
                    catch (Throwable t) {
                        LOG.error("Error while starting DocumentSource '" +
                            newDsRec.config.getName() + "'", t);
                    }
                }
                else
                    ignoredConfigs.put(confFileName, confFile.lastModified());
            }
            else {
                // No need to reload
                if (LOG.isTraceEnabled())
                    LOG.trace(String.format(
                        "File %s not modified, not reloading configuration '%s'",
                        confFile.getName(), dsRec.config.getName()
                    ));
            }
        }
        // Iterate over loaded configurations - were they deleted?
        Iterator<String> loadedConfFileNames = docSources.keySet().iterator();
        while (loadedConfFileNames.hasNext()) {
            String loadedConfFileName = loadedConfFileNames.next();
            if (!confFileNames.contains(loadedConfFileName)) {
                // File does not exist anymore, stop the source and remove it
                DocSourceRec dsRec = docSources.get(loadedConfFileName);
                LOG.info(String.format(
                    "Configuration file %s for DocumentSource '%s' has disappeared, "
                  + "will stop and remove DocumentSource.",
                    loadedConfFileName, dsRec.config.getName()
                ));
                stopDocumentSource(dsRec);
                loadedConfFileNames.remove();
                LOG.info("Stopped and removed DocumentSource '" +
                    dsRec.config.getName() + "'");
            }
        }
    }
    
    /**
     * Every rejection or exception yields null with a log entry, and callers treat null as "not
     * loaded". A success returns an unstarted record whose file timestamp is captured at load
     * time.
     */
    @SuppressWarnings("unchecked")
    private DocSourceRec loadDocumentSourceConfiguration(File confFile) {
        String confFileName = confFile.getName();
        DocumentSourceConfiguration dsc = null;
        try {
            dsc = ConfigurationReader.readConfiguration(confFile);
            LOG.debug(String.format("Read configuration '%s' from file %s", dsc.getName(), confFileName));
            // First make sure that unique resource IDs are not used more than once
            // (per DocumentSource type)
            String docSrcClsName = dsc.getDocumentSourceClassName();
            if (docSrcClsName == null || docSrcClsName.isEmpty()) {
                LOG.warn(String.format(
                    "Configuration '%s' in file %s has a null or empty DocumentSource class name, ignoring.",
                    dsc.getName(), confFileName
                ));
                return null;
            }
            String uniqResId = dsc.getUniqueResourceId();
            if (uniqResId == null || uniqResId.isEmpty()) {
                LOG.warn(String.format(
                    "Configuration '%s' in file %s has a null or empty unique resource ID, ignoring.",
                    dsc.getName(), confFileName
                ));
                return null;
            }
            LOG.debug(String.format(
                "Configuration '%s' in file %s specifies resource ID %s",
                dsc.getName(), confFileName, uniqResId
            ));
            // Builds a map from class name to the resource IDs used by other records. If a.xml
            // uses class X with ID "in1", then b.xml with X and "in1" is rejected, while b.xml
            // with another class and "in1" is accepted.
            Map<String, Set<String>> uniqResIds = new HashMap<String, Set<String>>();
            for (DocSourceRec dsRec : docSources.values()) {
                // Excluding the same file name lets a reload reuse its own resource ID without
                // clashing with the record it replaces.
                if (dsRec.configFile.getName().equals(confFileName))
                    continue;
                String otherDocSrcClsName = dsRec.config.getDocumentSourceClassName();
                Set<String> docSrcClsUniqResIds = uniqResIds.get(otherDocSrcClsName);
                if (docSrcClsUniqResIds == null) {
                    docSrcClsUniqResIds = new HashSet<String>();
                    uniqResIds.put(otherDocSrcClsName, docSrcClsUniqResIds);
                }
                docSrcClsUniqResIds.add(dsRec.config.getUniqueResourceId());
            }
            Set<String> docSrcClsUniqResIds = uniqResIds.get(docSrcClsName);
            if (docSrcClsUniqResIds != null && docSrcClsUniqResIds.contains(uniqResId)) {
                LOG.warn(String.format(
                    "Configuration '%s' in file %s specifies a unique resource ID that is used by another configuration and will be ignored",
                    dsc.getName(), confFileName
                ));
                return null;
            }
            LOG.debug("Configuration '" + dsc.getName() + "' specifies a unique resource ID");
            // Class.forName(String) resolves the name through this class's class loader, and the
            // class is initialized.
            Class<?> docSrcClass = Class.forName(docSrcClsName);
            LOG.debug(String.format("Loaded DocumentSource class %s for configuration '%s'",
                docSrcClsName, dsc.getName()));
            if (!DocumentSource.class.isAssignableFrom(docSrcClass)) {
                LOG.warn(String.format(
                    "Configuration '%s' in file %s specifies a DocumentSource class that is not a sub-class of DocumentSource, ignoring.",
                    dsc.getName(), confFileName
                ));
                return null;
            }
            Class<? extends DocumentSource> asDocSourceClass = docSrcClass.asSubclass(DocumentSource.class);
            // Requires a public constructor taking exactly one ImportEngine parameter. Without
            // one, NoSuchMethodException is caught below and the file is skipped.
            Constructor<? extends DocumentSource> cons = asDocSourceClass.getConstructor(ImportEngine.class);
            DocumentSource ds = cons.newInstance(engineImpl);
            LOG.debug(String.format(
                "Constructed DocumentSource instance for configuration '%s'",
                dsc.getName()
            ));
            
            DocSourceRec dsRec;
            // A configuration object that is not of the expected subclass fails its cast here with
            // ClassCastException, which is caught and logged below.
            if (PollingDocumentSource.class.isAssignableFrom(asDocSourceClass)) {
                PollingDocSourceRec pdsr = new PollingDocSourceRec();
                pdsr.config = (PollingDocumentSourceConfiguration) dsc;
                pdsr.docSource = (PollingDocumentSource<PollingDocumentSourceConfiguration>) ds;
                pdsr.docSourceClass = (Class) asDocSourceClass;
                dsRec = pdsr;
            }
            else if (BoxSkillSource.class.isAssignableFrom(asDocSourceClass)) {
                BoxSkillDocSourceRec bsdsr = new BoxSkillDocSourceRec();
                bsdsr.config = (BoxSkillSourceConfiguration) dsc;
                bsdsr.docSource = (BoxSkillSource) ds;
                bsdsr.docSourceClass = (Class) asDocSourceClass;
                dsRec = bsdsr;
            }
            else {
                // Names the direct subclass of DocumentSource in the message rather than the
                // concrete class.
                throw new RuntimeException("Unknown DocumentSource type: " +
                    getDocumentSourceType(asDocSourceClass).getName());
            }
            dsRec.configFile = confFile;
            dsRec.configFileLastMod = confFile.lastModified();
            return dsRec;
        }
        catch (Exception ex) {
            // dsc is still null when reading the file itself failed, so the message then shows a
            // null configuration name.
            LOG.error(String.format(
                "Error while loading configuration '%s' from file %s",
                dsc != null ? dsc.getName() : null, confFileName
            ), ex);
            return null;
        }
    }
    
    /**
     * A disabled configuration is a no-op and leaves started false. A polling record whose timer
     * is still live and meant to run is not started a second time. If docSource.start() throws,
     * the exception propagates, started stays false, and no timer is created.
     */
    @SuppressWarnings("unchecked")
    void startDocumentSource(DocSourceRec dsRec) throws DocumentSourceException {
        if (!dsRec.config.isEnabled()) {
            LOG.info(String.format("DocumentSource '%s' is disabled, will not start it",
                dsRec.config.getName()));
            return;
        }
        if (dsRec.started) {
            LOG.warn("DocumentSource '" + dsRec.config.getName() + "' is already started");
            return;
        }
        if (dsRec instanceof PollingDocSourceRec) {
            PollingDocSourceRec pdsRec = (PollingDocSourceRec) dsRec;
            synchronized (pdsRec.mutex) {
                if (pdsRec.shouldRun &&
                    pdsRec.pollingTimer != null && pdsRec.pollingTimer.isAlive()) {
                    LOG.warn(String.format("Timer for PollingDocumentSource '%s' is already running",
                        pdsRec.config.getName()));
                    return;
                }
            }
        }
        // The configuration is applied right before each start, so a reloaded record's source
        // starts with its own freshly read configuration.
        dsRec.docSource.setConfiguration(dsRec.config);
        dsRec.docSource.start();
        dsRec.started = true;
        if (dsRec instanceof PollingDocSourceRec) {
            PollingDocSourceRec pdsRec = (PollingDocSourceRec) dsRec;
            synchronized (pdsRec.mutex) {
                pdsRec.shouldRun = true;
                // Each start creates a fresh timer thread, because a Thread cannot be started
                // twice.
                pdsRec.pollingTimer = new PollingDocSourceTimer(pdsRec);
                pdsRec.pollingTimer.start();
            }
        }
        LOG.info("Started DocumentSource '" + dsRec.config.getName() + "'");
    }
    
    /**
     * Mirrors startDocumentSource: a disabled or unstarted record returns without calling
     * docSource.stop(). For polling records, docSource.stop() runs only after the timer thread has
     * exited, so it never overlaps a poll in progress.
     */
    void stopDocumentSource(DocSourceRec dsRec) {
        if (!dsRec.config.isEnabled())
            return;
        if (!dsRec.started) {
            LOG.warn("DocumentSource '" + dsRec.config.getName() + "' is already stopped");
            return;
        }
        if (dsRec instanceof PollingDocSourceRec) {
            PollingDocSourceRec pdsRec = (PollingDocSourceRec) dsRec;
            synchronized (pdsRec.mutex) {
                if (pdsRec.shouldRun) {
                    pdsRec.shouldRun = false;
                    if (pdsRec.pollingTimer != null) {
                        LOG.trace("Notifying polling timer to exit");
                        // Wakes the timer from its timed wait, so it need not sleep out the rest
                        // of its period before seeing shouldRun == false.
                        pdsRec.mutex.notify();
                        // The timer sets pollingTimer to null only at the top of its loop, after
                        // any running poll has returned. This wait therefore also waits for that
                        // poll.
                        while (pdsRec.pollingTimer != null) {
                            try {
                                pdsRec.mutex.wait();
                                LOG.trace("Notified by exiting polling timer");
                            }
                            catch (InterruptedException ex) {}
                        }
                    }
                }
            }
        }
        dsRec.docSource.stop();
        dsRec.started = false;
        LOG.info("Stopped DocumentSource '" + dsRec.config.getName() + "'");
    }
    
    /**
     * Walks up the superclass chain to the class directly below DocumentSource. For C extends B,
     * where B extends DocumentSource, it returns B; for B itself, it returns B.
     */
    final Class<? extends DocumentSource> getDocumentSourceType(
        Class<? extends DocumentSource> asDocSourceClass
    ) {
        Class<? extends DocumentSource> c = asDocSourceClass;
        while (!c.getSuperclass().equals(DocumentSource.class))
            c = c.getSuperclass().asSubclass(DocumentSource.class);
        return c;
    }
    
    /**
     * Accepts regular files whose names end in ".xml" in any case, so "Mail.XML" is accepted.
     * Files in ignoredConfigs are excluded while their timestamp is unchanged. Returns a new
     * mutable list.
     */
    final List<File> listConfigurationFiles() {
        File[] confFiles = confDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                final String filename = file.getName();
                if (!file.isFile() || !filename.toLowerCase().endsWith(".xml"))
                    return false;
                Long lastMod = ignoredConfigs.get(filename);
                // The Long is unboxed, so timestamps are compared by value. Any later edit makes
                // them differ and the file is listed again.
                if (lastMod != null && lastMod == file.lastModified()) {
                    LOG.info("Ignoring configuration file " + filename +
                        " as it caused an error the last time it was loaded");
                    return false;
                }
                return true;
            }
        });
        return new ArrayList<File>(Arrays.asList(confFiles));
    }
    
    /**
     * Links one configuration file and its timestamp to the parsed configuration, the source class
     * and the source instance. The type parameters keep the configuration type matched to the
     * source type.
     */
    abstract static class DocSourceRec<
        C extends DocumentSourceConfiguration,
        D extends DocumentSource<C>
    > {
        File configFile;
        long configFileLastMod;
        C config;
        Class<D> docSourceClass;
        D docSource;
        /**
         * Becomes true only after docSource.start() returns, and false after docSource.stop().
         */
        boolean started = false;
        
        DocSourceRec() {}
    }
    
    static class BoxSkillDocSourceRec extends DocSourceRec<BoxSkillSourceConfiguration, BoxSkillSource> {}
    
    /**
     * mutex guards shouldRun and pollingTimer for the start/stop handshake with the timer thread.
     * pollCount rises after every poll attempt, including failed ones.
     */
    static class PollingDocSourceRec extends DocSourceRec<PollingDocumentSourceConfiguration,
    PollingDocumentSource<PollingDocumentSourceConfiguration>> {
        final Object mutex = new Object();
        PollingDocSourceTimer pollingTimer;
        boolean shouldRun = false;
        int pollCount = 0;
        
        PollingDocSourceRec() {}
    }
    
    /**
     * Runs as a daemon thread. The first poll comes one full period after start, not immediately.
     * periodMs is the configured seconds times 1000, so 30 gives 30000.
     */
    static class PollingDocSourceTimer extends Thread {
        final PollingDocSourceRec pdsRec;
        final int periodMs;
        
        public PollingDocSourceTimer(final PollingDocSourceRec pdsRec) {
            this.pdsRec = pdsRec;
            this.periodMs = pdsRec.config.getPollPeriodSec() * 1000;
            this.setName("Polling Timer (" + pdsRec.config.getName() + ")");
            this.setDaemon(true);
        }
        
        @Override
        public void run() {
            while (true) {
                synchronized (pdsRec.mutex) {
                    // pollAt is measured from the end of the previous poll, so polls drift by
                    // their own duration. A 60 s period with 5 s polls gives a poll roughly every
                    // 65 s.
                    long pollAt = System.currentTimeMillis() + periodMs, now;
                    while (pdsRec.shouldRun && (now = System.currentTimeMillis()) < pollAt) {
                        if (LOG.isTraceEnabled())
                            LOG.trace("Will wait for " + (pollAt - now) + " ms before polling");
                        try {
                            pdsRec.mutex.wait(pollAt - now);
                            LOG.trace("Exited wait");
                        }
                        catch (InterruptedException ex) {}
                    }
                    // Exit handshake: nulling pollingTimer and notifying releases
                    // stopDocumentSource, which is waiting on the same mutex.
                    if (!pdsRec.shouldRun) {
                        LOG.trace("Should exit, notifying control thread.");
                        pdsRec.pollingTimer = null;
                        pdsRec.mutex.notify();
                        return;
                    }
                }
                try {
                    // The poll runs outside the mutex so stopDocumentSource can set shouldRun
                    // meanwhile. Throwable is caught so a failed poll does not end the thread.
                    pdsRec.docSource.poll();
                }
                catch (Throwable t) {
                    LOG.error("Error while performing poll on PollingDocumentSource '" +
                        pdsRec.config.getName() + "'", t);
                }
                ++pdsRec.pollCount;
            }
        }
    }
    
    /**
     * Each source receives this engine through its constructor. The methods delegate to srvConn
     * and wrap server exceptions in ImportException. saveImage, saveBatchAndCommitTransaction and
     * rollbackBatchTransaction take a ProcessImpl, the type that startBatchTransaction returns.
     */
    class ImportEngineImpl implements ImportEngine {
        @Override
        public Job getJobByInstanceId(long jobInstanceId) throws ImportException {
            try {
                return srvConn.loadJobByInstanceId(jobInstanceId);
            }
            catch (ScanServerException_Exception ex) {
                throw new ImportException(ex);
            }
        }
        
        @Override
        public Job getJobByName(String jobName) throws ImportException {
            try {
                return srvConn.loadJobByName(jobName);
            }
            catch (ScanServerException_Exception ex) {
                throw new ImportException(ex);
            }
        }
        
        /**
         * Unlike its neighbours, this method wraps any Exception.
         */
        @Override
        public String getGlobalScript() throws ImportException {
            try {
                return srvConn.getGlobalScript();
            }
            catch (Exception ex) {
                throw new ImportException(ex);
            }
        }

        @Override
        public ProcessImpl startBatchTransaction(long jobId) throws ImportException {
            try {
                return srvConn.startDataTransaction(jobId);
            }
            catch (ScanServerException_Exception ex) {
                throw new ImportException(ex);
            }
        }

        /**
         * Only IOException from the upload is wrapped.
         */
        @Override
        public void saveImage(String filename, InputStream imageData, int byteCount, ProcessImpl proc) throws ImportException {
            try {
                srvConn.uploadImage(proc, imageData, byteCount, filename);
            }
            catch (IOException ex) {
                throw new ImportException(ex);
            }
        }

        /**
         * When the process's current step is a branching step with a non-blank script, the script
         * picks the batch's next branch name before upload. A blank or missing script only logs a
         * warning, and the upload proceeds without a branch name. A scripting error throws
         * ImportException and nothing is uploaded.
         */
        @Override
        public long saveBatchAndCommitTransaction(Batch batch, ProcessImpl proc) throws ImportException {
            try {
                // Check if the step is a branching step...
                StepImpl curStep = proc.getStepCurrent();
                if (curStep instanceof BranchingStepImpl) {
                    String stepScript = curStep.getConfiguration().getScript();
                    if (stepScript == null || (stepScript = stepScript.trim()).isEmpty())
                        LOG.warn(String.format(
                            "Branching step %s does not define a script to determine the next step",
                            curStep.getName()
                        ));
                    else {
                        String branchName = null;
                        TCContext ctx = new TCContext.TCRWImportdContext(batch);
                        // The global script comes first in the list, followed by the step's
                        // script.
                        ScriptExecutor scriptExec = new ScriptExecutor(senvFactory.newScriptEnvironment(),
                            Arrays.asList(srvConn.getGlobalScript(), stepScript));
                        try {
                            LOG.debug("Calling branching step's script function getBranchName");
                            ScriptObject so = scriptExec.callFunction("getBranchName", new Object[] {
                                ctx.getTCNode(batch),
                                curStep,
                                ScriptResult.ScriptResultConsts.Closing
                            });
                            // The result is either a scriptable object, whose BranchName property
                            // supplies the name, or a plain value converted directly to a string.
                            branchName = (so.isScriptable() ?
                                so.getNamedProperty(ScriptResult.ResultProp.BranchName.name()).asString() :
                                so.asString());
                            if (LOG.isDebugEnabled())
                                LOG.debug(String.format("getBranchName: %s", branchName));
                        }
                        catch (ScriptingException ex) {
                            LOG.error(String.format(
                                "Error while calling branching step's %s script function getBranchName",
                                curStep.getName()
                            ), ex);
                            throw new ImportException(ex);
                        }
                        finally {
                            // Disposal is in finally, so the executor is released on both success
                            // and error.
                            scriptExec.dispose();
                        }
                        batch.setNextBranchName(branchName);
                    }
                }
                return srvConn.uploadBatch(batch, proc, false);
            }
            catch (ScanServerException_Exception ex) {
                throw new ImportException(ex);
            }
        }

        @Override
        public ProcessImpl rollbackBatchTransaction(ProcessImpl proc) throws ImportException {
            try {
                return srvConn.rollbackDataTransaction(proc);
            }
            catch (ScanServerException_Exception ex) {
                throw new ImportException(ex);
            }
        }
        
        /**
         * Returns the directory checked in the constructor for readability and writability.
         */
        @Override
        public File getIgnoreInfoDirectory() {
            return ignoreInfoDir;
        }
        
        @Override
        public File getPermanentFailureDirectory() {
            return permanentFailureDir;
        }

        @Override
        public List<List> executeQueriesByName(String dsName,
        String query, Map<String, ?> params, Map<String, Integer> paramTypes) 
        throws ImportException {
            try {
                return srvConn.executeQueriesByName(dsName, query, params, paramTypes);
            }
            catch (ScanServerException_Exception ex) {
                throw new ImportException(ex);
            }
        }
        
        @Override
        public License getLicense() {
            return srvConn.getLicense();
        }
    }
    
    /**
     * For each enabled configuration, the success and failure sides are checked separately. A side
     * is purged only when its action is MoveToDirectory, its purge is enabled, its interval is
     * above 0 and its folder name is non-empty. File-system and XML configurations purge a local
     * directory. Every other configuration goes to purgeEmails, which casts it to
     * EmailSourceConfiguration.
     */
    private class PostProcessPurgeTask implements Runnable {
        public PostProcessPurgeTask() {
        }
        
        @Override
        public void run() {
            List<DocSourceRec> recs;
            // The copy is taken under the monitor checkConfigurations holds, so it never sees the
            // map mid-change. The purge then runs without blocking configuration scans.
            synchronized (ImportDaemon.this) {
                recs = new ArrayList<DocSourceRec>(docSources.values());
            }
            for (DocSourceRec dsRec : recs) {
                final DocumentSourceConfiguration dsc = dsRec.config;
                if (!dsc.isEnabled()) {
                    continue;
                }
                if (dsc.getSuccessAction() == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory &&
                    dsc.isSuccessMovePurgeEnabled() &&
                    dsc.getSuccessMovePurgeHourInterval() > 0 &&
                    !dsc.getSuccessMoveToFolder().isEmpty()) {
                    LOG.debug(String.format(
                    "PostProcessPurgeTask (%s) will check: [config=%s, moveDirectory=%s, purgeIntervalHours=%d]",
                    dsc.getDocumentSourceClassName(), dsc.getName(), dsc.getSuccessMoveToFolder(), dsc.getSuccessMovePurgeHourInterval()));
                    if (dsc instanceof FileSystemDocumentSourceConfiguration ||
                        dsc instanceof XmlDocumentSourceConfiguration) {
                        purgeFiles(dsc.getSuccessMoveToFolder(), dsc.getSuccessMovePurgeHourInterval());
                    }
                    else {
                        purgeEmails(dsc, dsc.getSuccessMoveToFolder(), dsc.getSuccessMovePurgeHourInterval());
                    }
                }
                
                if (dsc.getFailureAction() == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory &&
                    dsc.isFailureMovePurgeEnabled() &&
                    dsc.getFailureMovePurgeHourInterval() > 0 &&
                    !dsc.getFailureMoveToFolder().isEmpty()) {
                    LOG.debug(String.format(
                    "PostProcessPurgeTask (%s) will check: [config=%s, moveDirectory=%s, purgeIntervalHours=%d]",
                    dsc.getDocumentSourceClassName(), dsc.getName(), dsc.getFailureMoveToFolder(), dsc.getFailureMovePurgeHourInterval()));
                    if (dsc instanceof FileSystemDocumentSourceConfiguration ||
                        dsc instanceof XmlDocumentSourceConfiguration) {
                        purgeFiles(dsc.getFailureMoveToFolder(), dsc.getFailureMovePurgeHourInterval());
                    }
                    else {
                        purgeEmails(dsc, dsc.getFailureMoveToFolder(), dsc.getFailureMovePurgeHourInterval());
                    }
                }
            }
        }
        
        /**
         * Deletes each top-level entry of the folder whose lastModified is earlier than now minus
         * the interval, using FileUtils.deleteDir. A missing folder only logs a warning, and an
         * entry that cannot be deleted is logged and skipped.
         */
        private void purgeFiles(String moveToFolder, int movePurgeHourInterval) {
            if (moveToFolder == null || moveToFolder.isEmpty()) {
                LOG.warn("Null/empty watch folder name");
                return;
            }
            final File moveDir = new File(moveToFolder);
            if (!moveDir.exists()) {
                LOG.warn(String.format("Directory %s does not exist!", moveDir.getAbsolutePath()));
                return;
            }
            // The 60L makes the product long. For 1000 hours the result is 3,600,000,000 ms, which
            // exceeds the int maximum of 2,147,483,647. For 24 hours the age is 86,400,000 ms.
            final long lastModifiedBefore = movePurgeHourInterval * 60L * 60 * 1000; // Purge age in ms
            final long lastModifiedLimit = System.currentTimeMillis() - lastModifiedBefore;
            FileFilter filter = new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    // The comparison is strict, so an entry modified exactly at the limit is kept
                    // until the next run.
                    return pathname.lastModified() < lastModifiedLimit; // Purge if modified EARLIER than specified
                }
            };
            File[] subDirsWithFilter = moveDir.listFiles(filter);
            for (File file : subDirsWithFilter) {
                boolean actionSuccess = FileUtils.deleteDir(file);
                if (!actionSuccess) {
                    LOG.warn("Failed to delete " + file.getAbsolutePath());
                }
            }
        }
        
        /**
         * Chooses the mail backend by comparing the configuration's class name as a string. A
         * class name matching neither branch purges nothing. Failures are logged as warnings, and
         * the connection is closed in each branch's finally block.
         */
        private void purgeEmails(DocumentSourceConfiguration dsc, String moveToFolder, int movePurgeHourInterval) {
            if (moveToFolder == null || moveToFolder.isEmpty()) {
                LOG.warn("Null/empty watch folder name");
                return;
            }
            EmailSourceConfiguration esc = (EmailSourceConfiguration) dsc;
            final long lastModifiedBefore = movePurgeHourInterval * 60L * 60 * 1000; // Purge age in ms
            final long lastModifiedLimit = System.currentTimeMillis() - lastModifiedBefore;
            final Date lastModifiedLimitDate = new Date(lastModifiedLimit);
            if (dsc.getDocumentSourceClassName().equals("scanserver.importd.sources.ExchangeEmailSource")) {
                ExchangeService service = null;
                try {
                    service = ExchangeEmailSource.getExchangeService(new URI(esc.getUrl()), esc.getUsername(), esc.getPassword());
                    Folder watchFolder = ExchangeEmailSource.getFolderByName(service, moveToFolder);
                    if (watchFolder == null) {
                        return;
                    }
                    // A page size of Integer.MAX_VALUE asks for all matching items in one request.
                    ItemView view = new ItemView(Integer.MAX_VALUE);
                    List<SearchFilter> searchFilterCollection = new ArrayList<>();
                    searchFilterCollection.add(new SearchFilter.IsLessThan(ItemSchema.LastModifiedTime, lastModifiedLimitDate));
                    // A collection holding one filter joined with And selects the same items as
                    // that filter alone.
                    SearchFilter searchFilter = new SearchFilter.SearchFilterCollection(LogicalOperator.And, searchFilterCollection);
                    FindItemsResults<Item> res = service.findItems(watchFolder.getId(), searchFilter, view);
                    for (Item item : res.getItems()) {
                        if (item instanceof EmailMessage) {
                            // Each matching item is re-bound as an EmailMessage before deletion.
                            // Other item types are left in place.
                            EmailMessage message = EmailMessage.bind(service, item.getId());
                            // MoveToDeletedItems moves the message to the Deleted Items folder
                            // instead of erasing it.
                            message.delete(DeleteMode.MoveToDeletedItems);
                            LOG.debug("Deleted -> " + message.getSubject());
                            LOG.debug("Comparison (date ModifiedTime) -> " + message.getLastModifiedTime() + " < " + lastModifiedLimitDate);
                            LOG.debug("Verification -> " + (message.getLastModifiedTime().getTime() < lastModifiedLimit));
                        }
                    }
                }
                catch (Exception ex) {
                    LOG.warn(String.format("Failed to find/delete messages from watch folder %s", moveToFolder), ex);
                }
                finally {
                    if (service != null) {
                        service.close();
                    }
                }
            }
            else if (dsc.getDocumentSourceClassName().equals("scanserver.importd.sources.JavamailSource")) {
                Store store = null;
                javax.mail.Folder watchFolder = null;
                try {
                    store = JavamailSource.getStore(esc.getUrl(), esc.getUsername(), esc.getPassword());
                    watchFolder = JavamailSource.getFolderByName(store, moveToFolder);
                    if (watchFolder == null) {
                        return;
                    }
                    if (!watchFolder.isOpen()) {
                        LOG.trace("Opening watch folder");
                        // Read-write access is needed to set the DELETED flag below.
                        watchFolder.open(javax.mail.Folder.READ_WRITE);
                    }
                    
                    final Message[] watchMessages = watchFolder.getMessages();
                    if (watchMessages.length > 0) {
                        for (Message message : watchMessages) {
                            // When present, the header's first value is parsed as epoch
                            // milliseconds and overrides the received date. A non-numeric value
                            // throws NumberFormatException, which ends this folder's pass in the
                            // catch below.
                            String[] modifiedDateMillisArray = message.getHeader("modifiedDateMillis");
                            String modifiedDateMillis = null;
                            if (modifiedDateMillisArray != null && modifiedDateMillisArray.length > 0) {
                                modifiedDateMillis = modifiedDateMillisArray[0];
                            }
                            long lastModifiedTime = message.getReceivedDate().getTime();
                            if (modifiedDateMillis != null && !modifiedDateMillis.isEmpty()) {
                                lastModifiedTime = Long.parseLong(modifiedDateMillis);
                            }
                            // For example, with a 48-hour interval, a message received 50 hours
                            // ago and carrying no header is flagged, while one received 40 hours
                            // ago is kept.
                            if (lastModifiedTime < lastModifiedLimit) {
                                message.setFlag(Flags.Flag.DELETED, true);
                                LOG.debug("Deleted -> " + message.getSubject());
                                LOG.debug("Comparison (date ModifiedTime) -> " + new Date(lastModifiedTime) + " < " + new Date(lastModifiedLimit));
                                LOG.debug("Should delete -> " + (lastModifiedTime < lastModifiedLimit));
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    LOG.warn(String.format("Failed to find/delete messages from watch folder %s", moveToFolder), ex);
                }
                finally {
                    if (watchFolder != null && watchFolder.isOpen()) {
                        try {
                            // close(true) expunges the messages flagged DELETED, including those
                            // flagged before an exception ended the loop.
                            watchFolder.close(true);
                        }
                        catch (MessagingException ex) {
                            LOG.warn(String.format("Failed to close watch folder %s", moveToFolder), ex);
                        }
                    }
                    // Closes the store whether or not the folder steps succeeded.
                    SafeMethods.close(store);
                }
            }
        }
    }
}
