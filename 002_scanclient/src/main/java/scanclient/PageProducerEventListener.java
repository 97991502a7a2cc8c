/*
 * Reacts to the events of a page producer while it scans into the current batch of a scan task
 * context. imageAppended runs each arriving page through the job script, then either puts it in
 * place of the next page to replace or hands it to the job. It then deletes the files of dropped
 * pages, updates the batch statistics and refreshes the tree, and refreshes the documents viewer
 * at a rate that slows as the job grows. closeAndSwitchBatch ends the batch at a separation, makes
 * the event's next batch current and calls reInit. The fields prevRefresh, jobPageCount, replIdx
 * and deleteNext carry state from one event to the next.
 */
package scanclient;

import com.miriria.tc.model.object.ActionType;
import com.miriria.tc.model.object.CallContext;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.ScriptResult;

import java.util.List;

import javax.swing.tree.TreePath;

import scanclient.gui.tasks.AcquireImagesTask;
import scanclient.gui.tasks.ScanTaskContext;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.script.JobScriptResult;
import scanclient.script.ScriptManager;
import scanclient.script.run.JobScriptingRuntime;

import daltetec.scanning.PageProducerEvent;
import daltetec.scanning.PageProducerListener;
import daltetec.scanning.ScanError;

//////////////////////////////////////////////////////////////// INNER CLASS ///////////////
class PageProducerEventListener  implements PageProducerListener
{
    final ScanClientView outerView;
    final ScanTaskContext context;
    final ScanProfile scanProfile;
    final AcquireImagesTask task;
    /**
     * When above 0, the script's separation and retention answers are overridden, so each page is
     * kept and nothing is separated.
     */
    final int acquireCount;
    
    // refresh timer, jobPageCount
    long prevRefresh;
    /**
     * The current job's page count, taken at construction and in reInit and raised for each kept
     * page; it picks the viewer refresh interval.
     */
    int  jobPageCount;
    
    //replacement
    final Page[] replacePages;
    /**
     * Index of the next page in replacePages to be replaced; it only grows, until reInit resets it
     * to 0.
     */
    int replIdx;
    
    /**
     * Set after a front page was dropped, so that the back page following it is dropped too; the
     * next page clears it whatever its side.
     */
    boolean deleteNext;
    
    // decoded message texts used by the log calls below
    private static final String[] strings;
    
    /**
     * Builds the table of log texts from two blocks. Each chunk is XORed with its block's key and
     * with a mask chosen by position modulo 7. When the first block ends, the loop switches to the
     * second block with its own first length and key, and it stops at the end of that block.
     */
    static
    {
        String[] decoded = new String[20];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = ' ';
        int key = 107;
        boolean secondBlock = false;
        int pos = -1;
        while (true) {
            // pos starts at -1 for each block, so this step puts the first chunk at 0; for each
            // later chunk it skips the length char read below.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 211;
                        break;
                    case 3:
                        mask = 221;
                        break;
                    case 4:
                        mask = 173;
                        break;
                    case 5:
                        mask = 241;
                        break;
                    default:
                        mask = 232;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                // each following chunk is preceded by its length
                chunkLength = data.charAt(pos);
            } else if (!secondBlock) {
                data = "";
                dataLength = data.length();
                chunkLength = '\u001a';
                pos = -1;
                key = 37;
                secondBlock = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }
    
    //////////////////////////////////////////////////////////// PageProducerEventListener.<init/>()
    PageProducerEventListener(ScanClientView outerView, ScanTaskContext context, ScanProfile scanProfile, Page[] replacePages, int acquireCount, AcquireImagesTask task)
    {
        this.outerView = outerView;
        this.context = context;
        this.scanProfile = scanProfile;
        this.replacePages = replacePages;
        this.acquireCount = acquireCount;
        this.task = task;
        // Starting the refresh clock here means the first viewer refresh waits a full interval
        // after the listener is created.
        prevRefresh = System.currentTimeMillis();
        jobPageCount = context.getCurrentJob().getPageCount();
        replIdx = 0;
        deleteNext = false;
    }
    
    //////////////////////////////////////////////////////////// PageProducerEventListener.reInit()
    void reInit()
    {
        // Puts the per-batch state back as the constructor set it, now based on the job of the
        // batch that just became current.
        prevRefresh = System.currentTimeMillis();
        jobPageCount = context.getCurrentJob().getPageCount();
        replIdx = 0;
        deleteNext = false;
    }
    //////////////////////////////////////////////////////////// PageProducerEventListener.closeAndSwitchBatch()
    public void closeAndSwitchBatch(final PageProducerEvent event)
    {
        ScanClientView.logger.debug(strings[14]);
        
        JobScriptingRuntime job;
        try {
            // The job script's postScan sees the outgoing batch first; if the script fails, the
            // failure is logged and the switch goes on.
            if ((job = ScriptManager.getJobScriptImpl(context.getCurrentJob())) != null) {
                job.postScan(context.getCurrentBatch());
            }
        } catch (Exception e) {
            ScanClientView.logger.error(strings[12], e);
        }
        
        // An outgoing batch without pages is deleted without asking, instead of being closed.
        if (context.getCurrentBatch().getPageCount() == 0) {
            ScanClientView.logger.debug(strings[0]);
            outerView.deleteCurrentBatch_NoQuestions(true, ActionType.BatchSeparation);
        } else {
            ScanClientView.logger.debug(String.format(strings[15], context.getCurrentBatch().getUuid()));
            
            // Closes or suspends the batch, as the event asks, with no error dialogs and no window
            // refresh; the refresh comes when the next batch becomes current.
            boolean result = outerView.closeBatch
            (
                context.getCurrentBatch(), 
                event.getSuspendCurrentBatch(),
                CallContext.BatchSeparation,
                false, 
                false,
                ActionType.BatchSeparation
            );
            // On failure the event is flagged and the method returns early, so the current batch
            // stays current and no switch happens.
            if (!result) {
                ScanClientView.logger.debug(String.format(strings[3], context.getCurrentBatch().getUuid()));
                event.setCloseBatchFailed(true);
                return;
            }
        }
        ScanClientView.logger.debug(String.format(strings[4], event.getNextBatch().getUuid()));
        
        Batch newBatch = event.getNextBatch();
        Job newBatchJob = newBatch.getJob();
        
        try{
            // Registering the new batch with the server may fail; the failure is logged and the
            // switch goes on.
            outerView._postCreateBatch(newBatch);
        } catch (RuntimeException re){
            ScanClientView.logger.error(strings[19], re);
        }
        
        JobScriptResult sRes = null;  
        try {
            // The new batch's job may differ from the old one, so its script is looked up through
            // that job. An abort from preScan sets the event's error to user cancellation.
            if ((job = ScriptManager.getJobScriptImpl(newBatchJob)) != null) {
                sRes = new JobScriptResult(job.preScan(newBatch, scanProfile)); 
                if (sRes.isAbortOp()) {
                    event.setError(ScanError.USER_CANCELLATION);
                }
            }
        } catch (Exception e) {
            ScanClientView.logger.error(strings[5], e);
        }
        // Without a script result, the batch's barcode reader settings are set to null.
        List barcodeReaderSettings = (sRes != null) ?
            sRes.getBarcodeReaderSettings() :
            null;
        newBatch.setBarcodeReaderSettings(barcodeReaderSettings);
        
        // Both the task context and the window switch to the new batch before reInit reads that
        // batch's job page count.
        context.setCurrentBatch(newBatch);
        outerView.setCurrentBatch(newBatch);
        reInit();
    }
    
    //////////////////////////////////////////////////////////// PageProducerEventListener.imageAppended()
    public void imageAppended(final PageProducerEvent event)
    {
        Page page = event.getPage();
        
        // A page that has no side counts as a front page.
        boolean isFront = (page.getSide() == null || (page.getSide() == IPage.Side.FRONT));
        
        if (ScanClientView.logger.isDebugEnabled()) {
            ScanClientView.logger.debug(String.format(strings[11], page.getSide(), this.deleteNext));
        } 
        
        // Every arriving page is counted here, including pages dropped further on; the second
        // count is 1 only for front pages.
        context.getCurrentBatch().getStatsBatchSession().incrementScanCount(1, (isFront ? 1 : 0));
        
        // A back page right after a dropped front page loses its files and returns here, with no
        // script call, no added-page count and no view update; a front page only clears the flag.
        if (deleteNext) {
            deleteNext = false;
            if (!isFront) {
                if (ScanClientView.logger.isDebugEnabled()) {
                    ScanClientView.logger.debug(strings[17]);
                }
                page.deleteFiles();
                return;
            }
        }
        
        boolean refresh = true;
        boolean pageDeleted = false;
        boolean replStatus = false;
        
        ScriptResult.ScriptResultConsts sep = ScriptResult.ScriptResultConsts.SepDefault;
        ScriptResult.ScriptResultConsts ret = ScriptResult.ScriptResultConsts.KeepImage;
        try {
            JobScriptingRuntime job;
            // The script's answers replace the defaults (default separation, keep the image); if
            // the script fails, the failure is logged and the defaults stand.
            if ((job = ScriptManager.getJobScriptImpl(context.getCurrentJob())) != null) {
                JobScriptResult sRes = new JobScriptResult(job.pageArrived(context.getCurrentBatch(), page));
                sep = sRes.get(ScriptResult.ResultProp.Separation, sep);
                ret = sRes.get(ScriptResult.ResultProp.Retention, ret);
                ScanClientView.logger.debug(strings[10] + sep + strings[6] + ret);
            }
        } catch (Exception e) {
            ScanClientView.logger.error(strings[13], e);
        }
        // do page replacement if possible
        if ((replacePages != null) && (replacePages.length > 0) ) {
            if (replIdx >= replacePages.length) {
                // the scanner delivered more pages than there are to replace: the extra one is dropped
                pageDeleted = true;
            } else if ( replacePages[replIdx].getClass() == page.getClass() ) {
                
                // The old page object stays in the tree and takes the new content, and page then
                // points to it. jobPageCount drops here because it rises again below, so a
                // replacement leaves the count unchanged.
                replacePages[replIdx].replaceWith(page);
                page = replacePages[replIdx];
                replIdx++;
                jobPageCount--;
                outerView.multiDocViewer.repaint();
                replStatus = true;
            } else {
                // On a class mismatch the page is dropped and replIdx stays, so the next page
                // meets the same page to replace.
                ScanClientView.logger.warn(String.format(
                    strings[7], replacePages[replIdx].getClass().getSimpleName(), page.getClass().getSimpleName()) );
                pageDeleted = true;
            }
        } else {
            // pass this image arrived event to the job as well
            if (acquireCount > 0) {
                // With a page limit set, no page separates a batch and none is deleted by
                // retention.
                sep = ScriptResult.ScriptResultConsts.SepNone;
                ret = ScriptResult.ScriptResultConsts.KeepImage;
                ScanClientView.logger.debug(String.format(strings[2], acquireCount, sep, ret));           
            }
            // The job places the page and returns true when it dropped it. For example, a front
            // page with SepDefault that the job drops sets deleteNext, and so does a front page
            // the script marks DeletePage.
            pageDeleted = context.getCurrentJob().pageArrived(page, event, sep, ret);
            
            // a dropped front page also drops the back page that follows it
            deleteNext = isFront && ((sep == ScriptResult.ScriptResultConsts.SepDefault && pageDeleted)
                    || ret == ScriptResult.ScriptResultConsts.DeletePage);
        }
        
        // The live preview gets every page that reaches this point, dropped ones included, since
        // their files are deleted only afterwards.
        if (task.getScanLivePreviewDialog() != null) {
            task.getScanLivePreviewDialog().setPage(page);
        }
        
        // A dropped page loses its files and is not counted, audited or added to the tree.
        if (pageDeleted) {
            page.deleteFiles();
            ScanClientView.logger.debug(String.format(strings[8], page.getFileName()));
        } else {
            jobPageCount++;
            
            if (replStatus) {
                context.getCurrentBatch().getStatsBatchSession().incrementPagesReplaced(1);
            } else {
                context.getCurrentBatch().getStatsBatchSession().incrementPagesAdded(1);
            }
            
            ((Document)page.getParent()).auditImportedItem(event.getStatsImportedItem());
            
            if (refresh) {
                // the more pages the job holds, the less often the viewer is refreshed
                int refreshInterval = 3000;
                // For example, at a jobPageCount of 45 the interval is 2000 ms, so the viewer
                // refreshes only when more than 2 seconds have passed since the last refresh; from
                // 500 pages on, it waits an hour.
                if (jobPageCount < 10) {
                    refreshInterval = 200;
                } else if (jobPageCount < 30) {
                    refreshInterval = 700;
                } else if (jobPageCount < 50) {
                    refreshInterval = 2000;
                } else if (jobPageCount < 100) {
                    refreshInterval = 4000;
                } else if (jobPageCount < 200) {
                    refreshInterval = 8000;
                } else if (jobPageCount < 500) {
                    refreshInterval = 40000;
                } else {
                    refreshInterval = 3600000;
                }
                
                // The batch tree shows each kept page at once, scrolls to it and is painted
                // straight away, while the heavier refresh of the documents viewer is held back by
                // the interval.
                outerView.bep.pageAdded(page);
                TreePath tp = new TreePath(page.getPath());
                outerView.bep.getTree().scrollPathToVisible(tp);
                outerView.bep.paintImmediately(0, 0, outerView.bep.getWidth(), outerView.bep.getHeight());
                ScanClientView.logger.debug(strings[18]);
                // doMultiDocViewerRefresh resets prevRefresh, so the interval counts from the last
                // refresh.
                if (System.currentTimeMillis() - prevRefresh > refreshInterval) {
                    doMultiDocViewerRefresh();
                }
                
                // A replaced page is also redrawn in each image viewer that shows it.
                if (replStatus) {
                    outerView.updatePageOnAllImageViewers(page);
                }
            }
            
            JobScriptingRuntime job;
            try {
                if ((job = ScriptManager.getJobScriptImpl(context.getCurrentJob())) != null) {
                    // The page's parent is cast to Document, so a kept page must sit directly
                    // under a document. An abort from pageScanned sets the event's error to user
                    // cancellation.
                    JobScriptResult sRes = new JobScriptResult(job.pageScanned(context.getCurrentBatch(), (Document)page.getParent(), page));
                    sRes.getReturnValue();
                    if (sRes.isAbortOp()) {
                        event.setError(ScanError.USER_CANCELLATION);
                    }
                }
            } catch (Exception e) {
                ScanClientView.logger.error(strings[16], e);
            }
        }
        
    }
    
    //////////////////////////////////////////////////////////// PageProducerEventListener.nodesDeleted()
    public void nodesDeleted(final PageProducerEvent event)
    {
        // After nodes are removed, both the tree and the documents viewer refresh at once, with no
        // interval check.
        outerView.bep.refresh();
        doMultiDocViewerRefresh();
    }
    
    ////////////////////////////////////////////////////////// PageProducerEventListener.doMultiDocViewerRefresh()
    private void doMultiDocViewerRefresh()
    {
        // Times the refresh for the debug log, scrolls to the end so the newest pages show, and
        // restarts the interval clock.
        long beg = System.currentTimeMillis();
        outerView.multiDocViewer.refresh();
        ScanClientView.logger.debug(strings[9] + (System.currentTimeMillis() - beg) + strings[1]);
        outerView.multiDocViewer.scrollToEnd();
        prevRefresh = System.currentTimeMillis();
    }
}
