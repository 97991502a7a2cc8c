package com.miriria.importd.sources;

import com.miriria.tc.model.object.ScanSource;
import com.miriria.tc.model.object.ScriptResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.tc.model.objectimpl.TCBatch;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.tc.model.objectimpl.TCDocument;
import scanclient.tc.model.objectimpl.TCPage;

import daltetec.model.RuntimeEnv;
import daltetec.model.workflow.ProcessImpl;
import daltetec.scripting.JobScriptResult;
import daltetec.scripting.ScriptEnvironmentFactory;
import daltetec.scripting.ScriptExecutor;
import daltetec.scripting.ScriptObject;
import daltetec.scripting.ScriptingException;
import daltetec.util.SafeMethods;

import scanserver.importd.DbServerScript;

/**
 * Base class for a source of documents.
 * <p>
 * Instances are created with the {@link ImportEngine} they run under; the configuration
 * is supplied through {@link #setConfiguration(DocumentSourceConfiguration) }.
 */
public abstract class DocumentSource<C extends DocumentSourceConfiguration>
{
    private static final Logger LOG = Logger.getLogger(DocumentSource.class);
    /**
     * Day precision only: a record's header keeps year, month and day, so any time of day is lost
     * after a save and reload.
     */
    protected static final String IGNORE_DATEFORMAT = "yyyy-MM-dd";    
    
    
    /**
     * Keyed by item id; each RetryRec counts the retries made for that item.
     */
    protected Map<String,RetryRec> retryRecs = new HashMap<String,RetryRec>();
    /**
     * Kept oldest first: ignoreItem only appends a record for today, and cleanupIgnoreInfo stops
     * at the first record that is not older than its cutoff.
     */
    protected List<IgnoreRec> ignoreRecs = new LinkedList<IgnoreRec>();
    /**
     * Every item listed in ignoreRecs, as a set for fast lookup; ignoreItem, loadIgnoreInfo and
     * cleanupIgnoreInfo update it together with ignoreRecs.
     */
    protected Set<String> ignoreItems = new HashSet<String>();
    /**
     * Modification time of the ignore file at the last load or save, or 0 before either.
     * loadIgnoreInfo rereads the file only when its time differs from this.
     */
    protected long ignoreFileLastMod = 0;
    
    private C config;
    private final ImportEngine engine;
    private ScriptEnvironmentFactory scriptEnvFactory;

    /**
     * The configuration stays null until setConfiguration is called, and getJob, newBatch and
     * cleanupIgnoreInfo dereference it.
     */
    protected DocumentSource(ImportEngine engine) {
        this.engine = engine;
    }
    
    protected final ImportEngine getEngine() {
        return this.engine;
    }
    
    
    
    public final void setConfiguration(C config) {
        this.config = config;
    }
    
    protected final C getConfiguration() {
        return this.config;
    }
    
    
    
    public abstract void start() throws DocumentSourceException;
    public abstract void stop();
    
    
    /**
     * Returns the active scan profile for this job. Will be <code>null</code> if there is no active scan profile,
     * e.g. if folder scanning is not currently enabled (if the job has a scan profile but it's not for folder scanning, it will
     * be ignored, not even its barcode reader settings will be used).
     */
    protected final ScanProfile getScanProfile(Job job) {
        
        // A null profile list and a list with no FOLDER profile both give null. When there are
        // several FOLDER profiles, the first one in list order is used.
        if (job.getAllowedScanProfiles() != null) {
            
            // find out if we have a folder-source profile, ignore others
            for(ScanProfile sp : job.getAllowedScanProfiles()) {
                if (sp.getSource() == ScanSource.FOLDER) {
                    LOG.info(String.format("Using scan profile [%s] which has %d image operations",sp.getName(),sp.getImageOperationsCount()));
                    return sp;
                }
            }
            
            // return null if there is no allowed folder-source scan profile
            return null;
        }

        // return null if there are no allowed scan profiles at all
        return null;
    }
    
    
    
    /**
     * Returns this document source's script environment factory. If the factory is (re)created,
     * "script-wrapped" versions of classes {@link DbServerScript} 
     * will be added.
     */
    protected final ScriptEnvironmentFactory getScriptEnvironmentFactory() {
    
        // Created on the first call and reused afterwards.
        if (scriptEnvFactory == null) {
        
            // Use only a subset of functions in the ODC
            Set<Class> classes = new HashSet<Class>();
            classes.add(DbServerScript.class);
            
            scriptEnvFactory = new ScriptEnvironmentFactory(daltetec.model.RuntimeEnv.importd, null, classes);
        }
        
        return scriptEnvFactory;
    }
    
    
    
    
    
    
    
    
    /** Creates a ScriptExecutor that contains both the global and the given job scripts.
     * Will return null if jobScript is null.
     */
    protected final ScriptExecutor createJobScriptExecutor(String jobScript) throws ImportException
    {
        // Callers get null when jobScript is null. The callJobScript methods dereference
        // scriptExec, so check for null before calling them.
        ScriptExecutor scriptExec = null;
        
        if (jobScript != null) {
        
            // The global script is passed ahead of the job script. An ImportException from
            // getGlobalScript propagates to the caller.
            scriptExec = new ScriptExecutor(this.getScriptEnvironmentFactory().newScriptEnvironment(),
                                            Arrays.asList(new String[] {this.getEngine().getGlobalScript(), jobScript}));
        }
        
        return scriptExec;
    }  
    
    
    
    /** Calls the Job script <b>batchCreated</b> method with the given batch, if it exists. */
    protected void callJobScriptBatchCreated(ScriptExecutor scriptExec, TCContext tcctx, Batch batch)
            throws ScriptingException
    {
        LOG.debug("Calling Job script function batchCreated");
        ScriptObject func = scriptExec.getScriptObject("batchCreated");
        
        // If the script has no batchCreated function, nothing is called and no error is raised.
        if (func != null)
            scriptExec.callFunction(func, new Object[] {tcctx.getTCNode(batch)});
    }
    
    
    
    /** Calls the Job script <b>preScan</b> method with the given batch and returns an object with its results. 
     * The method will always return a <code>JobScriptResult.PreScanResult</code> object even if the job script 
     * did not specify/define a function called <b>preScan</b> - the object will be created with no properties and
     * default (null) values for such properties, indicating that the defaults should be used with the upload.
     */
    protected JobScriptResult.PreScanResult callJobScriptPreScan(ScriptExecutor scriptExec, TCContext tcctx, Batch batch)
            throws ScriptingException
    {
        LOG.debug("Calling Job script function preScan");
        ScriptObject func = scriptExec.getScriptObject("preScan");
        ScriptObject scriptObj = null;
        
        if (func != null) {
        
            scriptObj = scriptExec.callFunction(func, new Object[] {tcctx.getTCNode(batch)});
        }
        
        // When preScan is missing or returns nothing, the result is built from null, so every
        // property keeps its default.
        JobScriptResult.PreScanResult result = new JobScriptResult.PreScanResult(scriptObj != null ? scriptObj.getJsObject() : null);
        
        if (LOG.isDebugEnabled() && scriptObj != null) {
        
            LOG.debug(String.format("preScan: abort=%s, allowed exts=%s, barcodes=%s, barcode detection sides=%s, %d barcode configurations.",
            
                        result.isAbortOp(),
                        result.getAllowedExtensions() != null ? result.getAllowedExtensions() : "null",
                        result.getDetectBarcodeTypesWhileScanning() != null ? result.getDetectBarcodeTypesWhileScanning() : "null",
                        result.getDetectBarcodesOnPageSides() != null ? result.getDetectBarcodesOnPageSides() : "null",
                        result.getBarcodeReaderSettings() != null ? result.getBarcodeReaderSettings().size() : 0));
        }
        
        return result;
    }
    
    
    
    /** Calls the Job's script <b>pageArrived</b> method with the given batch and page and returns its results
     * as a two-element array holding the separation and retention values (either may be <code>null</code>).
     * Returns <code>null</code> if the job script does not define a function called <b>pageArrived</b>. */
    public ScriptResult.ScriptResultConsts[] callJobScriptPageArrived(ScriptExecutor scriptExec, TCContext ctx, Batch batch, Page page)
            throws ScriptingException
    {
        LOG.debug("Calling Job script function pageArrived");
        ScriptObject func = scriptExec.getScriptObject("pageArrived");
        
        if (func == null)
            return null;
        
        // These casts assume the context maps a Batch to a TCBatch and a Page to a TCPage;
        // anything else throws ClassCastException.
        TCBatch tcbatch = (TCBatch) ctx.getTCNode(batch);
        TCPage tcpage = (TCPage) ctx.getTCNode(page);
        ScriptResult.ScriptResultConsts jsSeparation = null;
        ScriptResult.ScriptResultConsts jsRetention = null;
        
        ScriptObject so = scriptExec.callFunction(func, new Object[] {tcbatch, tcpage});
        
        // Once the function exists, the result is always a two-element array. A non-object return
        // value, a missing property or a property of another type leaves that slot null.
        if (so.isScriptable()) {
            
            if (so.hasNamedProperty(ScriptResult.ResultProp.Separation.name())) {
                
                ScriptObject sepSo = so.getNamedProperty(ScriptResult.ResultProp.Separation.name());
                
                if (sepSo.isJavaObject()) {
                    
                    Object sepJo = sepSo.asJavaObject();
                    
                    if (sepJo instanceof ScriptResult.ScriptResultConsts) {
                        
                        jsSeparation = (ScriptResult.ScriptResultConsts)sepJo;
                    }
                }
            }
            
            if (so.hasNamedProperty(ScriptResult.ResultProp.Retention.name())) {
                
                ScriptObject retSo = so.getNamedProperty(ScriptResult.ResultProp.Retention.name());
                
                if (retSo.isJavaObject()) {
                    
                    Object retJo = retSo.asJavaObject();
                    
                    if (retJo instanceof ScriptResult.ScriptResultConsts) {
                        
                        jsRetention = (ScriptResult.ScriptResultConsts)retJo;
                    }
                }
            }
        }
        
        return new ScriptResult.ScriptResultConsts[] {jsSeparation, jsRetention};
    }
    
    
    
    /** Calls the Job's script <b>pageScanned</b> method with the given batch, document and page and returns its result. 
     * Returns <code>null</code> if the job script does not define a function called <b>pageScanned</b>
     * or if the function did not return a <code>ScriptResultConsts</code> value. */
    public ScriptResult.ScriptResultConsts callJobScriptPageScanned(ScriptExecutor scriptExec, TCContext ctx, Batch batch, Document doc, Page page)
            throws ScriptingException
    {
        LOG.debug("Calling Job script function pageScanned");
        ScriptObject func = scriptExec.getScriptObject("pageScanned");
        
        if (func == null)
            return null;
        
        TCBatch tcbatch = (TCBatch) ctx.getTCNode(batch);
        TCDocument tcdoc = (TCDocument) ctx.getTCNode(doc);
        TCPage tcpage = (TCPage) ctx.getTCNode(page);
        
        ScriptObject so = scriptExec.callFunction(func, new Object[] {tcbatch, tcdoc, tcpage});
        
        // Any other return type yields null, the same as a missing function, so callers cannot
        // tell the two cases apart.
        if (so.isJavaObject()) {
        
            Object jo = so.asJavaObject();
            
            if (jo instanceof ScriptResult.ScriptResultConsts) {
                
                return (ScriptResult.ScriptResultConsts)jo;
            }
        }
        
        return null;
    }    
    
    
    /** Calls the Job script <b>postScan</b> method with the given batch. */
    protected void callJobScriptPostScan(ScriptExecutor scriptExec, TCContext ctx, Batch batch)
            throws ScriptingException
    {
        LOG.debug("Calling Job script function postScan");
        ScriptObject func = scriptExec.getScriptObject("postScan");
        
        if (func != null)
            scriptExec.callFunction(func, new Object[] {ctx.getTCNode(batch)});        
    }
    
    
    
    /** Calls the Job script <b>batchWillClose</b> method with the given batch. */
    protected void callJobScriptBatchWillClose(ScriptExecutor scriptExec, TCContext ctx, Batch batch)
            throws ScriptingException
    {
        LOG.debug("Calling Job script function batchWillClose");
        ScriptObject func = scriptExec.getScriptObject("batchWillClose");
        
        if (func != null)
            scriptExec.callFunction(func, new Object[] {ctx.getTCNode(batch)});        
    }    
    
    
    /** Saves the given file through the engine, using the provided name. */
    public void uploadFile(File file, String filename, ProcessImpl proc) throws FileUploadException
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Uploading file %s as %s", file.getAbsolutePath(), filename));
        }

        FileInputStream fin = null;
        
        try {
            
            fin = new FileInputStream(file);
            // The length passed is the file size at the time of this call.
            getEngine().saveImage(filename, fin, (int)file.length(), proc);
        }
        catch(Exception ex) {
            // Every failure, including ImportException from the engine, reaches the caller as a
            // FileUploadException.
            throw new FileUploadException(ex);
        }
        finally {
            
            // The stream is closed whether the save succeeds or fails.
            SafeMethods.close(fin);
        }
    }    
    
    
    /**
     * @return File object that points to the ignore info file.
     */
    protected abstract File getIgnoreFile();
    
    
    /** Returns additional comment lines for the ignore file, if any */
    protected abstract List<String> getIgnoreFileCommentLines();
    
    
    /** Saves ignore info to disk */
    protected void saveIgnoreInfo()
    {
        // Rewrites the whole file from memory. The format is "#" comment lines, then for each
        // record a bracketed date header followed by one item id per line. loadIgnoreInfo reads
        // this format back.
        File ignoreFile = this.getIgnoreFile();
        DateFormat df = new SimpleDateFormat(IGNORE_DATEFORMAT);
        BufferedWriter writer = null;
        
        try {
            
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ignoreFile),"UTF-8"));
            
            List<String> commentLines = this.getIgnoreFileCommentLines();
            
            if (commentLines != null) {
                
                for(String line : commentLines) {
                    
                    // The prefix makes loadIgnoreInfo skip the line.
                    if (!line.startsWith("#")) {
                    
                        line = "# " + line;
                    }
                    
                    writer.write(line);
                    writer.newLine();
                }
            }
            
            for(IgnoreRec irec : ignoreRecs) {
                
                writer.write("[" + df.format(irec.date) + "]"); 
                writer.newLine();
                
                // An item id that starts with "#", is wrapped in brackets or contains a line break
                // would be read back wrongly by loadIgnoreInfo.
                for(String fname : irec.items) {
                    
                    writer.write(fname);
                    writer.newLine();
                }
            }   
        }
        catch(IOException ex) {
            
            // On failure the in-memory records are kept, but the file may be partly written.
            LOG.warn("Could not save ignore information, ignored items will NOT be remembered!", ex);
        }
        finally {
            
            SafeMethods.close(writer);
        }
        
        // Read after the writer is closed, so the next loadIgnoreInfo sees an unchanged time and
        // does not reread this instance's own write. The time is stored even when the write
        // failed.
        this.ignoreFileLastMod = ignoreFile.lastModified();
    }

    
    /** Loads ignore info from disk
     * 
     */
    protected void loadIgnoreInfo()
    {
        File ignoreFile = this.getIgnoreFile();
        
        // Skipped when the file is null, missing or unchanged since the last load or save.
        if (ignoreFile != null && ignoreFile.exists() && ignoreFile.lastModified() != this.ignoreFileLastMod) {
        
            // Stored before reading, so a read that fails is not retried until the file changes
            // again.
            this.ignoreFileLastMod = ignoreFile.lastModified();                
            
            DateFormat df = new SimpleDateFormat(IGNORE_DATEFORMAT);
            BufferedReader reader = null;
            int ignoredFileCount = 0;

            try {

                // Once the file is open, the records and items in memory are replaced by the
                // ones parsed from it.
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(ignoreFile),"UTF-8"));
                this.ignoreRecs.clear();
                this.ignoreItems.clear();
                IgnoreRec irec = null;
                boolean ignoreEntries = false;
                String line;

                while((line = reader.readLine()) != null) {

                    if (line.startsWith("#"))
                        continue;

                    if (line.startsWith("[") && line.endsWith("]")) {

                        // The trim allows spaces inside the brackets.
                        String dateStr = line.substring(1, line.length() - 1).trim();
                        
                        try {
                        
                            Date date = df.parse(dateStr);
                            irec = new IgnoreRec(date);
                            this.ignoreRecs.add(irec);
                            // After a valid header, the items below it are taken again.
                            ignoreEntries = false;

                            if (LOG.isTraceEnabled()) {

                                LOG.trace("New IgnoreRec for " + dateStr);
                            }
                        }
                        catch(ParseException ex) {
                            
                            LOG.warn("Could not parse date line in ignore file: " + line + ". Will NOT ignore items listed immediately below it!", ex);
                            // Items under this header are skipped until the next header that
                            // parses; irec still points to the previous record, and this flag
                            // keeps them out of it.
                            ignoreEntries = true;
                        }
                    }
                    else {

                        // Items that appear before any header are also skipped, because irec is
                        // still null.
                        if (!ignoreEntries && irec != null) {

                            if (LOG.isTraceEnabled()) {

                                LOG.trace("Will ignore item " + line);
                            }

                            irec.items.add(line);
                            this.ignoreItems.add(line);
                            ignoredFileCount++;
                        }
                        else {

                            LOG.warn("NOT ignoring item " + line);
                        }
                    }
                }

            }
            catch(IOException ex) {

                LOG.error("Could not read ignored items information!", ex);
            }
            finally {

                SafeMethods.close(reader);
            }
            
            LOG.info("Will ignore " + ignoredFileCount + " items listed in the ignore file");
        } 
        else {
            
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("Ignore file [%s] does not exist or not modified since last access, will not read.",
                            (ignoreFile != null ? ignoreFile.getAbsolutePath() : "null")));
            }
        }
    }
    
    
    protected void ignoreItem(String itemId)
    {
        // Midnight at the start of today, local time.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Date dayStart = cal.getTime();

        IgnoreRec ignoreRec;

        // The last record is reused if it is dated today or later. Otherwise a record for today is
        // appended, which keeps the list in ascending date order.
        if (this.ignoreRecs.isEmpty() || (ignoreRec = this.ignoreRecs.get(this.ignoreRecs.size() - 1)).date.before(dayStart)) {
            
            LOG.debug("Creating new IgnoreRec");
            ignoreRec = new IgnoreRec(dayStart);
            this.ignoreRecs.add(ignoreRec);
        }

        LOG.info("Will ignore item " + itemId);
        // The list may hold the same id twice; the set holds it once.
        ignoreRec.items.add(itemId);
        this.ignoreItems.add(itemId);

        // The whole file is rewritten for each ignored item.
        this.saveIgnoreInfo();
    }
    
    
    /** Removes from the ignore info any items older than the configured "days back".
     * 
     */
    protected void cleanupIgnoreInfo()
    {
        // The setter does not enforce MIN_ERROR_HISTORY_DAYS or MAX_ERROR_HISTORY_DAYS.
        int maxIgnoreDays = this.getConfiguration().getErrorHistoryDays();
        
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // With 30 days, the cutoff is midnight 30 days ago. A record dated exactly at the cutoff
        // is kept, and anything earlier is removed.
        cal.add(Calendar.DAY_OF_MONTH, -maxIgnoreDays);
        
        Date oldestDate = cal.getTime();
        boolean modified = false;
        DateFormat df = new SimpleDateFormat(IGNORE_DATEFORMAT);

        Iterator<IgnoreRec> irecs = this.ignoreRecs.iterator();
        
        while(irecs.hasNext()) {
            
            IgnoreRec irec = irecs.next();
            
            // This relies on ignoreRecs being in ascending date order: the first record that is
            // not too old ends the scan.
            if (irec.date.before(oldestDate)) {
                
                LOG.info("Removing items listed under " + df.format(irec.date) + " from ignore info");
                irecs.remove();
                this.ignoreItems.removeAll(irec.items);
                modified = true;
            }
            else {
                break;
            }
        }
        
        // The file is rewritten only when at least one record was removed.
        if (modified)
            this.saveIgnoreInfo();
    }    
    
    
    /** Loads the Job for this DocumentSource and returns it.
     * @throws DocumentSourceException with details of the cause.
     */
    protected final Job getJob() throws DocumentSourceException
    {
        Job job;
        
        try {
            
            // Requires setConfiguration to have been called.
            job = this.getEngine().getJobByInstanceId(this.getConfiguration().getJobInstanceId());
        }
        catch(ImportException ex) {
            
            throw new DocumentSourceException("Error while loading job", ex);
        }
        
        // This never returns null; a missing job becomes an exception.
        if (job == null)
            throw new DocumentSourceException("Could not find Job with instanceId " + this.getConfiguration().getJobInstanceId());
        
        return job;
    }
    
    
    
    /** Creates a new {@link Batch} for the given {@link Job} and configures it with the batch status 
     * and priority options for this DocumentSource's configuration.
     */
    protected final Batch newBatch(Job job)
    {
        // The name is evaluated after createBatch so the naming expression can use the new batch.
        Batch batch = job.createBatch();
        
        // assign the batch name
        batch.setName(job.evaluateField(batch, job.getBatchNaming()));
        
        // set the configured batch priority
        batch.setPriority(this.getConfiguration().getBatchPriority());
        
        // set the configured batch status
        String status = this.getConfiguration().getBatchStatus();
        
        // A status the job does not list is silently dropped, and the batch keeps whatever status
        // createBatch gave it.
        if (status != null && job.getBatchStatuses().contains(status))
            batch.setStatus(status);
        
        if (LOG.isDebugEnabled()) {
            
            LOG.debug(String.format("Created new batch with name=[%s], priority=%d, status=[%s]",batch.getName(),batch.getPriority(),batch.getStatus()));
        }
        
        return batch;
    }
    
    
    
    
    
    
    // ===========================================================================
    //
    //  Inner classes
    //
    // ===========================================================================  
    
    protected static class RetryRec
    {
        public final String itemId;
        public int retries = 0;
        
        public RetryRec(String _itemId) {
            itemId = _itemId;
        }
    }
    
    
    protected static class IgnoreRec 
    {
        /**
         * Records from ignoreItem hold midnight of their day; records loaded from the file hold
         * midnight of the parsed header date.
         */
        public final Date date;
        public final List<String> items = new LinkedList<String>();
        
        public IgnoreRec(Date date) {
            this.date = date;
        }
    }
    
    
    /**
     * Thrown by {@link DocumentSource#uploadFile(java.io.File, java.lang.String, daltetec.model.workflow.ProcessImpl) }
     */
    public static class FileUploadException extends Exception {
        
        private static final long serialVersionUID = -7547912895288346563L;
        
        public FileUploadException(String message)
        {
            super(message);
        }
        
        public FileUploadException(Throwable cause)
        {
            super(cause);
        }
        
        public FileUploadException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }     
           
}
