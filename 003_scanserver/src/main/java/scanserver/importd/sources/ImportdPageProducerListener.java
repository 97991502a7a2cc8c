/*
 * Receives each page appended by the file page producer and passes it on to DocumentSource. First
 * the job's pageArrived script may choose separation and retention. Then the job places the page
 * or deletes it. For a kept page, the pageScanned script may cancel the import. The page's MD5 is
 * then stored, and the page is renamed to the producer's next file name and uploaded. Script
 * failures are logged and ignored, while upload failures mark the event with EXCEPTION and are
 * rethrown.
 */
package scanserver.importd.sources;

import com.miriria.importd.sources.DocumentSource;
import com.miriria.tc.model.object.ScriptResult;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.util.FileUtils;

import daltetec.model.workflow.ProcessImpl;
import daltetec.scanning.BasePageProducer;
import daltetec.scanning.PageProducerEvent;
import daltetec.scanning.PageProducerListener;
import daltetec.scanning.ScanError;
import daltetec.scripting.ScriptExecutor;

public class ImportdPageProducerListener implements PageProducerListener 
{
  private static Logger logger = Logger.getLogger(ImportdPageProducerListener.class);

  protected DocumentSource    docSource = null;
  protected TCContext         tcctx = null;
  protected ScriptExecutor    scriptExec = null;
  protected ProcessImpl       proc = null;

  public ImportdPageProducerListener( DocumentSource docSource, 
                                      TCContext tcctx,
                                      ScriptExecutor scriptExec,
                                      ProcessImpl proc
    ){
    this.docSource = docSource;
    this.tcctx = tcctx;
    this.scriptExec = scriptExec;
    this.proc = proc;
  }

  /**
   * Handles uploading the image in the page via the DocumentSource.
   * @param e
   * @throws com.miriria.importd.sources.DocumentSource.FileUploadException
   * @throws Exception 
   */
  public void imageAppended(PageProducerEvent e) throws Exception 
  {
    Page page = e.getPage();
    Batch batch = e.getPageProducer().getBatch();
    Job job = batch.getJob();

    // These defaults apply when no script runs, when it throws, or when it returns null entries.
    // Slot 0 holds separation and slot 1 holds retention.
    ScriptResult.ScriptResultConsts jsSeparate = ScriptResult.ScriptResultConsts.SepDefault;
    ScriptResult.ScriptResultConsts jsRetention = ScriptResult.ScriptResultConsts.KeepImage;
    try
    {
      if( docSource != null && scriptExec != null )
      {
        ScriptResult.ScriptResultConsts[] jsVals =  docSource.callJobScriptPageArrived(scriptExec, tcctx, batch, page);
        if( jsVals != null )
        {
          if (jsVals[0] != null) {
            jsSeparate = jsVals[0];
          }

          if (jsVals[1] != null) {
            jsRetention = jsVals[1];
          }

          logger.debug("pageArrived returned values: separation logic: " + jsSeparate + ", retention: " + jsRetention);
        }
      }
    } catch( Exception ex ) {
        logger.error("Script execution failed for 'pageArrived'", ex );
    }

    // Runs even when the script failed, using the defaults.
    final boolean deleted = job.pageArrived(page, e, jsSeparate, jsRetention);

    // the page was deleted, do nothing more
    if (deleted)
    {
      return;
    }

    try
    {
      if( docSource != null && scriptExec != null )
      {
        // The page's parent is cast to Document, so pageArrived must already have placed the kept
        // page inside a document.
        ScriptResult.ScriptResultConsts jsAbort = docSource.callJobScriptPageScanned(scriptExec, tcctx, batch, (Document)page.getParent(), page);

        if (logger.isDebugEnabled()) {
          logger.debug(String.format( "pageScanned: %s", jsAbort != null ? jsAbort.name() : null ) );
        }

        if( jsAbort == ScriptResult.ScriptResultConsts.AbortOp ) {
          // Cancellation only marks the event; this page is still hashed and uploaded below.
          e.setError( ScanError.USER_CANCELLATION );
        }

      }
    } catch( Exception ex ) {
        logger.error("Script execution failed for 'pageScanned'", ex );
    }

    try
    {  
        try 
        {
          // An IOException is turned into FileUploadException so that it takes the same path as an
          // upload failure: the event is marked EXCEPTION and the exception is rethrown.
          page.setMd5hash(page.calculateMd5hash());
        } catch( IOException ex ) {
          throw new DocumentSource.FileUploadException( ex );
        }

        // The File is built from the current path before setFileName changes the name. The upload
        // therefore reads the file as stored on disk and sends it under the new name. For example,
        // a page stored as scan.pdf-1.tif is uploaded as the next page name plus ".tif".
        File file = new File(page.getFullPath());

        BasePageProducer pp = e.getPageProducer();
      	String ext = FileUtils.extractFileExtension(page.getFileName());
      	String pageFileName = String.format("%s.%s", pp.getNextPageFileName(), ext);
      	page.setFileName(pageFileName);
        docSource.uploadFile( file, pageFileName, proc );
    }
    catch( DocumentSource.FileUploadException ex ) {
        e.setError(ScanError.EXCEPTION);
        throw ex;
    }
  }

  public void closeAndSwitchBatch( PageProducerEvent e ) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

  public void nodesDeleted(PageProducerEvent e) 
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
}
