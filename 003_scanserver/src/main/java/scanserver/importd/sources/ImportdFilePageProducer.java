/*
 * Imports files from local disk as scanned pages. For each FileImportInfo, acquire picks a reader:
 * a PDF rasterizer, an office-document rasterizer, or an image reader. Every page image it yields
 * is saved as a TIFF under the output path and handed to listeners through fireImageAppended. A
 * reader that reports isFile() has the whole file passed on once as a PageEDoc instead. The
 * constructor registers an ImportdPageProducerListener, which uploads each page through
 * DocumentSource. Callers set the output path and the file list before acquire, which consumes the
 * list. Cleanup runs on every file in the list even on failure, and a recorded exception is
 * rethrown wrapped afterwards.
 */
package scanserver.importd.sources;

import com.miriria.importd.sources.DocumentSource;
import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.RasterizationImportOptions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.imageio.metadata.IIOMetadata;

import org.apache.log4j.Logger;

import scanclient.model.Batch;
import scanclient.model.FileImportOptions;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.PageEDoc;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.ImageImportReader;
import scanclient.util.ImageUtils;
import scanclient.util.PDFReader;
import scanclient.util.Reader;

import daltetec.licensing.License;
import daltetec.model.workflow.ProcessImpl;
import daltetec.msoffice.MSOReader;
import daltetec.scanning.BasePageProducer;
import daltetec.scanning.FileImportInfo;
import daltetec.scanning.ScanError;
import daltetec.scripting.ScriptExecutor;

/**
* This BasePageProducer implementation is intended for taking files stored on the local disk and
* posting them via DocumentSource.
*/
public class ImportdFilePageProducer extends BasePageProducer 
{
  private static Logger logger = Logger.getLogger( ImportdFilePageProducer.class );
  
  protected List<String> allowedExtensions;

  /**
   * Files waiting for the next acquire(int) call. That call resets the field to null, so a second
   * call without a new setFileImportInfos imports nothing.
   */
  protected List<FileImportInfo> fileImportInfos = null;

  /**
   * Directory where extracted page TIFFs are written. It is joined to the file name with plain
   * string concatenation, so it must end with a path separator.
   */
  protected String outputPath = null;

  public ImportdFilePageProducer( Batch batch, License license, DocumentSource docSource, TCContext tcctx, ScriptExecutor scriptExec, ProcessImpl proc  ) 
  {
    super(batch, license );
    // Every page appended by this producer goes through this listener's script calls and upload.
    ImportdPageProducerListener ppl = new ImportdPageProducerListener( docSource, tcctx, scriptExec, proc );
    addPageProducerListener( ppl );
  }

  public void setAllowedExtensions(List<String> allowedExtensions) {
    this.allowedExtensions = allowedExtensions;
  }

  public void setFileImportInfos(List<FileImportInfo> fileImportInfos) {
    this.fileImportInfos = fileImportInfos;
  }

  /**
   * Clearing the list after the call keeps the same files from being imported twice, even when the
   * import stopped early or failed.
   */
  public ScanError acquire(int numOfPagesToAcquire) throws Exception 
  {
    ScanError scanerr = acquire(numOfPagesToAcquire, fileImportInfos);
    fileImportInfos = null;
    return scanerr;
  }

  private ScanError acquire(int numOfPagesToAcquire, List<FileImportInfo> files) throws Exception 
  { 
    setError(ScanError.NONE);
    // A null or empty list returns before the job is read, with the error reset to NONE.
    if (files == null || files.isEmpty()) 
    {
      return ScanError.NONE; 
    }

    if (logger.isDebugEnabled())
    {
      logger.debug(String.format("Start importing %d files", files.size() ));
    }

    Job job = batch.getJob();
    boolean eDocSupport = job.isSupportEDocs();
    job.isDecryptionAllowed();

    FileImportOptions fileImportOptions = job.getFileImportOptions();
    if (fileImportOptions == null) {
      fileImportOptions = FileImportOptions.DEFAULT;
    }
    ImageImportOptions imageImportOptions = job.getImageImportOptions();
    if (imageImportOptions == null) {
      imageImportOptions = ImageImportOptions.DEFAULT;
    }
    
    Exception exception = null;

    setError(ScanError.NONE);

    try {
    Iterator< FileImportInfo > iter = files.iterator();
    int i = 1;
    while( iter.hasNext() ){

      FileImportInfo curFileII = iter.next();
      String originalFileName = curFileII.file.getName();
      String originalFilePath = curFileII.file.getAbsolutePath();

      if (logger.isDebugEnabled())
      {
        logger.debug(String.format("Importing file %d/%d %s, fileType=%s, edoc=%s splitDoc=%s, splitFolder=%s", i, files.size(), originalFilePath, 
          curFileII.fileType, curFileII.eDoc, curFileII.splitDoc, curFileII.splitFolder ));
      }
      i++;

      Reader importReader = null;

      boolean isEncrypted = FileUtils.isEncryptedFile( curFileII.file );
      if (logger.isDebugEnabled())
      {
        logger.debug(String.format("File %s encrypted=%s", originalFilePath, isEncrypted));
      }


      // The page image is read from the decrypted copy when there is one. The encryption check,
      // the file-type detection and the recorded source path still use the original file.
      File fin = curFileII.decryptedFile != null ? curFileII.decryptedFile : curFileII.file;
      FileUtils.extractFileExtension(originalFileName);

      // The PDF and office readers rasterize only when the job wants PDFs as images, the file is
      // not flagged as an eDoc, and it is readable: either not encrypted or with a decrypted copy.
      // Every other file goes to ImageImportReader.
      RasterizationImportOptions rasterizationOpts = job.getRasterizationImportOptions()==null?RasterizationImportOptions.DEFAULT:job.getRasterizationImportOptions();
      // Pages as images for PDF documents
      if (curFileII.fileType == FileType.PDF && 
        job.isPdfsAsImages() && 
        !curFileII.eDoc &&
        (!isEncrypted || curFileII.decryptedFile != null)
        )
      {
        importReader = new PDFReader(fin.getCanonicalPath(), rasterizationOpts);
      }
      else if (FileType.isSupportedMSODocument(curFileII.fileType) && 
                  job.isPdfsAsImages() && 
                  !curFileII.eDoc &&
                  (!isEncrypted || curFileII.decryptedFile != null)
              )
      {
        importReader = new MSOReader(fin.getCanonicalPath(), curFileII.fileType, rasterizationOpts);
      }
      else
      {
         importReader = new ImageImportReader( fin.getCanonicalPath(), imageImportOptions, true );
      }

      boolean done = false;
      importReader.open();
      try {
        int j = 0;
        // For a reader that yields images, the loop runs once per page index j. For a reader that
        // reports isFile(), it runs only when the job supports eDocs, and then once, because that
        // pass sets done. With eDoc support off, such a file contributes no page at all.
        while ( !importReader.isFile() || eDocSupport) 
        {
            Page target = null;

            if( importReader.isFile() )
            {
              PageEDoc edoc = new PageEDoc();
              // Counted as encrypted only if no decrypted copy could be used.
              edoc.setEncrypted(isEncrypted && curFileII.decryptedFile == null);
              edoc.setSourceSize(fin.length());
              try
              {
                // A detection failure is only logged; the eDoc keeps no source type and the import
                // goes on.
                edoc.setSourceFileType( FileType.detect(curFileII.file) );
                logger.debug(String.format("FileType for edoc %s is %s", curFileII.file, edoc.getSourceFileType()));
              }
              catch (Exception e)
              {
                logger.warn(String.format("Failed to detect fileType for file %s", curFileII.file.getName() ), e);
              }
              target = edoc;
            }
            else
            {
              target = new Page();
            }

            target.setObfuscateImages(isObfuscateImages());
            target.setFullImageExists();
            target.setSourceName(curFileII.originalName);
            target.setSourcePath(originalFilePath);
            target.setSide(null);

            // Worked example: with createDocumentsForMultiDocs set and a three-page TIFF, this is
            // true on every pass. The j == 0 check below then keeps it true only for the first
            // page, so all three pages land in one new document.
            boolean splitDoc = ( fileImportOptions.isCreateDocumentsForMultiDocs() && !importReader.isFile() && !importReader.isSingleImage() ) ||
                               ( fileImportOptions.isCreateDocumentsForEDocs()    &&  importReader.isFile() ) ||
                               ( fileImportOptions.isCreateDocumentsForEachFile() ) ||
                               ( curFileII.splitDoc );

            // The second clause covers the first, so this always equals curFileII.splitFolder.
            boolean splitFolder = (( !importReader.isFile() && !importReader.isSingleImage() && curFileII.splitFolder ) ||
                                  ( curFileII.splitFolder ));

            // we're creating J pages, so we need to ensure that we can create the document on J==0 and not later 
            splitDoc = splitDoc && (j == 0);
            splitFolder = splitFolder && (j == 0);

            if (logger.isDebugEnabled())
            {
              logger.debug(String.format("After applying fileImportOptions we have splitDoc=%s, splitFolder=%s", splitDoc, splitFolder));
            }

            // importReader.isFile() means the source is the EDoc
            if( importReader.isFile() )
            {
              // The eDoc page points at the input file itself (the decrypted copy if any) rather
              // than at a written TIFF. Setting done makes this the only pass for the file.
              target.setBaseFolderOverride( fin.getParentFile().getAbsolutePath() + File.separator );
              target.setFileName(fin.getName());

              done = true;
            }
            else
            {
              BufferedImage bImg = null;
              try
              {
                // A null image means the reader has no page at index j, which ends this file
                // normally.
                bImg = importReader.getImage(j, null, false);
                if( bImg == null ){
                  done = true;
                  break;
                }  

                float imageResizeRatio = 1F;
                boolean imageWasConverted = false;

                BufferedImage processedImg = applyImageOperations(bImg, null, target.getFileName());

                // check the result, if page blank, needs to be ignored
                if( processedImg == null ){
                  if( logger.isDebugEnabled() ) {
                    logger.debug(String.format("ScanProfile [%s] blank page detection: Page %s will be ignored", scanProfile.getName(), target.getFileName() ));
                  }
                  // A blank page still advances j, but it is not counted against
                  // numOfPagesToAcquire and is never appended.
                  j++;
                  continue;
                }

                if( processedImg != bImg ) bImg = processedImg;

                if( isWatermark() ){
                  watermark(bImg);
                }

                target.setDpiX( imageResizeRatio * importReader.getDpiX() );
      				  target.setDpiY( imageResizeRatio * importReader.getDpiY() );

                boolean hasOriginalMetadata = importReader.getTifMetadata() != null;
                // The reader's own TIFF metadata is reused when present; otherwise default
                // metadata is built and the DPI is written into it.
                IIOMetadata imageMetadata = (imageWasConverted || !hasOriginalMetadata) ? ImageUtils.createDefaultTifImageMetadata(bImg) : importReader.getTifMetadata();
                IIOMetadata dpiMetadata = (imageResizeRatio < 1f || imageWasConverted || !hasOriginalMetadata) ? 
                                                ImageUtils.setDpiToImageMetadata(bImg, imageMetadata, target.getDpiX(), target.getDpiY()) :
                                                importReader.getTifMetadata();

                // For example, input "scan.pdf" with j = 0 gives "scan.pdf-1.tif". The name is
                // passed through FileUtils.uniqueFilename, and the page records whatever name that
                // returns.
                String imageFileName = String.format( "%s-%d.tif", fin.getName(), j+1);
                // getOutputPath throws when no path was set. Because this line is inside the try,
                // a missing output path surfaces as a ScanError.EXCEPTION on the first image page.
                String imageFilePath = getOutputPath() + imageFileName;
                File fout = new File( imageFilePath );
                fout = FileUtils.uniqueFilename( fout );

                ImageUtils.saveTiff(fout, bImg, null, 1f, dpiMetadata);

                target.setBaseFolderOverride( fout.getParentFile().getAbsolutePath() + File.separator );
                target.setFileName(fout.getName());
                target.setPageImage(bImg);
              }
              catch( Exception e )
              {
                // A page failure stops this file: the finally block closes the reader, the error
                // set here ends the file loop, and the exception is rethrown once cleanup is done.
                setError( ScanError.EXCEPTION );
                exception = e;
                logger.error("Error importing files", e);

                done = true;
                break;
              }
              
              if (!done) {
                // A page is sent to recognition only while no error is recorded; otherwise the
                // loop stops before the page is appended.
                if( getError() != ScanError.NONE ){ 
                  break;
                }

                executeRecognitionOnPage( target );
              }
            }

            // The count is checked for exactly zero only after this decrement. A request of 0 or
            // less therefore becomes negative, never reaches zero, and imports every page.
            numOfPagesToAcquire--;

            obfuscateFileIfNeeded( new File( target.getFullPath()  ));

            try 
            {
              // The listener can report an error, for example USER_CANCELLATION from the
              // pageScanned script. Recording it here stops both this loop and the file loop.
              ScanError err = fireImageAppended( target, splitDoc, splitFolder, curFileII.properties, true, curFileII.statsItem );
              if( err != ScanError.NONE ){
                setError( err );
              }
            } catch(Exception e ) 
            {
                setError( ScanError.EXCEPTION );
                exception = e;

                done = true;
                break;
            }

            if( numOfPagesToAcquire == 0 || done || getError() != ScanError.NONE ) {
                break;
            }
            j++;

          } //while ( !importReader.isFile() || eDocSupport) 
        } finally {
          // The reader is closed whether the page loop ends normally, by break, or by an
          // exception.
          importReader.close();
          importReader = null;
        }
        
        // Either the page limit or an error carries out of the page loop to end the import of the
        // remaining files.
        if( numOfPagesToAcquire == 0 || getError() != ScanError.NONE ){
          break;
        }

    }//while next file
    } finally {
      // delete all temp files and streams
      for( FileImportInfo fii : files ){
        // This runs for every entry in the list, including files never reached after an early
        // stop.
        fii.cleanup();
      }
    }

    if (exception != null)
    {
      // When an exception was recorded, the caller gets it wrapped instead of the ScanError value.
      throw new Exception(exception);
    }

    return getError();
  }


  protected String[] getWatermarkStrings(){
    return new String[] { "Demo" };
  }

  protected boolean isObfuscateImages() {
    return false;
  }

  protected void obfuscateFileIfNeeded( File f )
  {

  }

  public void setOutputPath( String outPath ){
    this.outputPath = outPath;
  }

  /**
   * The check is made on each use, not when the path is set.
   */
  public String getOutputPath(){
    if( this.outputPath == null )
      throw new RuntimeException("Output path is null");

    return this.outputPath;
  }

  

}
