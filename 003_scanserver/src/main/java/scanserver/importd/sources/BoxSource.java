/*
 * A Box document source on the polling base class that holds a BoxManager built from the
 * configuration's crawler settings. Its batch logic is in createBatch, which turns one BatchItem
 * into a single batch inside an import transaction. It starts the transaction, runs the optional
 * job script's batch-created and pre-scan hooks, and drives one page producer per item. Then it
 * runs post-scan and either commits the batch or rolls back. postProcess and handleFailure are
 * per-item hooks that createBatch calls and that are empty here.
 */
package scanserver.importd.sources;

import com.miriria.importd.sources.DocumentSource;
import com.miriria.importd.sources.DocumentSourceException;
import com.miriria.importd.sources.ImportEngine;
import com.miriria.importd.sources.ImportException;
import com.miriria.importd.sources.PollingDocumentSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.ScanProfile;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.util.FileUtils;

import daltetec.boxcrawler.box.BoxManager;
import daltetec.model.RuntimeEnv;
import daltetec.model.workflow.ProcessImpl;
import daltetec.scanning.FileImportInfo;
import daltetec.scanning.ScanError;
import daltetec.scripting.JobScriptResult;
import daltetec.scripting.ScriptExecutor;

/**
 * Imports files from Box.
 */
public class BoxSource extends PollingDocumentSource<BoxSourceConfiguration> {
    
    private final static Logger LOG = Logger.getLogger(BoxSource.class);
    // polling-based BoxManager

    private BoxManager boxManager
    	= new BoxManager(BoxManager.DB_INIT_MODE.DEFAULT, false
        , getConfiguration().getBoxCrawlerConfig());
    
    /**
     * Pairs an item payload of unspecified type with its id; the id is what createBatch logs when
     * an item fails.
     */
    protected static class BoxItem {
        public Object message;
        public String id;

        public BoxItem(Object _message, String _id) {
            this.message = _message;
            this.id = _id;
        }
    }

    /**
     * createBatch may remove entries from this list after a user cancellation, so a caller holding
     * the same list sees it trimmed.
     */
    protected static class BatchItem {
        public List<BoxItem> messages;

        public BatchItem(List<BoxItem> _messages) {
            this.messages = _messages;
        }
    }

    public BoxSource(ImportEngine engine) {
        super(engine);
    }

    @Override
    public void poll() throws DocumentSourceException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void start() throws DocumentSourceException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void stop() {
        throw new UnsupportedOperationException("Not supported yet.");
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
     * Lets DocumentSourceException escape except after a pre-scan abort, which returns normally.
     * Other exceptions are logged and rolled back but not rethrown.
     */
    protected void createBatch(Job job, BatchItem batchItem) throws DocumentSourceException {

        // Used only for the total-duration debug line in the outer finally block.
        long trxStart = System.currentTimeMillis();
        ProcessImpl proc = null;
        boolean preScanAbort = false;
        try {
            // If starting the transaction throws, proc stays null, and the catch block then skips
            // the rollback.
            proc = this.getEngine().startBatchTransaction(job.getId());
            if (LOG.isDebugEnabled())
                LOG.debug(String.format("Started TRX %d in process %d", proc.getTrxId(), proc.getId()));

            Batch batch = this.newBatch(job);
            // A blank or whitespace-only script is passed on as null. Every hook call below is
            // guarded by a null check on scriptExec.
            String jobScript = job.getScript() == null || job.getScript().trim().isEmpty() ? null : job.getScript();
            ScriptExecutor scriptExec = this.createJobScriptExecutor(jobScript);            
            TCContext tcctx = new TCContext.TCRWContext(null, RuntimeEnv.importd);
            ScanProfile scanProfile = getScanProfile(job);

            // The producer writes its output here, and the inner finally deletes the directory
            // whether the batch succeeded or not.
            File tmpDir = FileUtils.createTempDir();
            try {
                if (scriptExec != null)
                    this.callJobScriptBatchCreated(scriptExec, tcctx, batch);

                JobScriptResult.PreScanResult jsPreScan = null;
                if (scriptExec != null) {
                    jsPreScan = this.callJobScriptPreScan(scriptExec, tcctx, batch);
                    // The flag is set before the throw so the outer catch, after rolling back,
                    // returns quietly instead of rethrowing.
                    preScanAbort = jsPreScan.isAbortOp();
                    if (preScanAbort) {
                        throw new DocumentSourceException("Job script preScan instructed abort");
                    }
                }

                ImportdFilePageProducer pageProducer = new ImportdFilePageProducer(batch, this.getEngine().getLicense(), this, tcctx, scriptExec, proc);
                pageProducer.setScanProfile(scanProfile);
                // With batch separations off, every item in batchItem ends up in the one batch
                // created above.
                pageProducer.setApplyBatchSeparations(false);
                pageProducer.setOutputPath(tmpDir.getAbsolutePath() + File.separator);

                // The pre-scan results are applied only when a script ran; otherwise the producer
                // keeps its own settings.
                if (jsPreScan != null) {
                    pageProducer.setAllowedExtensions(jsPreScan.getAllowedExtensions());
                    pageProducer.addScanTimeBarcodeDetection(jsPreScan.getDetectBarcodeTypesWhileScanning());

                    batch.setBarcodeDetectionSides(jsPreScan.getDetectBarcodesOnPageSides());
                    batch.setBarcodeReaderSettings(jsPreScan.getBarcodeReaderSettings());
                }

                int i = 0;
                Iterator<BoxItem> batchMessages = batchItem.messages.iterator();
                while (batchMessages.hasNext()) {
                    BoxItem email = batchMessages.next();
                    i++;
                    if (LOG.isDebugEnabled())
                        LOG.debug(String.format("Processing email %d/%d", i, batchItem.messages.size()));
                    
                    ScanError res = ScanError.NONE;
                    try {
                        // A fresh list for each item keeps import info from an earlier item from
                        // carrying over.
                        List<FileImportInfo> importFiles = new ArrayList<FileImportInfo>();
                        pageProducer.setFileImportInfos(importFiles);
                        res = pageProducer.acquire(-1);
                    } catch (Exception ex) {
                        // handleFailure runs before the rethrow, which stops processing the
                        // remaining items and leads to the outer rollback.
                        LOG.error("Failed to process " + email.id, ex);
                        handleFailure(email, true);
                        throw ex;
                    }
                    // On cancellation, the remaining items are removed from batchItem.messages
                    // through the iterator, which ends the loop and keeps them out of the
                    // postProcess loop. For example, with 5 items and cancellation at item 2,
                    // items 3–5 are removed and postProcess runs for items 1 and 2.
                    if (res == ScanError.USER_CANCELLATION) {
                        // We're done
                        while(batchMessages.hasNext()) {
                            batchMessages.next();
                            batchMessages.remove();
                        }
                    }
                }

                if (scriptExec != null)
                    this.callJobScriptPostScan(scriptExec, tcctx, batch);
                // Only a batch with at least one page is committed; an empty one is rolled back,
                // so no empty batch is saved.
                if (batch.getPageCount() > 0) {
                    if (scriptExec != null)
                        this.callJobScriptBatchWillClose(scriptExec, tcctx, batch);

                    long batchId = this.getEngine().saveBatchAndCommitTransaction(batch, proc);
                    LOG.info("Saved batch with ID " + batchId);
                }
                else {
                    LOG.info("Nothing to import, rolling back transaction.");
                    this.getEngine().rollbackBatchTransaction(proc);
                }
                // Runs after a commit or a rollback, for every item still in the list, but not
                // when an exception left the try block.
                for (BoxItem message : batchItem.messages) {
                    postProcess(message, true);
                }
            }
            finally {
                // The executor and temp directory are released before the outer catch performs any
                // rollback.
                if (scriptExec != null)
                    scriptExec.dispose();
                if (tmpDir != null)
                    FileUtils.deleteTempDir(tmpDir);
            }
        }
        catch (Exception ex) {
            // DocumentSourceException and FileUploadException are not logged here; every other
            // exception is.
            if (!(ex instanceof DocumentSourceException) &&  !(ex instanceof DocumentSource.FileUploadException))
                LOG.error("Error while creating / saving batch", ex);
            if (proc != null) {
                LOG.debug(String.format("Rolling back TRX %d in process %d", proc.getTrxId(), proc.getId()));
                // A rollback failure is only logged, so the original exception still decides the
                // outcome below.
                try {
                    this.getEngine().rollbackBatchTransaction(proc);
                }
                catch (ImportException ex1) {
                    LOG.error("Failed to rollback transaction", ex1);
                }
            }
            
            // With a pre-scan abort, the method returns normally. A DocumentSourceException is
            // rethrown, and any other exception ends here after logging and rollback.
            if (preScanAbort) {
                // Job script requested abort
                return;
            }
            else if (ex instanceof DocumentSourceException)
                throw (DocumentSourceException) ex;
        }
        finally {
            // The timing line needs a transaction id, so it is skipped when the transaction never
            // started.
            if (LOG.isDebugEnabled() && proc != null) {
                long now = System.currentTimeMillis();
                LOG.debug(String.format("Done with TRX %d in process %d, total time %d ms", proc.getTrxId(), proc.getId(), now - trxStart));
            }
        }
    }
    
    protected void postProcess(BoxItem email, boolean addToIgnoreListOnFail) throws DocumentSourceException {
    }
    
    protected void handleFailure(BoxItem email, boolean addToIgnoreListOnFail) throws DocumentSourceException {
    }
}
