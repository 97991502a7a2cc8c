/*
 * Polls a watch directory for files to import and handles each file's outcome. start() checks the
 * configuration and fills the fields that every other method reads, so it must run first.
 * findFiles and findSubDirs choose candidates that are old enough and not ignored, and findSubDirs
 * also skips the move-target directories. uploadPages turns one file into pages, either uploading
 * the whole file as an eDoc or converting each image to a TIFF and uploading it, with job script
 * hooks deciding document separation and retention. postProcess (after success) and handleFailure
 * (after failure) delete the source or move it to a directory, and add its name to the inherited
 * ignore list when that action fails.
 */
package scanserver.importd.sources;

import com.miriria.importd.sources.DocumentSource;
import com.miriria.importd.sources.DocumentSourceConfiguration;
import com.miriria.importd.sources.DocumentSourceException;
import com.miriria.importd.sources.ImportEngine;
import com.miriria.importd.sources.PollingDocumentSource;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.RasterizationImportOptions;
import com.miriria.tc.model.object.ScriptResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.imageio.metadata.IIOMetadata;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

import scanclient.model.BarcodeReaderConfiguration;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.FileImportOptions;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.PageEDoc;
import scanclient.model.ScanProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.GenericReader;
import scanclient.util.Holder;
import scanclient.util.ImageUtils;
import scanclient.util.MD5Checksum;
import scanclient.util.PDFReader;
import scanclient.util.Reader;

import daltetec.licensing.License;
import daltetec.licensing.LicenseAttribute;
import daltetec.model.workflow.ProcessImpl;
import daltetec.msoffice.MSOReader;
import daltetec.scripting.ScriptExecutor;
import daltetec.util.SafeMethods;

/**
 * Subclasses choose the configuration type C. The settings fields below are filled only by
 * start(), and the retry and ignore state comes from the superclass.
 */
public abstract class BaseFileSystemDocumentSource<C extends BaseFileSystemDocumentSourceConfiguration> extends PollingDocumentSource<C> {

    private static final Logger LOG = Logger.getLogger(BaseFileSystemDocumentSource.class);

    /**
     * Name of the ignore list file in the root of the watch directory. findFiles excludes it from
     * the top-level listing so the list is never imported as a document.
     */
    static final String IGNORE_FILENAME = "Ignored Files.txt";

    /**
     * Text stamped onto every image when uploadPages finds no license or a demo license.
     */
    private static String[] WatermarkStrings = new String[] {"Demo"};

    /**
     * Set only after start() has verified that the directory exists and is readable and writable.
     * findFiles compares it by reference to decide whether the top-level ignore checks apply.
     */
    protected File watchDir;
    /**
     * A duration in milliseconds, not a point in time: start() multiplies the configured threshold
     * in seconds by 1000, so 30 becomes 30000.
     */
    protected long lastModifiedBefore;
    /**
     * Compiled from the wildcard FileMask in start(). findFiles needs a full match of the file
     * name, not a substring match.
     */
    protected Pattern fileMaskPattern;
    /**
     * Number of failed attempts handleFailure tolerates before it treats the failure as permanent.
     * A value of 0 makes the first failure permanent.
     */
    protected int maxRetries;

    /**
     * What postProcess does after a successful import. Only Delete and MoveToDirectory are
     * handled; any other value makes postProcess throw.
     */
    protected DocumentSourceConfiguration.PostProcessItemAction postProcessAction;
    /**
     * What handleFailure does on a permanent failure, with the same two handled values as the
     * success action.
     */
    protected DocumentSourceConfiguration.PostProcessItemAction permFailureAction;
    protected File moveToDirSuccess;
    protected File moveToDirFailure;
    /**
     * Canonical paths are computed once in start() so findSubDirs can recognise the move targets
     * however their paths are written. Both stay null unless the matching action is
     * MoveToDirectory.
     */
    protected String moveToDirSuccessCanonPath;
    protected String moveToDirFailureCanonPath;

    /**
     * The purge settings are read and logged by start() and kept here for subclasses; nothing else
     * in this class reads them.
     */
    protected boolean movePurgeEnabledSuccess;
    protected boolean movePurgeEnabledFailure;
    protected int movePurgeHourIntervalSuccess;
    protected int movePurgeHourIntervalFailure;

    // test switches simulating failed deletes / moves
    private boolean testFailDelete = false;
    private boolean testFailMove = false;

    /**
     * Leaves all settings unset; start() must be called before any other method.
     */
    protected BaseFileSystemDocumentSource(ImportEngine engine) {
        super(engine);
    }

    @Override
    public void start() throws DocumentSourceException {

        BaseFileSystemDocumentSourceConfiguration config =
                (BaseFileSystemDocumentSourceConfiguration)getConfiguration();

        // validate WatchDirectory
        final String wdStr = config.getWatchDirectory();
        if (wdStr == null || wdStr.isEmpty())
            throw new DocumentSourceException("WatchDirectory null or empty");
        File wd = new File(wdStr);
        // The watch directory must exist and be readable and writable, since processed files are
        // deleted or moved out of it.
        if (!wd.exists() || !wd.isDirectory())
            throw new DocumentSourceException(wdStr + " does not exist or is not a directory");
        if (!wd.canRead() || !wd.canWrite())
            throw new DocumentSourceException("Insuffucient permissions for directory "
                    + wdStr + ", need read/write access.");
        watchDir = wd;
        LOG.info("Watch directory: " + watchDir.getAbsolutePath());

        // validate FileMask
        String fileMask = config.getFileMask();
        LOG.info("File mask: " + fileMask);
        // The order of these replacements matters: dots are escaped first so that the dots added
        // for '*' and '?' stay wildcards. For example, "*.pdf" becomes "*\.pdf" and then
        // ".*\.pdf", and "scan?.tif" becomes "scan.\.tif". Other regex characters pass through
        // unchanged, so a mask such as "a(" fails to compile below.
        fileMask = fileMask.replace(".", "\\.");
        fileMask = fileMask.replace("*", ".*");
        fileMask = fileMask.replace("?", ".");
        boolean fileMaskMatchCase = config.isFileMaskMatchCase();
        LOG.info(String.format("File mask regex: %s, match case: %s",
                fileMask, fileMaskMatchCase));
        try {
            // Without match case, UNICODE_CASE together with CASE_INSENSITIVE makes non-ASCII
            // letters match regardless of case, so "*.PDF" also accepts "x.pdf".
            fileMaskPattern = Pattern.compile(fileMask, (!fileMaskMatchCase ? Pattern.CASE_INSENSITIVE |
                    Pattern.UNICODE_CASE : 0));
        }
        catch (PatternSyntaxException ex) {
            throw new DocumentSourceException("Invalid value for FileMask", ex);
        }

        // set time threshold
        lastModifiedBefore = config.getModificationThreshold() * 1000;
        LOG.info("Last modified time must be at least " + lastModifiedBefore + "ms in the past");

        // retries on failure
        maxRetries = config.getMaxRetries();
        LOG.info("Max retries on error: " + maxRetries);

        postProcessAction = config.getSuccessAction();
        LOG.info("Success file action: " + postProcessAction);
        permFailureAction = config.getFailureAction();
        LOG.info("Failure file action: " + permFailureAction);

        //MOVE PURGE SUCCESS AND FAILURE
        movePurgeEnabledSuccess = config.isSuccessMovePurgeEnabled();
        LOG.info("Purge if success is enabled: " + movePurgeEnabledSuccess);

        movePurgeHourIntervalSuccess = config.getSuccessMovePurgeHourInterval();
        LOG.info("Purge if success hours interval: " + movePurgeHourIntervalSuccess);

        movePurgeEnabledFailure = config.isFailureMovePurgeEnabled();
        LOG.info("Purge if failure is enabled: " + movePurgeEnabledFailure);

        movePurgeHourIntervalFailure = config.getFailureMovePurgeHourInterval();
        LOG.info("Purge if failure hours interval: " + movePurgeHourIntervalFailure);


        // The success target is needed only for MoveToDirectory. Otherwise moveToDirSuccess stays
        // null, and the equality checks below then treat it as different from any directory.
        if (postProcessAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory) {
            final String moveToDirStr = config.getSuccessMoveToFolder();
            if (moveToDirStr == null || moveToDirStr.isEmpty())
                throw new DocumentSourceException("SuccessMoveToDir null or empty for SuccessFileAction MoveToDirectory");
            File mtd = new File(moveToDirStr);
            if (!mtd.exists() || !mtd.isDirectory())
                throw new DocumentSourceException("SuccessMoveToDir does not exist or is not a directory: " + moveToDirStr);
            moveToDirSuccess = mtd;
            try {
                // A failure to resolve the path stops start(), because findSubDirs would otherwise
                // compare against a null path.
                moveToDirSuccessCanonPath = moveToDirSuccess.getCanonicalPath();
            } catch (IOException ex) {
                LOG.error("Error while acquiring canonical path for SuccessMoveToDir", ex);
                throw new DocumentSourceException(ex);
            }
            LOG.info("On success move to " + moveToDirSuccess.getAbsolutePath());
        }

        // Same validation as for the success target, applied to the failure target.
        if (permFailureAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory) {
            final String moveToDirStr = config.getFailureMoveToFolder();
            if (moveToDirStr == null || moveToDirStr.isEmpty())
                throw new DocumentSourceException("FailureMoveToDir null or empty for FailureFileAction MoveToDirectory");
            File mtd = new File(moveToDirStr);
            if (!mtd.exists() || !mtd.isDirectory())
                throw new DocumentSourceException("FailureMoveToDir does not exist or is not a directory: " + moveToDirStr);
            moveToDirFailure = mtd;
            try {
                moveToDirFailureCanonPath = moveToDirFailure.getCanonicalPath();
            } catch (IOException ex) {
                LOG.error("Error while acquiring canonical path for FailureMoveToDir", ex);
                throw new DocumentSourceException(ex);
            }
            LOG.info("On failure move to " + moveToDirFailure.getAbsolutePath());
        }

        // File.equals compares the paths as given, and equals(null) is false, so these checks only
        // apply when the matching move action is configured.
        if (watchDir.equals(moveToDirSuccess))
            throw new DocumentSourceException("Watch directory and success directory are identical");
        if (watchDir.equals(moveToDirFailure))
            throw new DocumentSourceException("Watch directory and failure directory are identical");
        if (moveToDirSuccess != null && moveToDirFailure != null && moveToDirSuccess.equals(moveToDirFailure))
            throw new DocumentSourceException("Success directory and failure directory are identical");

        // error history days to keep
        final int mid = config.getErrorHistoryDays();
        if (mid <= 0)
            throw new DocumentSourceException("Invalid value for ErrorHistoryDays: " + mid);
        LOG.info(String.format("Keep error history = %d days", mid));
    }


    /**
     * Returns the regular files directly inside dir whose names match the mask and whose
     * modification time is strictly before lastModifiedLimit, an absolute time in milliseconds as
     * returned by File.lastModified. With abortOnFileNotReady set, the first matching file that is
     * too new throws FileNotReadyException out of listFiles, which abandons the whole listing.
     */
    protected List<File> findFiles(File dir, final long lastModifiedLimit, final boolean abortOnFileNotReady) {

        // A directory whose name is on the ignore list yields an immutable empty list, whereas the
        // normal result is a mutable ArrayList, so callers must not add to the result without
        // checking.
        if (ignoreItems.contains(dir.getName()))
            return Collections.EMPTY_LIST;

        // A single Matcher is reused through reset() for every name, because listFiles calls the
        // filter once per entry, one after another.
        final Matcher fnMatcher = fileMaskPattern.matcher("");
        File[] files = dir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                String filename = file.getName();
                if (file.isFile() && fnMatcher.reset(filename).matches()) {

                    boolean isOldEnough = false;
                    if (file.lastModified() < lastModifiedLimit)
                        isOldEnough = true;
                    else if (abortOnFileNotReady)
                        throw new FileNotReadyException(file);

                    // The ignore file and ignored names are only excluded in the top level of the
                    // watch directory. In subdirectories, matching files are returned even if
                    // their names are on the ignore list.
                    if (isOldEnough) {
                        if (dir == watchDir)
                            // ignore certain files from the top level directory
                            if (file.equals(getIgnoreFile()) || ignoreItems.contains(filename))
                                isOldEnough = false;
                    }
                    return isOldEnough;
                }
                else
                    return false;
            }
        });

        // Copied into a new ArrayList so callers get a list they can change.
        return new ArrayList<File>(Arrays.asList(files));
    }

    /**
     * Returns the immediate subdirectories of watchDir that are modified strictly before
     * lastModifiedLimit, that are not a move target and whose names are not ignored. A directory's
     * modification time changes when entries are added to or removed from it, so a folder that is
     * still being filled stays excluded.
     */
    protected File[] findSubDirs(final long lastModifiedLimit) {
        return watchDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                try {
                    if (!file.isDirectory())
                        return false;
                    String canonPath = null;
                    // getCanonicalPath does file system work, so it is called only when a move
                    // target exists to compare against.
                    if (postProcessAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory
                            || permFailureAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory) {
                        canonPath = file.getCanonicalPath();
                    }
                    // The action test runs before each canonical path comparison, so a path that
                    // is still null is never dereferenced. For example, with watch directory /in
                    // and success target /in/done, the subdirectory done is never offered for
                    // import.
                    if ((postProcessAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory
                            && moveToDirSuccessCanonPath.equals(canonPath))
                            || (permFailureAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory
                            && moveToDirFailureCanonPath.equals(canonPath)))
                        return false;
                    if (ignoreItems.contains(file.getName()))
                        return false;
                    return file.lastModified() < lastModifiedLimit;
                }
                catch (IOException ex) {
                    LOG.error("Error while acquiring canonical path", ex);
                    return false;
                }
            }
        });
    }


    /**
     * Uploads the images (or the eDoc) contained in the file and creates the corresponding Pages,
     * or updates the given Pages when a page list is provided.
     */
    protected List<Page> uploadPages(TCContext ctx, Batch batch, Document doc, List<Page> pages, ProcessImpl proc, File file, int imageIndex, String folderPrefix,
                                     List<ScriptResult.ScriptResultConsts> splitFlags, Holder<Boolean> abort, Collection<RecognitionProfile> bcProfiles,
                                     List<BarcodeReaderConfiguration> bcSettings, ScriptExecutor scriptExec, final boolean deleteTmpImageFiles, ScanProfile scanProfile)
            throws DocumentSource.FileUploadException {

        if (LOG.isDebugEnabled())
            LOG.debug(String.format("Processing file %s, imageIndex=%d", file.getAbsolutePath(), imageIndex));

        // With pages == null, new pages are created and returned (create mode). Otherwise the
        // given pages are updated in place, and their first page decides whether the file is
        // treated as an eDoc or as images.
        boolean createPages = (pages == null);
        if (createPages)
            pages = new ArrayList<Page>();

        final Job job = batch.getJob();
        ImageImportOptions iio = job.getImageImportOptions();
        // Missing job options fall back to the DEFAULT objects. Because the conversion check below
        // compares iio with DEFAULT by reference, this fallback also turns off image conversion.
        if (iio == null)
            iio = ImageImportOptions.DEFAULT;
        FileImportOptions fio = job.getFileImportOptions();
        if (fio == null)
            fio = FileImportOptions.DEFAULT;

        FileType ft = null;
        try {
            ft = FileType.detect(file);
            if (LOG.isDebugEnabled())
                LOG.debug("File type: " + ft);
        } catch (IOException ioe) {
            // If the file type cannot be determined, the file is rejected before any reader is
            // opened.
            throw new DocumentSource.FileUploadException(
                    String.format("Failed to determine file type for %s", file.getAbsolutePath()), ioe);
        }

        boolean isEncrypted = false;
        try {
            isEncrypted = FileUtils.isEncryptedFile(file);
        } catch (IOException ioe) {
            throw new DocumentSource.FileUploadException(
                    String.format("Failed to determine if file %s is encrypted", file.getAbsolutePath()), ioe);
        }
        if (LOG.isDebugEnabled())
            LOG.debug(String.format("File %s encrypted=%s", file.getAbsolutePath(), isEncrypted));

        // first page of the provided page list, if any
        Page existingPage = null;
        if (!createPages) {
            // Update mode needs at least one page, because the first page chooses between the eDoc
            // path and the image path.
            if (pages.isEmpty())
                throw new DocumentSource.FileUploadException("Page list is empty");
            existingPage = pages.get(0);
        }

        Reader reader = null;

        RasterizationImportOptions rio = job.getRasterizationImportOptions();
        if (rio == null)
            rio = RasterizationImportOptions.DEFAULT;

        // The reader is chosen by file type. A PDF or supported Office file is rasterised when the
        // job asks for PDFs as images, or when an existing image page is being updated, unless the
        // file is encrypted. Everything else, including an encrypted PDF, goes to GenericReader.
        try {
            // pdf file, create images with pdf reader API
            if (ft == FileType.PDF && (job.isPdfsAsImages()
                    || (existingPage != null && !existingPage.isEDoc())) && !isEncrypted) {
                reader = new PDFReader(file.getAbsolutePath(), rio);
            }
            // MS Office document, create images with the MS Office reader
            else if (FileType.isSupportedMSODocument(ft)
                    && (job.isPdfsAsImages()
                    || (existingPage != null && !existingPage.isEDoc())) && !isEncrypted) {
                reader = new MSOReader(file.getAbsolutePath(), ft, rio);
            } else {
                reader = new GenericReader(file.getAbsolutePath(), true);
            }

            // check API license
            License license = getEngine().getLicense();
            // Images are watermarked when there is no license at all, or when the DEMO_LICENSE
            // attribute is true; that attribute defaults to false when it is absent.
            boolean applyWatermark = license == null || ((Boolean)license.getAttribute(LicenseAttribute.DEMO_LICENSE, false));

            // The reader is opened before isFile(), isSingleImage() and getImage() are called on
            // it. The outer finally block closes it on every exit path.
            reader.open();

            // handle eDoc files
            if (reader.isFile() || (existingPage != null && existingPage.isEDoc())) {
                if (LOG.isDebugEnabled())
                    LOG.debug(String.format("Treating file [%s] as eDoc", file.getName()));

                if (!job.isSupportEDocs())
                    throw new DocumentSource.FileUploadException(String.format(
                            "File %s is an eDoc, but Job '%s' does not support eDocs.", file.getAbsolutePath(), job.getName()));

                // The prefix is joined to the name with no separator added, so a prefix of "sub/"
                // and the name "a.docx" give "sub/a.docx".
                String filename = ((folderPrefix == null) ? "" : folderPrefix) + file.getName();
                // In update mode the first existing page must itself be an eDoc; an image page is
                // rejected here.
                if (createPages)
                    existingPage = new PageEDoc();
                else if (!existingPage.isEDoc())
                    throw new DocumentSource.FileUploadException(String.format(
                            "File %s is an eDoc, but the provided Page is not", file.getAbsolutePath()));

                existingPage.setFileName(filename);
                existingPage.setSourceName(file.getName());
                existingPage.setSourcePath(file.getAbsolutePath());

                // For eDocs the hash is taken over the source file itself.
                existingPage.setMd5hash(MD5Checksum.getMD5Checksum(file));
                ((PageEDoc)existingPage).setEncrypted(isEncrypted);
                // A failure to detect the type here is only logged, leaving the page without a
                // source file type instead of failing the upload.
                try {
                    ((PageEDoc)existingPage).setSourceFileType(FileType.detect(file));
                    LOG.debug(String.format("FileType for edoc %s is %s", file, ((PageEDoc)existingPage).getSourceFileType() ));
                } catch (Exception e){
                    LOG.warn(String.format("Failed to detect fileType for file %s", file.getName()), e);
                }

                // Starts as true so that update mode always uploads; only the pageArrived script
                // in create mode can set it to false.
                boolean keepFile = true;
                if (createPages) {
                    ScriptResult.ScriptResultConsts jsSeparation = ScriptResult.ScriptResultConsts.SepDefault;
                    ScriptResult.ScriptResultConsts jsRetention = ScriptResult.ScriptResultConsts.KeepImage;
                    if (scriptExec != null) {
                        // The script returns two slots: separation at index 0 and retention at
                        // index 1. A null array or a null slot keeps the defaults SepDefault and
                        // KeepImage.
                        ScriptResult.ScriptResultConsts[] jsVals = callJobScriptPageArrived(scriptExec, ctx, batch, existingPage);
                        if (jsVals != null) {
                            if (jsVals[0] != null)
                                jsSeparation = jsVals[0];
                            if (jsVals[1] != null)
                                jsRetention = jsVals[1];
                        }
                        if (LOG.isDebugEnabled())
                            LOG.debug(String.format("pageArrived: Separation = %s, Retention = %s.", jsSeparation.name(), jsRetention.name()));
                    }
                    // A separation flag is added for every arriving page, including one the script
                    // then discards.
                    if (splitFlags != null) {
                        if (jsSeparation == ScriptResult.ScriptResultConsts.SepDefault) {
                            // When the script leaves separation at default, an eDoc starts a new
                            // document if either the eDoc option or the per-file option is on;
                            // with both off it stays in the current document.
                            ScriptResult.ScriptResultConsts sep = ((!fio.isCreateDocumentsForEDocs()) && (!fio.isCreateDocumentsForEachFile()))
                                    ? ScriptResult.ScriptResultConsts.SepDefault : ScriptResult.ScriptResultConsts.SepNewDoc;
                            if (LOG.isDebugEnabled())
                                LOG.debug("Using FileImportOptions separation: " + sep.name());
                            splitFlags.add(sep);
                        }
                        else {
                            if (LOG.isDebugEnabled())
                                LOG.debug("Using Job script separation: " + jsSeparation.name());
                            splitFlags.add(jsSeparation);
                        }
                    }
                    keepFile = (jsRetention == ScriptResult.ScriptResultConsts.KeepImage);
                    if (keepFile) {
                        pages.add(existingPage);
                        if (doc != null)
                            doc.add(existingPage);
                    }
                    // pageScanned runs only for a kept page when both a document and an abort
                    // holder are supplied. abort is set to true only for AbortOp, and any other
                    // result, including null, sets it to false.
                    if (doc != null && abort != null && keepFile) {
                        if (scriptExec != null) {
                            ScriptResult.ScriptResultConsts jsAbort = callJobScriptPageScanned(scriptExec, ctx, batch, doc, existingPage);
                            if (LOG.isDebugEnabled())
                                LOG.debug(String.format("pageScanned: %s", jsAbort != null ? jsAbort.name() : null));
                            abort.set(jsAbort == ScriptResult.ScriptResultConsts.AbortOp);
                        }
                    }
                }
                // The upload uses the prefixed name, while the page's source name stays the plain
                // file name.
                if (!createPages || keepFile) {
                    uploadFile(file, filename, proc);
                    if (LOG.isDebugEnabled())
                        LOG.debug(String.format("Uploaded eDoc %s as %s", file.getAbsolutePath(), filename));
                }

                return pages;
            }

            // Expansion applies in update mode when a multi-image file is requested whole
            // (imageIndex == -1) for an image page. The existing page is taken out of its
            // document, and the loop inserts one clone per image at its old position. The position
            // is read before removal so the clones land where it was.
            boolean expandPage = false;
            Page expandSource = null;
            int expandPageIdx = -1;
            if (!reader.isSingleImage() && imageIndex == -1 && existingPage != null && !existingPage.isEDoc()) {
                expandPage = true;
                expandSource = existingPage;
                doc = existingPage.getParentOfClass(Document.class);
                expandPageIdx = doc.getIndex((TreeNode) existingPage);
                existingPage.removeFromParent();
                if (LOG.isDebugEnabled())
                    LOG.debug(String.format("We need to expand file %s to multiple pages, expandPageIdx=%d",
                            file.getAbsolutePath(), expandPageIdx));
            }
            LOG.debug("Reading images in file");

            // imageIndex >= 0 reads only that zero-based image: for imageIndex = 3, index starts
            // at 2 and the loop runs once with index 3. imageIndex = -1 reads images 0, 1, 2 and
            // so on until the reader returns null. firstImage is true only when reading starts at
            // image 0.
            int index = (imageIndex >= 0) ? imageIndex - 1 : -1;
            int pageIndex = 0;
            boolean firstImage = imageIndex <= 0;
            while (imageIndex < 0 || index < imageIndex) {
                index++;
                BufferedImage img = reader.getImage(index, null, false);
                // A null image ends the loop when all images are being read. When one image was
                // requested, it means that index does not exist, and the file fails.
                if (img == null) {
                    if (imageIndex < 0)
                        break;
                    else
                        throw new DocumentSource.FileUploadException(String.format(
                                "File %s does not contain requested imageIndex=%d", file.getAbsolutePath(), imageIndex));
                }

                final int width = img.getWidth();
                final int height = img.getHeight();
                final double dpiX = reader.getDpiX();
                final double dpiY = reader.getDpiY();

                if (LOG.isDebugEnabled())
                    LOG.debug(String.format("Read image %d: W = %d, H = %d, DPIX = %f, DPIY = %f.",
                            (index + 1), width, height, dpiX, dpiY));

                // metadata
                IIOMetadata tifMetadata = reader.getTifMetadata();
                boolean imgHasMetadata = (tifMetadata != null);
                if (tifMetadata == null) {
                    LOG.trace("Image has no metadata");
                    tifMetadata = ImageUtils.createDefaultTifImageMetadata(img);
                }

                // width conversion, dpi conversion
                float scale = 1.0f;
                // Conversion runs only if the reader allows it and the job has its own
                // ImageImportOptions object; the comparison with DEFAULT is by reference.
                boolean imgConverted = reader.applyImageImportOptions() && (iio != ImageImportOptions.DEFAULT);
                if (imgConverted) {

                    // color mode conversion
                    BufferedImage convertedImg = ImageUtils.convertColorModeIfRequired(
                            img, iio.getImagesMode(), iio.isBinaryDithering());
                    if (convertedImg != img && LOG.isDebugEnabled())
                        LOG.debug(String.format("Converted color mode from %s to %s",
                                ImageUtils.getImageColorMode(img), ImageUtils.getImageColorMode(convertedImg)));
                    img = convertedImg;

                    // Only downscaling is applied. The longer side is resized to scale times its
                    // length, so a 3000x2000 image with scale 0.5 becomes 1500 pixels on its long
                    // side. The DPI values written below are multiplied by the same scale, so 300
                    // DPI becomes 150.
                    scale = ImageUtils.getImageSizeConversionRatio(width, height, dpiX, dpiY, iio);
                    if (scale < 1.0f) {
                        img = ImageUtils.scaleWithAffineTransform(img, (int)(scale * Math.max(height, width)), true, false);
                        if (LOG.isDebugEnabled())
                            LOG.debug(String.format("Scaled image to %fX", scale));
                    }
                }
                // set dpi to metadata if image converted or original image did not have dpi
                if (imgConverted || !imgHasMetadata)
                    tifMetadata = ImageUtils.setDpiToImageMetadata(img, tifMetadata, scale * dpiX, scale * dpiY);

                String filename = batch.getNextPageFileName() + ".tif";

                // A null result from the scan profile marks a blank page. continue skips it before
                // any page is created, and firstImage stays unchanged, so the next image that is
                // kept can still start a new document.
                if (scanProfile != null) {
                    BufferedImage processedImg = scanProfile.applyImageOperations(img, null, filename);
                    if (processedImg == null) {
                        if (LOG.isDebugEnabled())
                            LOG.debug(String.format("ScanProfile [%s] blank page detection: Page %s will be ignored", scanProfile.getName(), filename));
                        continue;
                    }
                    if (processedImg != img)
                        img = processedImg;
                }

                // Watermarking happens after the scan profile has run, so blank-page detection
                // sees the image without the watermark.
                if (applyWatermark)
                    ImageUtils.watermark(img, WatermarkStrings);

                if (LOG.isTraceEnabled())
                    LOG.trace("Saving image as " + filename);
                // A new temporary directory is created for each image; the finally block below
                // removes both the file and that directory when deleteTmpImageFiles is set.
                File tempFile = new File(FileUtils.createTempDir(), filename);

                try {
                    // save image as tiff to a temporary file and upload it
                    ImageUtils.saveTiff(tempFile, img, null, 1.0f, tifMetadata);
                    if (LOG.isTraceEnabled())
                        LOG.trace("Saved image to temporary file " + tempFile.getAbsolutePath());

                    //create and upload page
                    Page page;
                    // The page comes from one of three places: a new Page in create mode, a clone
                    // of the removed page when expanding, or the next page of the given list in
                    // order. pageIndex advances only in that last case.
                    if (createPages)
                        page = new Page();
                    else {
                        if (expandPage)
                            page = expandSource.clone();
                        else {
                            if (pages.size() <= pageIndex)
                                throw new RuntimeException("Page list has fewer pages than the image files");
                            page = pages.get(pageIndex++);
                        }
                    }
                    // The base folder override points at the temporary directory, with a trailing
                    // separator, where the TIFF was just saved.
                    page.setBaseFolderOverride(tempFile.getParentFile().getAbsolutePath() + System.getProperty("file.separator"));
                    page.setFileName(filename);
                    page.setFullImageExists();
                    page.setSourceName(file.getName());
                    page.setSourcePath(file.getAbsolutePath());
                    page.setDpiX(scale * dpiX);
                    page.setDpiY(scale * dpiY);
                    page.setPageImage(img);
                    // For image pages the hash is taken over the saved TIFF, not over the source
                    // file.
                    page.setMd5hash(MD5Checksum.getMD5Checksum(tempFile));

                    if (bcProfiles != null && !bcProfiles.isEmpty()) {
                        final long start = System.currentTimeMillis();
                        if (LOG.isDebugEnabled())
                            LOG.debug(String.format("Starting recognition with %d profiles", bcProfiles.size()));
                        Set<IPage.Side> barcodeSides = null;
                        // Recognition runs only when profiles are supplied. barcodeSides is passed
                        // as null.
                        page.executeRecognition(bcProfiles, bcSettings, barcodeSides);
                        if (LOG.isDebugEnabled())
                            LOG.debug(String.format("Recognition with %d profiles is complete after %d ms",
                                    bcProfiles.size(), System.currentTimeMillis() - start));
                    }

                    // check script separation
                    boolean keepImage = true;
                    if (createPages) {
                        ScriptResult.ScriptResultConsts jsSeparation = ScriptResult.ScriptResultConsts.SepDefault;
                        ScriptResult.ScriptResultConsts jsRetention = ScriptResult.ScriptResultConsts.KeepImage;
                        if (scriptExec != null) {
                            // The script hook works as in the eDoc path: slot 0 holds separation,
                            // slot 1 holds retention, and null slots keep the defaults.
                            ScriptResult.ScriptResultConsts[] jsVals = callJobScriptPageArrived(scriptExec, ctx, batch, page);
                            if (jsVals != null) {
                                if (jsVals[0] != null)
                                    jsSeparation = jsVals[0];
                                if (jsVals[1] != null)
                                    jsRetention = jsVals[1];
                            }
                            if (LOG.isDebugEnabled())
                                LOG.debug(String.format("pageArrived: Separation = %s, Retention = %s.", jsSeparation.name(), jsRetention.name()));
                        }
                        if (splitFlags != null) {
                            if (jsSeparation == ScriptResult.ScriptResultConsts.SepDefault) {
                                // By file options, a new document starts only at the first image
                                // not dropped by the scan profile. That happens when each file
                                // gets its own document, or when multi-image files do.
                                ScriptResult.ScriptResultConsts sep = firstImage && (
                                        (fio.isCreateDocumentsForMultiDocs() && !reader.isSingleImage()) || fio.isCreateDocumentsForEachFile())
                                        ? ScriptResult.ScriptResultConsts.SepNewDoc : ScriptResult.ScriptResultConsts.SepDefault;
                                if (LOG.isDebugEnabled())
                                    LOG.debug("Using FileImportOptions separation: " + sep.name());
                                splitFlags.add(sep);
                            }
                            else {
                                if (LOG.isDebugEnabled())
                                    LOG.debug("Using Job script separation: " + jsSeparation.name());
                                splitFlags.add(jsSeparation);
                            }
                        }
                        // Cleared after the first image that reaches the script, even if the
                        // script then discards it.
                        firstImage = false;
                        keepImage = (jsRetention == ScriptResult.ScriptResultConsts.KeepImage);
                        if (keepImage) {
                            pages.add(page);
                            if (doc != null)
                                doc.add(page);
                        }
                        // Once abort holds TRUE, pageScanned is no longer called for later images.
                        // The loop itself does not check abort, so the remaining images are still
                        // read and uploaded.
                        if (doc != null && abort != null && abort.get() != Boolean.TRUE && keepImage) {
                            if (scriptExec != null) {
                                ScriptResult.ScriptResultConsts jsAbort = callJobScriptPageScanned(scriptExec, ctx, batch, doc, page);
                                if (LOG.isDebugEnabled())
                                    LOG.debug(String.format("pageScanned: %s", jsAbort != null ? jsAbort.name() : null));
                                abort.set(jsAbort == ScriptResult.ScriptResultConsts.AbortOp);
                            }
                        }
                    }
                    else if (expandPage) {
                        if (LOG.isDebugEnabled())
                            LOG.debug(String.format("inserting expanded page at index=%d", expandPageIdx));
                        pages.add(page);
                        doc.insert(page, expandPageIdx);
                        expandPageIdx++;
                    }
                    // In update mode every image is uploaded; in create mode only images the
                    // script kept are uploaded.
                    if (!createPages || keepImage) {
                        uploadFile(tempFile, filename, proc);
                        if (LOG.isDebugEnabled())
                            LOG.debug(String.format("Uploaded image %d in file %s as %s",
                                (index + 1), file.getAbsolutePath(), filename));
                    }

                }
                finally {
                    // Cleanup runs even when saving or uploading throws. A failed delete is only
                    // logged, and the directory delete succeeds only once it is empty.
                    if (deleteTmpImageFiles) {
                        if (!tempFile.delete())
                            LOG.warn("Failed to delete temporary file " + tempFile.getAbsolutePath());
                        if (!tempFile.getParentFile().delete())
                            LOG.warn("Failed to remove temporary folder " + tempFile.getParent());
                    }
                }
            }
            return pages;
        }
        catch (Exception ex) {
            // Every exception leaves as FileUploadException; others are wrapped, and an existing
            // one is passed through unchanged.
            throw ex instanceof DocumentSource.FileUploadException ? (DocumentSource.FileUploadException)ex : new DocumentSource.FileUploadException(ex);
        }
        finally {
            SafeMethods.close(reader);
        }
    }


    /**
     * Runs after a successful import and applies the success action to the file or directory. With
     * addToIgnoreListOnFail set, a source that could not be deleted or moved is put on the ignore
     * list so later polls do not import it again.
     */
    protected void postProcess(File file, boolean addToIgnoreListOnFail,
                               boolean shouldPostProcessItemAction) throws DocumentSourceException {

        // If postProcess is not needed returns with no action
        if(!shouldPostProcessItemAction)
            return;

        boolean actionSuccess;
        // deleteDir is used for both files and directories.
        if (postProcessAction == DocumentSourceConfiguration.PostProcessItemAction.Delete) {
            LOG.info("Deleting " + file.getAbsolutePath());
            if (!testFailDelete)
                actionSuccess = FileUtils.deleteDir(file);
            else {
                LOG.debug("Pretending to fail to delete file / directory");
                actionSuccess = false;
            }
            if (!actionSuccess)
                LOG.warn("Failed to delete " + file.getAbsolutePath());
        }
        else if (postProcessAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory) {
            // moveToDirSuccess is set here because start() requires it for MoveToDirectory. A move
            // is a copy followed by a delete of the source. If the copy succeeds but the delete
            // fails, the item ends up in both places and actionSuccess is false.
            LOG.info(String.format("Moving %s to %s", file.getAbsolutePath(), moveToDirSuccess.getAbsolutePath()));
            File dest = new File(moveToDirSuccess, file.getName());
            try {
                if (!testFailMove) {
                    FileUtils.copyDirectory(file, dest);
                    actionSuccess = FileUtils.deleteDir(file);
                }
                else {
                    LOG.debug("Pretending to fail to move file / directory");
                    throw new IOException("Oops!");
                }
            } catch (IOException ex) {
                LOG.error("Error while moving " + file.getAbsolutePath(), ex);
                actionSuccess = false;
            }
            if (!actionSuccess)
                LOG.warn("Failed to move " + file.getAbsolutePath());
        }
        else {
            // Any action other than Delete or MoveToDirectory stops processing with an exception,
            // and the ignore list is not updated.
            throw new DocumentSourceException("Unknown value for SuccessFileAction: " + postProcessAction);
        }

        if (!actionSuccess && addToIgnoreListOnFail)
            ignoreItem(file.getName());
    }

    /**
     * Counts failures per file name in the inherited retryRecs map. The first non-permanent
     * failure only creates a record, and each later failure increments it before comparing with
     * maxRetries. If a new record starts at zero, maxRetries = 2 makes the third failure
     * permanent, which matches the maxRetries+1 in the log. With maxRetries = 0, the first failure
     * is permanent and no record is created.
     */
    protected void handleFailure(File file, boolean addToIgnoreListOnFail) throws DocumentSourceException {
        String filename = file.getName();
        DocumentSource.RetryRec retryRec = retryRecs.get(filename);
        if (maxRetries == 0 || (retryRec != null && ++retryRec.retries == maxRetries)) {
            // permanent failure
            LOG.info(String.format("File / directory %s has failed %d times to import, treating as permanent failure.",
                    file.getAbsolutePath(), maxRetries+1));

            boolean actionSuccess;
            // The permanent-failure action mirrors postProcess but uses permFailureAction and the
            // failure directory.
            if (permFailureAction == DocumentSourceConfiguration.PostProcessItemAction.Delete) {
                LOG.info("Deleting " + file.getAbsolutePath());
                if (!testFailDelete)
                    actionSuccess = FileUtils.deleteDir(file);
                else {
                    LOG.debug("Pretending to fail to delete file / directory");
                    actionSuccess = false;
                }
                if (!actionSuccess)
                    LOG.warn("Failed to delete " + file.getAbsolutePath());
            }
            else if (permFailureAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory) {
                // As in postProcess, a move is a copy followed by deleting the source.
                // moveToDirFailure was validated by start() for this action.
                LOG.info(String.format("Moving %s to %s", file.getAbsolutePath(), moveToDirFailure.getAbsolutePath()));
                File dest = new File(moveToDirFailure, file.getName());
                try {
                    if (!testFailMove) {
                        FileUtils.copyDirectory(file, dest);
                        actionSuccess = FileUtils.deleteDir(file);
                    }
                    else {
                        LOG.debug("Pretending to fail to move file / directory");
                        throw new IOException("Oops!");
                    }
                } catch (IOException ex) {
                    LOG.error("Error while moving " + file.getAbsolutePath(), ex);
                    actionSuccess = false;
                }
                if (!actionSuccess)
                    LOG.warn("Failed to move " + file.getAbsolutePath());
            }
            else {
                throw new DocumentSourceException("Unknown value for FailureFileAction: " + permFailureAction);
            }
            // Adding the name to the ignore list stops a source that could not be removed from
            // being retried on every poll.
            if (!actionSuccess && addToIgnoreListOnFail)
                ignoreItem(file.getName());
            // Removing the record lets a later file with the same name start counting from
            // scratch.
            if (retryRec != null)
                retryRecs.remove(filename);
        }
        else if (retryRec == null) {
            // The first failure only registers a record; the file stays in place and is picked up
            // again in a later poll.
            retryRecs.put(filename, new DocumentSource.RetryRec(filename));
        }
    }

    @Override
    protected File getIgnoreFile() {
        // The ignore list lives in the root of the watch directory, and findFiles keeps this file
        // out of the top-level listing.
        return new File(watchDir, IGNORE_FILENAME);
    }

    @Override
    protected List<String> getIgnoreFileCommentLines() {
        // Header lines for the ignore file, written as '#' comment lines.
        List<String> lines = new ArrayList<String>();
        lines.add("# This file lists files or directories within this directory that will be");
        lines.add("# ignored when looking for new files to import. These files could not be");
        lines.add("# post-processed (after either successful or unsuccessful import) and should");
        lines.add("# not be picked for import in subsequent poll cycles.");
        lines.add("# This file will always hold information for up to the configured number of");
        lines.add("# days and no more. It is automatically cleaned to keep its size small. If a");
        lines.add("# file has been ignored for this number of days and still exists in the");
        lines.add("# directory, it will be picked up again for import. It is therefore necessary");
        lines.add("# to periodically check this file and remove old files from the directory.");
        return lines;
    }


    /**
     * Unchecked so that it can leave FileFilter.accept, which cannot throw checked exceptions. It
     * carries the file that was modified too recently so that the caller can report it.
     */
    protected static class FileNotReadyException extends RuntimeException {

        private static final long serialVersionUID = 5153340752848443505L;

        final File file;

        protected FileNotReadyException(File file) {
            this.file = file;
        }
    }
}
