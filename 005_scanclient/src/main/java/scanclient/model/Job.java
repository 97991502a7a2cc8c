/*
 * Models a scan job as the root of a WNode tree whose children are batches, plus the settings that
 * control how those batches are built, split, named and checked. createBatch and
 * createBatchFromOldBatch attach a batch to a fresh clone of the job. pageArrived and addPage then
 * place incoming pages into the last document of the last batch, and the configured separations
 * decide splits and page removal. deleteBatchAfterPageAndSave and restoreBatchFromPreviousSave
 * work as a pair around a temporary trim of the tree. clone, backup and duplicate copy the job at
 * different depths, and copyJobFrom relinks a backed-up workflow to the backed-up batch class by
 * UUID.
 */
package scanclient.model;

import com.miriria.tc.model.object.Allowance;
import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.PageSideMode;
import com.miriria.tc.model.object.RasterizationImportOptions;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.ScriptResult;
import com.miriria.workflow.LinearStep;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import scanclient.interop.JobInterop;
import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.AccessPermission;
import scanclient.model.auth.perm.ActivityPermission;
import scanclient.model.auth.perm.JobPermission;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FolderClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexStepConf;
import scanclient.model.index.PatchCodeRecognitionProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.SamplePage;
import scanclient.model.meta.ObjectScanner;
import scanclient.util.ImageUtils;
import scanclient.util.StringUtils;
import scanclient.util.translate.Translator;

import daltetec.model.cognition.ClassificationProject;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.workflow.BranchingStepImpl;
import daltetec.model.workflow.ClassificationStepConfiguration;
import daltetec.model.workflow.ExportStepConfiguration;
import daltetec.model.workflow.LinearStepImpl;
import daltetec.model.workflow.ScanStepConfiguration;
import daltetec.model.workflow.SkiljaStepConfiguration;
import daltetec.model.workflow.StepConfigurationImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.WorkflowImpl;
import daltetec.model.workflow.WorkflowUtils;
import daltetec.scanning.PageProducerEvent;
import daltetec.util.SafeMethods;

import scanserver.model.EndUserMessageException;
import scanserver.model.ReleaseInstance;

/**
 * Hauptklasse f\u00FCr einen WNode-Baum (\"Batch\").
 * 
 */
public class Job extends WNode implements VersionedEntity, IDeletable {

    /**
     * Shared log4j logger. The debug output in pageArrived, addPage and removeDeletedScanProfiles
     * is guarded by isDebugEnabled, so its format strings are only built when debug logging is on.
     */
    private static Logger logger = Logger.getLogger(Job.class.toString());

    /**
     * Selects how getCustomNodeName and getCustomNodeExpr derive a name for a node. FORM_TYPE_NAME
     * and DOCUMENT_CLASS_AND_FORM_TYPE_NAME only take effect for documents, and
     * CLASSIFICATION_PAGE_TYPE only for pages. E-docs only honour EXPRESSION. NONE, like a null
     * setting, yields no custom name.
     */
    public static enum CustomNodeNameMethod {
        NONE, EXPRESSION, INDEX_CLASS_NAME, FORM_TYPE_NAME, DOCUMENT_CLASS_AND_FORM_TYPE_NAME, CLASSIFICATION_PAGE_TYPE;
    };

    public static final int JRS_CURRENT = 0;
    public static final int JRS_PUBLISHED = 1;
    public static final int JRS_DEMO = 2;
    public static final int JRS_BY_ID = 3;

    /** Job Name **/
    protected String name;

    /** Job Beschreibung **/
    protected String description = "";

    /**
     * Identifier placed into the JobPermission that getRequiredPermissionsForStep demands for
     * every step. duplicate resets it to 0, and equalsWithJob compares it.
     */
    private long instanceId = 0;
    /** Default Status für Batches **/
    protected String defaultBatchStatus = "";

    /** Default Priorität für Batches **/
    protected int defaultBatchPriority = 5;

    /** Prefix für Batch Namen **/
    protected String batchPrefix = "Batch ";

    /** Namenskonvention für Batches **/
    protected String batchNaming = "$CurrentDate $CurrentTime";

    /**
     * Ob im Job ein Folder Level verwendet wird
     */
    private boolean useFolderLevel = true;

    /**
     * Class name of (scripting) field evaluation class
     */
    private transient String fieldEvaluatorClassName = DynaFieldEvaluator.class.getName();

    /**
     * Checked by createBatchFromOldBatch, which refuses to copy a batch holding any e-doc page
     * into a job where this is false.
     */
    protected boolean supportEDocs = true;
    protected boolean pdfsAsImages = true;
    protected boolean displayEDocsInBrowser = true;

    private boolean deleted = false;
    private boolean allowAnnotations = true;
    /**
     * Any value above 0 makes isCompressColorImages return true. createJobForStandalone sets it to
     * 0, which turns color compression off.
     */
    protected float clrJpegQuality = 0.90f;
    /**
     * Walked by the permission, file-resource, classification and index-class-removal methods.
     * These call getAllSteps on it directly, so they need a workflow to be set.
     * isForceIndexingOnSameWorkstation instead returns null when it is missing.
     */
    private WorkflowImpl workflow;

    /**
     * Holds what deleteBatchAfterPageAndSave detached: one list per tree level in original sibling
     * order, plus the document the start node belonged to. A list stays null when nothing was
     * removed at its level, and restoreBatchFromPreviousSave skips such lists.
     */
    public class SavedState {
        Document document;
        ArrayList<WNode> savePages;
        ArrayList<WNode> saveDocs;
        ArrayList<WNode> saveFolders;
        ArrayList<WNode> saveBatches;
    };

    /**
     * The default separations for this job
     */
    protected List<Separation> separations = new ArrayList<Separation>();

    /**
     * Available Batch states
     */
    protected List<String> batchStatuses = new ArrayList<String>();

    /**
     * Created lazily by getEvaluator on the first evaluation. merge takes over the source job's
     * instance by reference.
     */
    private DynaFieldEvaluator fieldEvaluator = null;
    /**
     * Job interop for external systems
     */
    protected JobInterop jobInterop = null;

    /** Dokumentklassen dieses Jobs **/
    protected Set<DocumentClass> documentClasses = new HashSet<DocumentClass>();

    /** Dokumentklassen dieses Jobs f\u00FCr Mobile Support **/
    protected Set<DocumentClass> mobileDocumentClasses = new HashSet<DocumentClass>();

    /** Ordnerklassen dieses Jobs **/
    protected Set<FolderClass> folderClasses = new HashSet<FolderClass>();

    /**
     * Index class handed to every batch created or copied here. The constructor and readResolve
     * point its job back to this instance. duplicate and copyJobFrom replace it with a copy tied
     * to the new job.
     */
    protected BatchClass batchIndexClass = new BatchClass();

    /**
     * Cleared to null by duplicate. equalsWithJob compares it with equals.
     */
    private User createdBy = null;

    /**
     * Set at construction. duplicate resets it to the moment of duplication.
     */
    private Date createDate = new Date();

    /**
     * duplicate clears this to null rather than carrying the source's value over.
     */
    protected Date lastModified = new Date();

    /** Is this Job actively published? */
    protected boolean published = false;

    /** When was this Job last published? */
    protected Date lastPublished = null;

    /**
     * Compared with equals in equalsWithJob and otherwise only stored and returned.
     */
    private ReleaseInstance releaseInstance;

    /**
     * Defaults to the empty string. equalsWithJob compares it by content.
     */
    private String script = "";

    /**
     * Print settings of the Job
     */
    protected PrintInfo printInfo = null;

    /**
     * Import option objects stay null until set. backup and duplicate copy each non-null one
     * through its own backup or clone method. equalsWithJob compares each of them with a
     * type-specific equality method.
     */
    protected scanclient.model.EmailImportOptions emailImportOptions = null;
    protected scanclient.model.FileImportOptions fileImportOptions = null;
    protected com.miriria.tc.model.object.RasterizationImportOptions rasterizationImportOptions = null;
    protected com.miriria.tc.model.object.ImageImportOptions imageImportOptions = null;

    /**
     * Available In-place file types. Defaults given here are used if not set
     * elsewhere.
     */
    public static final String[] DEFAULT_INPLACEFILETYPES = { "txt", "xml", "reg", "bat", "ini" };
    /**
     * Transient, and it starts as a reference to the shared DEFAULT_INPLACEFILETYPES array rather
     * than a copy. The setter also stores the given array itself. equalsWithJob compares the
     * contents, not the reference.
     */
    protected transient String[] inPlaceFileTypes = DEFAULT_INPLACEFILETYPES;

    /**
     * Private Batches
     * 
     * DISABLED: Private Batches disabled at all
     * 
     * LOCKED_ON: Private Batches enabled, cannot be deactivated
     * 
     * USER_DEFON: Private Batches enabled, can be deactivated (default setting ON)
     * 
     * USER_DEFOFF: Private Batches enabled, can be deactivated (default setting OFF)
     */
    public enum PrivateBatchesValuesEnum {
        DISABLED, LOCKED_ON, USER_DEFON, USER_DEFOFF;
        /**
         * Static, so one translator serves all four constants. While it is null, toString falls
         * back to the constant name, for example "LOCKED_ON".
         */
        public static Translator translator = null;

        @Override
        public String toString() {
            if (translator != null)
                return translator.enumToString(this);
            else
                return super.toString();
        }
    }

    /**
     * Defaults to DISABLED. In that mode createBatchFromOldBatch rejects copying any private
     * batch. Under LOCKED_ON it turns privacy on for copies of non-private batches.
     */
    protected PrivateBatchesValuesEnum privateBatches = PrivateBatchesValuesEnum.DISABLED;

    /**
     * list of scan profiles that are allowed to be used for this job
     */
    private List<ScanProfile> allowedScanProfiles = new ArrayList<ScanProfile>();

    /**
     * list of image color modes that are allowed to be used
     */
    private List<ImageColorMode> allowedImageModes = new ArrayList<ImageColorMode>();

    /**
     * list of scan resolutions that are allowed to be used
     */
    private List<Integer> allowedResolutions = new ArrayList<Integer>();

    /**
     * the page sides that are allowed to be used
     */
    private PageSideMode allowedPageSideMode = null;

    /**
     * Text of reasons that may be shown to the user for rejecting a batch. Optional. Must be | -separated!
     */
    private String rejectReasons = "";
    /**
     * Text of reasons that may be shown to the user for accepting a batch. Optional. Must be | -separated!
     */
    private String acceptReasons = "";
    /**
     * whether a free text reject reason may be entered
     */
    private Allowance freeTextRejectReason = Allowance.ALLOW;
    /**
     * whether a free text accept reason may be entered
     */
    private Allowance freeTextAcceptReason = Allowance.ALLOW;

    /** Version */
    private int version = 0;
    /**
     * Whether encrypted documents should be decrypted and brought into cleartext
     */
    private boolean allowDecryption = false;

    /**
     * Whether to set default field values in batch and document indexers
     */
    private boolean assignDefaultIndexFieldValues = false;

    /**
     * Whether empty nodes are allowed
     */
    private boolean allowEmptyNodes = true;

    /**
     * Transient decode cache for jobPictureData. giveJobPicture fills it, and takeJobPicture,
     * backup and duplicate clear it.
     */
    protected transient BufferedImage jobPicture = null;
    /**
     * Persisted picture bytes, written as TIFF by takeJobPicture. backup and duplicate give the
     * copy its own array, and equalsWithJob compares the bytes by content.
     */
    protected byte[] jobPictureData = null;
    
    private boolean ocrOnScan;

    /**
     * Job-level profile that usesRecognitionProfile compares with equals.
     */
    private RecognitionProfile recognitionProfile = null;

    /**
     * Per-node-type naming choice read by getCustomNodeName and getCustomNodeExpr. Null behaves
     * like NONE.
     */
    private CustomNodeNameMethod folderNameMethod = null;
    private CustomNodeNameMethod docNameMethod = null;
    private CustomNodeNameMethod pageNameMethod = null;
    private CustomNodeNameMethod edocNameMethod = null;
    /**
     * Expressions read only when the matching name method is EXPRESSION. A null or empty
     * expression then yields no name in getCustomNodeName.
     */
    private String folderNameExpr = null;
    private String docNameExpr = null;
    private String pageNameExpr = null;
    private String edocNameExpr = null;

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public EmailImportOptions getEmailImportOptions() {
        return emailImportOptions;
    }

    public void setEmailImportOptions(EmailImportOptions emailImportOptions) {
        this.emailImportOptions = emailImportOptions;
    }

    public scanclient.model.FileImportOptions getFileImportOptions() {
        return fileImportOptions;
    }

    public void setFileImportOptions(scanclient.model.FileImportOptions fileImportOptions) {
        this.fileImportOptions = fileImportOptions;
    }

    public com.miriria.tc.model.object.RasterizationImportOptions getRasterizationImportOptions() {
        return rasterizationImportOptions;
    }

    public void setRasterizationImportOptions(com.miriria.tc.model.object.RasterizationImportOptions rasterizationImportOptions) {
        this.rasterizationImportOptions = rasterizationImportOptions;
    }

    public com.miriria.tc.model.object.ImageImportOptions getImageImportOptions() {
        return imageImportOptions;
    }

    public void setImageImportOptions(com.miriria.tc.model.object.ImageImportOptions imageImportOptions) {
        this.imageImportOptions = imageImportOptions;
    }

    public PrintInfo getPrintInfo() {
        return printInfo;
    }

    public void setPrintInfo(PrintInfo printInfo) {
        this.printInfo = printInfo;
    }

    public float getClrJpegQuality() {
        return clrJpegQuality;
    }

    public void setClrJpegQuality(float clrJpegQuality) {
        this.clrJpegQuality = clrJpegQuality;
    }

    /**
     * Derived from the JPEG quality: 0.90 gives true, while 0 or any negative value gives false.
     */
    public boolean isCompressColorImages() {
        return clrJpegQuality > 0;
    }

    public String[] getInPlaceFileTypes() {
        return inPlaceFileTypes;
    }

    public void setInPlaceFileTypes(String[] inPlaceFileTypes) {
        this.inPlaceFileTypes = inPlaceFileTypes;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * Links the default batch index class back to this job. readResolve repeats the link for
     * deserialized instances.
     */
    public Job() {
        batchIndexClass.setJob(this);
    }

    /**
     * Runs after deserialization, where this constructor is not executed. It reattaches the batch
     * index class of the resolved job to this instance.
     */
    protected Object readResolve() throws ObjectStreamException {
        Job job = (Job) super.readResolve();
        job.batchIndexClass.setJob(this);
        return job;
    }

    /**
     * Creates a new batch from a given {@link Batch} and returns it.
     */
    public Batch createBatchFromOldBatch(Batch batch, String newBatchName, User newUser) throws EndUserMessageException {

        // do checks for the new user
        if (batch.isPrivat()) {
            // A private source batch can only be copied when private batches are enabled and the
            // new owner is the batch's creator. With DISABLED, the copy is refused outright.
            if (getPrivateBatches() != PrivateBatchesValuesEnum.DISABLED) {
                // for this to be done, the user must be the same as the owner
                if (!newUser.equals(batch.getCreatedBy())) {
                    // The exception carries a technical message and a resource key for the text
                    // shown to the end user.
                    throw new EndUserMessageException(
                            String.format(
                                    "Batch id=%d is private to user with id=%d. It cannot by copied and assigned to user with id=%d", batch.getId(), batch.getCreatedBy().getId(), newUser.getId()),
                            "__rc_batchPrivateCannotChangeOwner");
                }
            } else {
                throw new EndUserMessageException(String.format("Batch id=%d is private but Job id=%d does not allow private Batches", batch.getId(), getId()), "__rc_batchPrivacyCannotBeRemoved");
            }
        }

        // When e-docs are not supported, a single e-doc page anywhere in the source batch rejects
        // the whole copy before anything is cloned.
        if (!isSupportEDocs()) {
            for (Page p : batch.getPages()) {
                if (p.isEDoc()) {
                    throw new EndUserMessageException(String.format("Batch id=%d contains E-docs but Job id=%d does not allow them", batch.getId(), getId()), "__rc_batchWithEDocNotAllowed");
                }
            }
        }

        // The copy is attached to a clone of this job, which serves as its root container. The
        // clone comes back with version 0 and an empty name.
        Job newJob = clone();
        Batch newBatch = batch.clone();

        // The statistics session is not taken over from the source batch. The copied pages are
        // reported to the copy's session at the end of this method.
        newBatch.setStatsBatchSession(null);
        // Binds the copy to this job's batch index class and id, whatever the source job used.
        newBatch.setIndexClass(batchIndexClass);
        newBatch.setJobId(getId());

        newJob.add(newBatch);

        // Records the source batch id, then replaces the name, creator and creation time with the
        // new values.
        newBatch.setCopiedFromBatchId(batch.getId());
        newBatch.setName(newBatchName);
        newBatch.setCreatedBy(newUser);
        newBatch.setCreateDate(new Date());

        // if the source batch is not private but the job locks private
        // batches on, switch privacy on for the new batch
        if (batch.isPrivat() ) {
            // do nothing, because the user checks have been done above
        } else  if ( getPrivateBatches() == PrivateBatchesValuesEnum.LOCKED_ON) {
            // A non-private source becomes private only under LOCKED_ON. A private source keeps
            // the flag it was cloned with, since its owner was already checked at the top.
            newBatch.setPrivat(true);
        }

        // set batch status; if status is null or not available in new job,
        // status is empty
        String status = batch.getStatus();
        // Example: status "Scanned" is kept when the job lists [New, Scanned], and becomes empty
        // with only [New]. A null status also becomes empty.
        String newStatus = status != null && getBatchStatuses().contains(status) ? status : "";
        newBatch.setStatus(newStatus);

        // Maps each source node to its clone, so index classes and form types can be moved across
        // below. The three branches that follow cover every combination of the two folder-level
        // settings.
        Map<WNode, WNode> replacementMap = null;

        Job oldJob = batch.getJob();
        // Both jobs use the same folder-level setting, so the child structure is cloned unchanged.
        if (oldJob.useFolderLevel == useFolderLevel) {
            replacementMap = newBatch.cloneChildrenFrom(batch);
        } else if (oldJob.useFolderLevel) {
            // Old job with folder level; new job without folder level
            replacementMap = new HashMap<WNode, WNode>();
            // The source has folders and the target has none. The folders are dropped, and each
            // document is cloned straight into the batch with its children mapped as well.
            for (Document d : batch.getDocuments()) {
                Document nd = (Document) d.clone();
                newBatch.add(nd);
                replacementMap.put(d, nd);
                replacementMap.putAll(nd.cloneChildrenFrom(d));
            }
        } else if (useFolderLevel) {
            // Old job without folder level; new job with folder level
            Folder nd = new Folder();
            // The source has no folders and the target needs them. One new folder wraps all cloned
            // children, so a batch with three documents becomes batch, folder, three documents.
            newBatch.add(nd);
            replacementMap = nd.cloneChildrenFrom(batch);
        }

        // Map and set new class (same name);
        if (useFolderLevel && oldJob.useFolderLevel) {
            // Folder classes are carried over by name only when both jobs use folders. A folder
            // whose old class is not a FolderClass, or whose name has no match here, ends up with
            // no class.
            for (Folder f : batch.getFolders()) {
                Folder nf = (Folder) replacementMap.get(f);
                FolderClass newClass = null;
                IndexClass oldClass = f.getIndexClass();
                if (oldClass instanceof FolderClass) {
                    newClass = getFolderClassByName(oldClass.getName());
                }
                nf.setIndexClass(newClass);
            }
        }

        // Each cloned document gets this job's form type that has the same document class name and
        // form type name as its source. Without a match, its form type is cleared. The document's
        // index class itself is not reassigned in this loop.
        for (Document d : batch.getDocuments()) {
            Document nd = (Document) replacementMap.get(d);
            FormType newFormType = null;
            DocumentClass oldClass = d.getIndexClass();
            FormType oldFormType = d.getFormType();
            if (oldClass != null && oldFormType != null) {
                newFormType = getFormTypeByName(oldClass.getName(), oldFormType.getName());
            }
            nd.setFormType(null);
            if (newFormType != null)
                nd.setFormType(newFormType);
        }

        // Annotations copied along with the pages are dropped when this job forbids annotations.
        if (!allowAnnotations) {
            for (Page p : newBatch.getPages()) {
                p.getAnnotations().clear();
            }
        }

        // count the copied pages as added to the new batch
        newBatch.getStatsBatchSession().incrementPagesAdded(newBatch.getPageCount());

        return newBatch;
    }

    /**
     * Erstellt eine neue, leere Batch und f\u00FCgt sie diesem Job hinzu.
     */
    public Batch createBatch() {
        // The clone becomes the new batch's root, and each of its separations is reset before the
        // batch receives its first page.
        Job newJob = clone();
         for (Separation sep : newJob.getSeparations()) {
            sep.reset();
        }
         // clone() blanks the name, so the original name is copied back onto the container job.
         newJob.name = name;
         
        Batch newBatch = new Batch();
        newBatch.setIndexClass(batchIndexClass);
        newBatch.initClientRelatedVars();

        String status = "";
        // The unique name is computed against the batches under this job, not under the fresh
        // clone.
        newBatch.setName(createUniqueBatchName());
        newBatch.setJobId(getId());
        newJob.add(newBatch);

        // Adds the default empty nodes, so the batch already holds a document when the first page
        // arrives.
        createDefaultEmptyNodes(newBatch);
        return newBatch;
    }

    /**
     * Erstellt benötigte Default Nodes, falls im Job ausgewählt
     * 
     * @param batch
     */
    public void createDefaultEmptyNodes(Batch batch) {
        // With a folder level, the new document goes into a fresh folder; otherwise it goes
        // directly into the batch. Each call adds one empty document, even when the batch already
        // has children.
        WNode insertedFolderOrBatch = batch;
        if (useFolderLevel) {
            insertedFolderOrBatch = new Folder();
            batch.add(insertedFolderOrBatch);
        }
        insertedFolderOrBatch.add(batch.createDocument());
    }

    /**
     * Counts up from 1 and returns the first prefix plus number that no existing batch uses,
     * ignoring case. Example: prefix "Batch " with batches "Batch 1" and "batch 2" gives "Batch
     * 3". The loop ends because only finitely many names can collide.
     */
    public String createUniqueBatchName() {
        int counter = 0;
        while (true) {
            String newBatchName = getBatchPrefix() + ++counter;

            boolean uniqueName = true;
            for (Batch b : getBatches()) {
                uniqueName = uniqueName
                        && !b.getName().equalsIgnoreCase(newBatchName);
            }

            if (uniqueName) {
                return newBatchName;
            }
        }
    }

    /**
     * Increments the trailing number of a string and keeps its width through zero padding.
     * Example: "Scan009" splits into "Scan" and "009", and 9 plus 1 gives "Scan010". "A99" gives
     * "A100", since the width only sets a minimum. Input without trailing digits throws
     * RuntimeException. More digits than fit in an int make parseInt throw NumberFormatException.
     */
    public static String autoIncSuffix(String input) {
        // The lazy prefix lets the digit group take every trailing digit. For example, "v1.20"
        // gives prefix "v1." and suffix "20".
        Pattern p = Pattern.compile("^(.*?)(\\d+)$");
        Matcher m = p.matcher(input);
        if (m.matches()) {
            String prefix = m.group(1);
            int suffixLen = m.group(2).length();
            int suffixInt = Integer.parseInt(m.group(2));
            int incInt = suffixInt + 1;
            // The suffix length becomes the zero-padded width of the format, so "%03d" is used for
            // a three-digit suffix.
            return String.format("%s%0" + suffixLen + "d", prefix, incInt);
        } else {
            // invalid string pattern!
            throw new RuntimeException("Invalid string pattern");
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Deletes depth first: plain files in a directory are deleted, subdirectories are recursed
     * into, and then the path itself is deleted. The result only reflects deleting the given path.
     * It is false when the path did not exist or a remaining child kept the directory non-empty.
     * Failures on children are not reported.
     */
    static public boolean deleteFile(File path) {
        if (path.exists()) {
            if (path.isDirectory()) {
                File[] files = path.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteFile(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return (path.delete());
    }

    public void deleteJob() {
    }

    public void setName(String name) throws RuntimeException {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getBatchStatuses() {
        return batchStatuses;
    }

    public void setBatchStatuses(List<String> batchStatuses) {
        this.batchStatuses = batchStatuses;
    }

    public String getDefaultBatchStatus() {
        return defaultBatchStatus;
    }

    public void setDefaultBatchStatus(String defaultBatchStatus) {
        this.defaultBatchStatus = defaultBatchStatus;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int getDefaultBatchPriority() {
        return defaultBatchPriority;
    }

    public void setDefaultBatchPriority(int defaultBatchPriority) {
        this.defaultBatchPriority = defaultBatchPriority;
    }

    /**
     * Builds a fresh list on each call, so changing the list does not change the tree. Every child
     * must be a Batch, or the cast throws ClassCastException.
     */
    public ArrayList<Batch> getBatches() {
        ArrayList<Batch> result = new ArrayList<Batch>();

        for (int i = 0; i < getChildCount(); i++) {
            Batch b = (Batch) getChildAt(i);
            result.add(b);
        }
        return result;
    }

    public String getBatchNaming() {
        return batchNaming;
    }

    public void setBatchNaming(String batchNaming) {
        this.batchNaming = batchNaming;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public String getBatchPrefix() {
        return batchPrefix;
    }

    public void setBatchPrefix(String batchPrefix) {
        this.batchPrefix = batchPrefix;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Date getLastPublished() {
        return lastPublished;
    }

    public void setLastPublished(Date lastPublished) {
        this.lastPublished = lastPublished;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean isUseFolderLevel() {
        return useFolderLevel;
    }

    public void setUseFolderLevel(boolean useFolderLevel) {
        this.useFolderLevel = useFolderLevel;
    }

    /**
     * If the configuration of the current scan step has {@link ScanStepConfiguration#isForceIndexingOnSameWorkstation()} set to <code>true</code>, this method checks if a following Indexing Step exists and returns it, or <code>null</code> otherwise. The logic
     * of this method is thus very dependent on how the workflow is linked (e.g. the order of some steps).
     * 
     * @param currentStep
     * @param finishStepOfBranch
     * @return
     */
    public StepImpl isForceIndexingOnSameWorkstation(StepImpl currentStep, StepImpl finishStepOfBranch) {
        // gar kein ScanStep --> fertig
        if (workflow == null || currentStep == null)
            return null;
        else if (!WorkflowUtils.isScanStep(currentStep))
            return null;
        else if (!(currentStep.getConfiguration() instanceof ScanStepConfiguration))
            return null;

        // Reached only for a scan step whose configuration is a ScanStepConfiguration. Any other
        // step, a null step or a missing workflow has already returned null.
        boolean forceIndexingOnSameWorkstation = ((ScanStepConfiguration) currentStep.getConfiguration()).isForceIndexingOnSameWorkstation();

        // keine Änderung --> fertig
        if (!forceIndexingOnSameWorkstation)
            return null;

        // Wenn currentStep ein LinearStep ist, wird überprüft, ob der
        // nächste ein IndexStep ist
        else if (currentStep instanceof LinearStep) {
            // For a linear scan step, only the directly following step counts. An index step
            // further down the line is not found.
            StepImpl nextStepInPipeline = ((LinearStepImpl) currentStep).getStepFollowing();
            if (nextStepInPipeline != null && WorkflowUtils.isIndexStep(nextStepInPipeline))
                return nextStepInPipeline;
            else
                return null;
            // Wenn currentStep ein BranchStep ist, wird überprüft, ob
            // finishStepOfBranch ein IndexStep ist
        } else if (currentStep instanceof BranchingStepImpl && finishStepOfBranch != null) {
            // For a branching scan step, the caller supplies the step where the branches end. That
            // step is returned only if it is an index step, and a null finish step gives null.
            if (WorkflowUtils.isIndexStep(finishStepOfBranch))
                return finishStepOfBranch;
            else
                return null;
        } else
            return null;
    }

    public void setAllowAnnotations(boolean allowAnnotations) {
        this.allowAnnotations = allowAnnotations;
    }

    public boolean isAllowAnnotations() {
        return allowAnnotations;
    }

    public boolean isSupportEDocs() {
        return supportEDocs;
    }

    public void setSupportEDocs(boolean supportEDocs) {
        this.supportEDocs = supportEDocs;
    }

    public boolean isPdfsAsImages() {
        return pdfsAsImages;
    }

    public void setPdfsAsImages(boolean pdfsAsImages) {
        this.pdfsAsImages = pdfsAsImages;
    }

    public boolean isDisplayEDocsInBrowser() {
        return displayEDocsInBrowser;
    }

    public void setDisplayEDocsInBrowser(boolean displayEDocsInBrowser) {
        this.displayEDocsInBrowser = displayEDocsInBrowser;
    }

    /**
     * removes the supplied node and all sibling nodes after it (child
     * must have a parent). Does NOT create a backup.
     * @param child
     * @return ArrayList of nodes that have been removed
     */
    private ArrayList<WNode> removeNodesAfter(WNode child) {
        // Null in, null out. Callers pass getNextSibling() results, so a node without a next
        // sibling removes nothing at that level.
        if (child == null)
            return null;

        // Nodes are collected first and removed afterwards, because removing inside the index loop
        // would shift the remaining children and skip some. The list keeps sibling order and
        // starts with the given node itself.
        ArrayList<WNode> al = new ArrayList<WNode>();
        WNode parent = (WNode) child.getParent();
        for (int i = parent.getIndex(child); i < parent.getChildCount(); i++) {
            al.add((WNode) parent.getChildAt(i));
        }
        for (WNode node : al) {
            WNode parentOfRemovedNode = (WNode) node.getParent();
            node.removeFromParent();
            // Each removal adjusts the former parent's children-deleted counter by -1.
            // restoreBatchFromPreviousSave applies a matching negative amount to the
            // children-added counter when the nodes return.
            if (parentOfRemovedNode.supportsStats())
                parentOfRemovedNode.getStatsNodeSession().incrementChildrenDeleted(-1);
        }
        return al;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Removes all nodes that come after the given node (its following pages,
     * documents, folders and batches) and saves them in a SavedState.
     * @return
     */

    public SavedState deleteBatchAfterPageAndSave(WNode wnode) {
        SavedState savedState = new SavedState();

        // The ancestors are looked up before anything is removed. The folder is null without a
        // folder level, and the document lookup assumes wnode sits inside a document.
        WNode document = (WNode) wnode.getParentOfClass(Document.class);
        WNode folder = (WNode) wnode.getParentOfClass(Folder.class);
        WNode batch = (WNode) wnode.getParentOfClass(Batch.class);

        savedState.document = (Document) document;

        // Only for a Page are the node itself and all later pages of its document removed.
        if (wnode instanceof Page) {
            savedState.savePages = removeNodesAfter(wnode);
        }
        // Example: starting at page P2 of document D2 with pages P1 to P3 removes P2 and P3, then
        // the documents after D2 under the same parent, then the folders after D2's folder, then
        // the batches after its batch.
        savedState.saveDocs = removeNodesAfter((WNode) document.getNextSibling());
        savedState.saveFolders = null;
        if (useFolderLevel && folder != null) {
            savedState.saveFolders = removeNodesAfter((WNode) folder.getNextSibling());
        }
        if (batch != null) {
            savedState.saveBatches = removeNodesAfter((WNode) batch.getNextSibling());
        }
        return savedState;
    }

    /**
     * Restores the state that was saved with deleteBatchAfterPageAndSave().
     * @param wnode
     * @param savedState
     */

    public void restoreBatchFromPreviousSave(WNode wnode, SavedState savedState) {
        Document document;
        // A null wnode, or one no longer inside a document, falls back to the document recorded
        // in the saved state.
        if (wnode != null && wnode.getParentOfClass(Document.class) != null) {
            document = wnode.getParentOfClass(Document.class);
        } else {
            document = savedState.document;
        }
        // Pages are appended at the end of the document. They were cut from the end in order, so
        // this rebuilds the original order as long as nothing was added in between.
        if (savedState.savePages != null) {
            for (WNode node : savedState.savePages) {
                document.add(node);
            }
            if (document.supportsStats())
                document.getStatsNodeSession().incrementChildrenAdded(-savedState.savePages.size());
        }
        // Documents go back under the document's parent, which is the folder or the batch
        // depending on the folder level.
        if (savedState.saveDocs != null) {
            WNode parent = (WNode) document.getParent();
            for (WNode node : savedState.saveDocs) {
                parent.add(node);
            }
            if (parent.supportsStats())
                parent.getStatsNodeSession().incrementChildrenAdded(-savedState.saveDocs.size());
        }
        // Folders are restored under the batch only with a folder level, which matches the
        // condition under which they were saved.
        if (useFolderLevel && savedState.saveFolders != null) {
            WNode parent = (WNode) document.getParentOfClass(Batch.class);
            for (WNode node : savedState.saveFolders) {
                parent.add(node);
            }
            if (parent.supportsStats())
                parent.getStatsNodeSession().incrementChildrenAdded(-savedState.saveFolders.size());
        }
        // Saved batches are appended under this job, after any batches it still holds.
        if (savedState.saveBatches != null) {
            for (WNode node : savedState.saveBatches) {
                add(node);
            }
            if (supportsStats())
                getStatsNodeSession().incrementChildrenAdded(-savedState.saveBatches.size());
        }
    }

    /**
     * Performs the proxy operations that need to be done
     * when a new page object is to be added to the Job
     * @param page
     * @param event
     * @param action
     * @param retention
     * @return
     */
    public boolean pageArrived(Page page, PageProducerEvent event, ScriptResult.ScriptResultConsts action, ScriptResult.ScriptResultConsts retention) {
        boolean forceNewDoc;
        boolean forceNewFolder;
        int ndoc = 0;
        int nfolder = 0;
        boolean applySeparations = true;
        boolean doKeepPage = true;
        // SepDefault means no script decision was made. The split flags come from the producer
        // event, the job separations run, and the page is kept.
        if (action == ScriptResult.ScriptResultConsts.SepDefault) {
            // plain import
            forceNewDoc = event.isSplitDoc();
            forceNewFolder = event.isSplitFolder();
            if (logger.isDebugEnabled())
                logger.debug(String.format("Applying default separation logic, event splitDoc=%s, splitFolder=%s", forceNewDoc, forceNewFolder));
        } else {
            if (logger.isDebugEnabled())
                logger.debug("Applying custom separation logic: " + action + ", retention: " + retention);
            // A script decision replaces the job separations completely, and the page is kept only
            // for KeepImage. Example: action SepNewFolder with KeepImage forces a folder split and
            // stores the page without consulting any separation.
            applySeparations = false;
            forceNewDoc = action == ScriptResult.ScriptResultConsts.SepNewDoc;
            forceNewFolder = action == ScriptResult.ScriptResultConsts.SepNewFolder;
            doKeepPage = retention == ScriptResult.ScriptResultConsts.KeepImage;
        }
        // b is true when the page was not stored, so the caller has to dispose of it.
        boolean b = addPage(page, applySeparations, forceNewDoc, forceNewFolder, doKeepPage);
        // Event properties are attached only to stored pages. They go to the page by default. With
        // setPropertiesOnParent they go to the document on a document split, or to the folder on a
        // folder split with a folder level; the folder wins when both splits are set.
        if (!b && event.getProperties() != null) {
            WNode setPropsWnode = page;
            if (event.isSetPropertiesOnParent()) {
                if (forceNewDoc) {
                    WNode doc = page.getParentOfClass(Document.class);
                    if (doc != null)
                        setPropsWnode = doc;
                }
                if (forceNewFolder && isUseFolderLevel()) {
                    WNode fld = page.getParentOfClass(Folder.class);
                    if (fld != null)
                        setPropsWnode = fld;
                }
            }
            setPropsWnode.addProperties(event.getProperties());
        }
        return b;
    }

    /**
     * Inserts a page at the end of the last Doc, Folder or Batch, according to
     * the fact whether a Doc and a Folder separation was detected respectively.
     * Adds a new doc or folder if necessary.
     * 
     * @return true if the page must be deleted by the caller
     **/
    public boolean addPage(Page page) {
        // Plain path: separations are applied, no split is forced, and the page is stored unless a
        // separation deletes it.
        return addPage(page, true, false, false, true);
    }

    /**
     * Inserts a page at the end of the last Doc, Folder or Batch, according to
     * the fact whether a Doc and a Folder separation was detected respectively.
     * Adds a new doc or folder if necessary.
     * 
     * @return true if the page must be deleted by the caller
     **/
    public boolean addPage(Page page, boolean applySeparations, boolean forceNewDoc, boolean forceNewFolder, boolean doStorePage) {
        // The job's last child must be a Batch, and the page always lands in that batch.
        Batch lastBatch = (Batch) getLastChild();
        Document lastDocument = lastBatch.getLastDocument();

        // An empty batch first gets a document. With a folder level, that document goes into the
        // last folder, which is created if none exists.
        if (lastDocument == null) {
            lastDocument = lastBatch.createDocument();
            if (useFolderLevel) {
                Folder lastFolder = lastBatch.getLastFolder();
                if (lastFolder == null) {
                    lastFolder = lastBatch.createFolder();
                    lastBatch.add(lastFolder);
                }
                lastFolder.add(lastDocument);
            } else
                lastBatch.add(lastDocument);
        }

        // The batch's work node limits splits. With a document as work node, every forced split is
        // ignored. With a folder, only folder splits are ignored.
        WNode workNode = lastBatch.getWorkNode();
        if (workNode instanceof Document && (forceNewDoc || forceNewFolder)) {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("WorkNode is Document and forceSplitDoc=%s, forceSplitFolder=%s: ignoring", forceNewDoc, forceNewFolder));
            }
            forceNewDoc = forceNewFolder = false;
        } else if (workNode instanceof Folder && forceNewFolder) {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("WorkNode is Document and forceSplitFolder=%s: ignoring", forceNewFolder));
            }
            forceNewFolder = false;
        }

        if (forceNewDoc || forceNewFolder) {
            // A new folder with a new document is made only when the last folder already holds
            // pages, and a new document only when the last document does, so repeated split
            // signals never create empty nodes. A folder split without a folder level and without
            // forceNewDoc causes no split at all.
            if (forceNewFolder && useFolderLevel) {
                if (lastBatch.getLastFolder().getPageCount() > 0) {
                    Folder newFolder = lastBatch.createFolder();
                    lastDocument = lastBatch.createDocument();
                    lastBatch.add(newFolder);
                    newFolder.add(lastDocument);
                }
            } else if (forceNewDoc && lastDocument.getPageCount() > 0) {
                Document newDoc = lastBatch.createDocument();
                ((WNode) lastDocument.getParent()).add(newDoc);
                lastDocument = newDoc;
            }
        }

        /*
         * Apply Job-separation logic, delete pages according to the strategy
         */
        if (applySeparations) {
            // All separations run in list order for every page, even after one has asked for
            // deletion. Any single doDeleteLastPage result keeps the page out of the tree.
            for (int i = 0; i < separations.size(); i++) {
                Separation s = separations.get(i);
                // A separation may add folders or documents to the batch, which is why the last
                // document is looked up again after this loop.
                boolean sepResult = s.newPage(lastBatch, page);
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("Separation idx=%d, class=%s, applied action=%s, doDeletePage=%s", i, s.getClass().getName(), sepResult ? s.getSeparationAction().name() : "NONE",
                            s.doDeleteLastPage()));
                }
                if (s.doDeleteLastPage())
                    doStorePage = false;
            }

            /*
             * Update document if changed
             */
            lastDocument = lastBatch.getLastDocument();
        }

        /*
         * Add page to (possibly changed) last Document
         */
        if (doStorePage)
            lastDocument.add(page);

        // if page was not saved, also it should not be deleted afterwards
        return doStorePage == false;
    }

    /**
     * Returns the (default) separation strategies for this job
     * 
     * @return the separations
     */
    public List<Separation> getSeparations() {
        // Returns the live list, so changes made by callers affect addPage directly.
        return separations;
    }

    /**
     * Sets the separation strategies for this job
     * 
     * @param separations
     *            the separations to set
     */
    public void setSeparations(List<Separation> separations) {
        this.separations = separations;
    }

    /**
     * A separation appended here runs after those already present, because addPage walks the list
     * in order.
     */
    public void addSeparation(Separation separation) {
        separations.add(separation);
    }

    /**
     * Methode, die in der Liste von Jobs den String-Repräsentanten liefert.
     */
    public String toString() {
        // Example: name "Invoices" with extra interop description "A" gives "Invoices (A)". A null
        // or empty extra description adds nothing, and a null name prints as "null".
        String jobxtradesc = "";
        if (getJobInterop() != null) {
            jobxtradesc = getJobInterop().getJobXtraDescr();
            if (jobxtradesc != null && jobxtradesc.length() > 0)
                jobxtradesc = " (" + jobxtradesc + ")";
        }
        return getName() + jobxtradesc;
    }

    /**
     * Merge the two jobs; Job properties are set equal
     * 
     * @param job
     */
    public void merge(Job job) {
        // Copies the status and separation lists into new lists. The document classes, folder
        // classes, batch index class and field evaluator are shared with the source by reference.
        // The tree, workflow, version, picture, mobile document classes and the remaining settings
        // stay as they were.
        this.name = job.name;
        this.description = job.description;
        this.batchStatuses = new ArrayList<String>(job.batchStatuses);
        this.defaultBatchStatus = job.defaultBatchStatus;
        this.defaultBatchPriority = job.defaultBatchPriority;
        this.batchPrefix = job.batchPrefix;
        this.batchNaming = job.batchNaming;
        this.useFolderLevel = job.useFolderLevel;
        this.separations = new ArrayList<Separation>(job.separations);
        this.documentClasses = job.documentClasses;
        this.folderClasses = job.folderClasses;
        this.batchIndexClass = job.batchIndexClass;
        this.fieldEvaluator = job.fieldEvaluator;
        this.supportEDocs = job.supportEDocs;
        this.pdfsAsImages = job.pdfsAsImages;
        this.displayEDocsInBrowser = job.displayEDocsInBrowser;
    }

    /**
     * Collects the distinct field types of non-deleted fields across getAllIndexClasses, in
     * first-seen order. Repeats are dropped through contains, that is, by equals.
     */
    public ArrayList<FieldType> getUsedFieldTypes() {
        ArrayList<FieldType> ret = new ArrayList<FieldType>();
        for (IndexClass ic : getAllIndexClasses()) {
            for (Field f : ic.getNonDeletedFields()) {
                if (!ret.contains(f.getType()))
                    ret.add(f.getType());
            }
        }
        return ret;
    }

    @Override
    public Job clone() {
        // The rest of the state comes from WNode.clone. Only the three allowed lists get new list
        // objects here, so adding to them on the clone leaves this job untouched. Version becomes
        // 0 and the name empty, which is why createBatch restores the name.
        Job job = (Job) super.clone();
        job.setVersion(0);
        job.name = "";

        job.allowedScanProfiles = new ArrayList<ScanProfile>(allowedScanProfiles);
        job.allowedImageModes = new ArrayList<ImageColorMode>(allowedImageModes);
        job.allowedResolutions = new ArrayList<Integer>(allowedResolutions);

        return job;
    }

    @Override
    public Job backup() {
        // Unlike clone, keeps the version. Import options and separations are copied through their
        // backup methods, and collections get new containers holding the same elements. The
        // decoded picture is dropped and the bytes are copied.
        Job job = (Job) super.backup();
        job.setVersion(getVersion());
        job.printInfo = printInfo != null ? printInfo.backup() : null;
        job.fileImportOptions = fileImportOptions != null ? fileImportOptions.backup() : null;
        job.emailImportOptions = emailImportOptions != null ? emailImportOptions.backup() : null;
        job.rasterizationImportOptions = rasterizationImportOptions != null ? rasterizationImportOptions.backup() : null;
        job.imageImportOptions = imageImportOptions != null ? imageImportOptions.backup() : null;
        job.separations = new ArrayList<Separation>(separations.size());
        for (Separation sep : separations)
            job.separations.add(sep.backup());

        job.batchStatuses = new ArrayList<String>(batchStatuses);
        job.folderClasses = new HashSet<FolderClass>(folderClasses);
        job.documentClasses = new HashSet<DocumentClass>(documentClasses);
        job.mobileDocumentClasses = new HashSet<DocumentClass>(mobileDocumentClasses);

        job.allowedScanProfiles = new ArrayList<ScanProfile>(allowedScanProfiles);
        job.allowedImageModes = new ArrayList<ImageColorMode>(allowedImageModes);
        job.allowedResolutions = new ArrayList<Integer>(allowedResolutions);
        job.jobPicture = null;
        if (jobPictureData != null) {
            job.jobPictureData = jobPictureData.clone();
        }

        // Runs last, so the backed-up batch class and workflow are created and linked to each
        // other on the finished copy.
        job.copyJobFrom(this);

        return job;
    }

    /**
     * Creates a duplicate of the job, with copies of all
     * related objects
     * 
     * @return
     */
    public Job duplicate() {
        // Produces an unpublished copy: instance id and version 0, not deleted, a new create date,
        // no creator, and no last-modified or last-published date.
        Job job = (Job) super.clone();
        job.instanceId = 0;
        job.setVersion(0);
        job.setDeleted(false);
        job.setPublished(false);
        job.setLastPublished(null);
        job.setCreateDate(new Date());
        job.setLastModified(null);
        job.setCreatedBy(null);
        // Nested options and separations are cloned here, where backup uses their backup methods.
        job.printInfo = printInfo != null ? (PrintInfo) printInfo.clone() : null;
        job.fileImportOptions = fileImportOptions != null ? (FileImportOptions) fileImportOptions.clone() : null;
        job.emailImportOptions = emailImportOptions != null ? (EmailImportOptions) emailImportOptions.clone() : null;
        job.rasterizationImportOptions = rasterizationImportOptions != null ? (RasterizationImportOptions) rasterizationImportOptions.clone() : null;
        job.imageImportOptions = imageImportOptions != null ? (ImageImportOptions) imageImportOptions.clone() : null;
        job.separations = new ArrayList<Separation>(separations.size());
        for (Separation sep : separations)
            job.separations.add(sep.clone());

        job.batchStatuses = new ArrayList<String>(batchStatuses);
        job.folderClasses = new HashSet<FolderClass>(folderClasses);
        job.documentClasses = new HashSet<DocumentClass>(documentClasses);
        job.mobileDocumentClasses = new HashSet<DocumentClass>(mobileDocumentClasses);

        job.allowedScanProfiles = new ArrayList<ScanProfile>(allowedScanProfiles);
        job.allowedImageModes = new ArrayList<ImageColorMode>(allowedImageModes);
        job.allowedResolutions = new ArrayList<Integer>(allowedResolutions);
        job.jobPicture = null;
        if (jobPictureData != null) {
            job.jobPictureData = jobPictureData.clone();
        }

        // The batch class and workflow are rebuilt through cloneInJob and duplicateInJob with the
        // new job as owner, so neither is shared with this job.
        BatchClass batchIndexClassCopy = batchIndexClass != null ? batchIndexClass.cloneInJob(job) : null;
        job.batchIndexClass = batchIndexClassCopy;
        WorkflowImpl workflowCopy = workflow != null ? workflow.duplicateInJob(job) : null;
        job.workflow = workflowCopy;

        return job;
    }

    /**
     * Sets data of another job to this job.
     * @param srcJob
     */
    public void copyJobFrom(Job srcJob) {
        // Replaces this job's batch class and workflow with backups of the source's. A null in the
        // source leaves null here.
        BatchClass batchIndexClassBackup = srcJob.batchIndexClass != null ? srcJob.batchIndexClass.backupInJob(this) : null;
        batchIndexClass = batchIndexClassBackup;
        WorkflowImpl workflowBackup = srcJob.workflow != null ? srcJob.workflow.backup() : null;
        workflow = workflowBackup;

        // let the workflow refer to the backed up batch class, its fields and release configurations
        if (batchIndexClass != null) {
            // The pool maps the UUIDs of the new batch class, its fields and its release
            // configurations to the new objects. ObjectScanner then swaps workflow objects
            // matching these UUIDs for the pooled ones, so the steps point at this job's batch
            // class.
            Map poolMap = new HashMap();
            poolMap.put(batchIndexClass.getUuid(), batchIndexClass);
            for (Field f : batchIndexClass.getFields())
                poolMap.put(f.getUuid(), f);
            for (ReleaseConfiguration conf : batchIndexClass.getAllReleaseConfigurations())
                poolMap.put(conf.getUuid(), conf);
            ObjectScanner.replaceUuidEntityEqualObjectsFromPool(workflow, poolMap);
        }
    }

    /**
     * Compares field by field. Identical references count as equal; otherwise equals or a
     * type-specific equality method decides. Child nodes and the version are not part of the
     * comparison.
     */
    public boolean equalsWithJob(Job obj) {
        if (obj == null) {
            return false;
        }
        if (name == null) {
            if (obj.name != null) {
                return false;
            }
        } else if (!name.equals(obj.name)) {
            return false;
        }
        if (description == null) {
            if (obj.description != null) {
                return false;
            }
        } else if (!description.equals(obj.description)) {
            return false;
        }
        if (instanceId != obj.instanceId) {
            return false;
        }
        if (defaultBatchStatus == null) {
            if (obj.defaultBatchStatus != null) {
                return false;
            }
        } else if (!defaultBatchStatus.equals(obj.defaultBatchStatus)) {
            return false;
        }
        if (defaultBatchPriority != obj.defaultBatchPriority) {
            return false;
        }
        if (batchPrefix == null) {
            if (obj.batchPrefix != null) {
                return false;
            }
        } else if (!batchPrefix.equals(obj.batchPrefix)) {
            return false;
        }
        if (batchNaming == null) {
            if (obj.batchNaming != null) {
                return false;
            }
        } else if (!batchNaming.equals(obj.batchNaming)) {
            return false;
        }
        if (useFolderLevel != obj.useFolderLevel) {
            return false;
        }
        if (supportEDocs != obj.supportEDocs) {
            return false;
        }
        if (pdfsAsImages != obj.pdfsAsImages) {
            return false;
        }
        if (displayEDocsInBrowser != obj.displayEDocsInBrowser) {
            return false;
        }
        if (deleted != obj.deleted) {
            return false;
        }
        if (allowAnnotations != obj.allowAnnotations) {
            return false;
        }
        // Comparing through floatToIntBits makes 0.0f and -0.0f differ and lets NaN equal NaN.
        if (Float.floatToIntBits(clrJpegQuality) != Float.floatToIntBits(obj.clrJpegQuality)) {
            return false;
        }
        if (workflow != obj.workflow) {
            if (workflow != null) {
                if (!workflow.equalsWithWorkflow(obj.workflow)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        // Separations are compared position by position, so the same separations in another order
        // count as different.
        if (separations != obj.separations) {
            if (separations != null) {
                if (obj.separations != null) {
                    if (separations.size() != obj.separations.size()) {
                        return false;
                    }
                    for (int i = 0; i < separations.size(); i++) {
                        Separation objSeparationsI = separations.get(i);
                        Separation objObjSeparationsI = obj.separations.get(i);
                        if (objSeparationsI != objObjSeparationsI) {
                            if (objSeparationsI != null) {
                                if (objObjSeparationsI != null) {
                                    if (!objSeparationsI.equalsWithSeparation(objObjSeparationsI)) {
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (batchStatuses != obj.batchStatuses) {
            if (batchStatuses != null) {
                if (!batchStatuses.equals(obj.batchStatuses)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (fieldEvaluator != obj.fieldEvaluator) {
            if (fieldEvaluator != null) {
                if (!fieldEvaluator.equals(obj.fieldEvaluator)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (jobInterop != obj.jobInterop) {
            if (jobInterop != null) {
                if (!jobInterop.equals(obj.jobInterop)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (documentClasses != obj.documentClasses) {
            if (documentClasses != null) {
                if (!documentClasses.equals(obj.documentClasses)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (mobileDocumentClasses != obj.mobileDocumentClasses) {
            if (mobileDocumentClasses != null) {
                if (!mobileDocumentClasses.equals(obj.mobileDocumentClasses)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (folderClasses != obj.folderClasses) {
            if (folderClasses != null) {
                if (!folderClasses.equals(obj.folderClasses)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (batchIndexClass != obj.batchIndexClass) {
            if (batchIndexClass != null) {
                if (!batchIndexClass.equalsWithIndexClass(obj.batchIndexClass)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (createdBy != obj.createdBy) {
            if (createdBy != null) {
                if (!createdBy.equals(obj.createdBy)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (createDate != obj.createDate) {
            if (createDate != null) {
                if (!createDate.equals(obj.createDate)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (lastModified != obj.lastModified) {
            if (lastModified != null) {
                if (!lastModified.equals(obj.lastModified)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (published != obj.published) {
            return false;
        }
        if (lastPublished != obj.lastPublished) {
            if (lastPublished != null) {
                if (!lastPublished.equals(obj.lastPublished)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (releaseInstance != obj.releaseInstance) {
            if (releaseInstance != null) {
                if (!releaseInstance.equals(obj.releaseInstance)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (script == null) {
            if (obj.script != null) {
                return false;
            }
        } else if (!script.equals(obj.script)) {
            return false;
        }
        if (printInfo != obj.printInfo) {
            if (printInfo != null) {
                if (!printInfo.equalsWithPrintInfo(obj.printInfo)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (emailImportOptions != obj.emailImportOptions) {
            if (emailImportOptions != null) {
                if (!emailImportOptions.equalsWithEmailImportOptions(obj.emailImportOptions)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (fileImportOptions != obj.fileImportOptions) {
            if (fileImportOptions != null) {
                if (!fileImportOptions.equalsWithFileImportOptions(obj.fileImportOptions)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (rasterizationImportOptions != obj.rasterizationImportOptions) {
            if (rasterizationImportOptions != null) {
                if (!rasterizationImportOptions.equalsWithRasterizationImportOptions(obj.rasterizationImportOptions)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (imageImportOptions != obj.imageImportOptions) {
            if (imageImportOptions != null) {
                if (!imageImportOptions.equalsWithImageImportOptions(obj.imageImportOptions)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        // deepEquals compares the file type arrays by content, and two null arrays count as equal.
        if (!Arrays.deepEquals(inPlaceFileTypes, obj.inPlaceFileTypes)) {
            return false;
        }
        if (privateBatches != obj.privateBatches) {
            return false;
        }
        if (allowedScanProfiles != obj.allowedScanProfiles) {
            if (allowedScanProfiles != null) {
                if (!allowedScanProfiles.equals(obj.allowedScanProfiles)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (allowedImageModes != obj.allowedImageModes) {
            if (allowedImageModes != null) {
                if (!allowedImageModes.equals(obj.allowedImageModes)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (allowedResolutions != obj.allowedResolutions) {
            if (allowedResolutions != null) {
                if (!allowedResolutions.equals(obj.allowedResolutions)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (allowedPageSideMode != obj.allowedPageSideMode) {
            return false;
        }
        if (rejectReasons != obj.rejectReasons) {
            if (rejectReasons != null) {
                if (!rejectReasons.equals(obj.rejectReasons)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (acceptReasons != obj.acceptReasons) {
            if (acceptReasons != null) {
                if (!acceptReasons.equals(obj.acceptReasons)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (freeTextRejectReason != obj.freeTextRejectReason) {
            return false;
        }
        if (freeTextAcceptReason != obj.freeTextAcceptReason) {
            return false;
        }
        if (allowDecryption != obj.allowDecryption) {
            return false;
        }
        if (assignDefaultIndexFieldValues != obj.assignDefaultIndexFieldValues) {
            return false;
        }
        if (allowEmptyNodes != obj.allowEmptyNodes) {
            return false;
        }
        // The picture bytes are compared by content. The decoded cache is ignored.
        if (!Arrays.equals(jobPictureData, obj.jobPictureData)) {
            return false;
        }
        if (recognitionProfile != obj.recognitionProfile) {
            if (recognitionProfile != null) {
                if (!recognitionProfile.equals(obj.recognitionProfile)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (folderNameMethod != obj.folderNameMethod) {
            return false;
        }
        if (docNameMethod != obj.docNameMethod) {
            return false;
        }
        if (pageNameMethod != obj.pageNameMethod) {
            return false;
        }
        if (edocNameMethod != obj.edocNameMethod) {
            return false;
        }
        // Objects.equals treats two null expressions as equal.
        if (!Objects.equals(folderNameExpr, obj.folderNameExpr)) {
            return false;
        }
        if (!Objects.equals(docNameExpr, obj.docNameExpr)) {
            return false;
        }
        if (!Objects.equals(pageNameExpr, obj.pageNameExpr)) {
            return false;
        }
        if (!Objects.equals(edocNameExpr, obj.edocNameExpr)) {
            return false;
        }
        return true;
    }

    public JobInterop getJobInterop() {
        return jobInterop;
    }

    public void setJobInterop(JobInterop jobInterop) {
        this.jobInterop = jobInterop;
    }

    /**
     * Returns a List of Pages that exist in the given WNode.
     * 
     * @param nodes
     * @return
     */
    static public ArrayList<Page> getAllPagesBelow(WNode... nodes) {
        // Collects pages breadth first for each node, in the order the nodes are given. Nothing
        // removes repeats, so passing a batch together with one of its documents lists that
        // document's pages twice.
        ArrayList<Page> pages = new ArrayList<Page>();
        for (WNode node : nodes) {
            Enumeration nenum = node.breadthFirstEnumeration();
            while (nenum.hasMoreElements()) {
                WNode n = (WNode) nenum.nextElement();
                if (n instanceof Page)
                    pages.add((Page) n);
            }
        }
        return pages;
    }

    public Set<DocumentClass> getDocumentClasses() {
        return documentClasses;
    }

    public void setDocumentClasses(Set<DocumentClass> documentClasses) {
        this.documentClasses = documentClasses;
    }

    public Set<DocumentClass> getMobileDocumentClasses() {
        return mobileDocumentClasses;
    }

    public void setMobileDocumentClasses(Set<DocumentClass> mobileDocumentClasses) {
        this.mobileDocumentClasses = mobileDocumentClasses;
    }

    public BatchClass getBatchIndexClass() {
        return batchIndexClass;
    }

    public void setBatchIndexClass(BatchClass batchIndexClass) {
        this.batchIndexClass = batchIndexClass;
    }

    public Set<FolderClass> getFolderClasses() {
        return folderClasses;
    }

    public void setFolderClasses(Set<FolderClass> folderClasses) {
        this.folderClasses = folderClasses;
    }

    @Override
    public boolean indexingRequired() {
        // A job node itself never requires indexing.
        return false;
    }

    /**
     * Builds a new list on each call: the batch class first, then folder classes, then document
     * classes. Within each set the order follows set iteration and is not fixed.
     */
    public List<IndexClass> getAllIndexClasses() {
        List<IndexClass> indexClasses = new ArrayList<IndexClass>();
        if (getBatchIndexClass() != null)
            indexClasses.add(batchIndexClass);
        if (folderClasses != null)
            indexClasses.addAll(folderClasses);
        if (documentClasses != null)
            indexClasses.addAll(documentClasses);
        return indexClasses;
    }

    @Override
    public Batch getBatch() {
        // Returns the first child, or null when the job holds no batch.
        if (getChildCount() == 0)
            return null;

        return (Batch) getFirstChild();
    }

    public String evaluateField(WNode node, String text) {
        return getEvaluator().eval(node, text);
    }

    public Object evaluateExpressionAsObject(WNode node, String text) {
        // Object evaluation is tried first. A null result, or one equal to the input text, counts
        // as not evaluated, and the text is evaluated again as a string.
        Object result = getEvaluator().evalAsObject(node, text);

        if (result == null || text.equals(result))
            result = getEvaluator().eval(node, text);

        return result;
    }

    private DynaFieldEvaluator getEvaluator() {
        // Creates the evaluator on first use and reuses it afterwards.
        if (fieldEvaluator == null)
            fieldEvaluator = new DynaFieldEvaluator();
        return fieldEvaluator;
    }

    public boolean usesFieldType(FieldType type) {
        // Returns true at the first index class that uses the type.
        for (IndexClass ic : getAllIndexClasses()) {
            if (ic.usesFieldType(type))
                return true;
        }
        return false;
    }

    public boolean usesIndexClass(IndexClass indexClass) {
        // usesFieldType(FieldType type) simply iterates through
        // getAllIndexClasses();
        // usesIndexClass() needs to do the same
        return getAllIndexClasses().contains(indexClass);
    }

    public boolean isAffectedByRecognitionProfile(RecognitionProfile profile) {
        // Checks the job-level profile and the barcode separations first, then each document
        // class.
        if (usesRecognitionProfile(profile)) {
            return true;
        }
        for (DocumentClass dc : getDocumentClasses()) {
            if (dc.usesRecognitionProfile(profile)) {
                return true;
            }
        }
        return false;
    }

    public ReleaseInstance getReleaseInstance() {
        return releaseInstance;
    }

    public void setReleaseInstance(ReleaseInstance releaseInstance) {
        this.releaseInstance = releaseInstance;
    }

    public PrivateBatchesValuesEnum getPrivateBatches() {
        return privateBatches;
    }

    public void setPrivateBatches(PrivateBatchesValuesEnum privateBatches) {
        this.privateBatches = privateBatches;
    }

    public WorkflowImpl getWorkflow() {
        return workflow;
    }

    public void setWorkflow(WorkflowImpl workflow) {
        this.workflow = workflow;
    }

    public boolean hasZones() {
        // Returns true as soon as one sample page of a non-deleted form type in any document class
        // has index zones. Form types that are marked deleted are skipped.
        for (DocumentClass dc : getDocumentClasses()) {
            for (FormType ft : dc.getNonDeletedFormTypes()) {
                for (SamplePage sp : ft.getSamplePages()) {
                    if (sp.getIndexZones().size() > 0)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the allowedScanProfiles
     */
    public List<ScanProfile> getAllowedScanProfiles() {
        return allowedScanProfiles;
    }

    /**
     * @param allowedScanProfile
     *            the scan profile to add, if not yet contained
     */
    public void addAllowedScanProfile(ScanProfile allowedScanProfile) {
        // Repeats are skipped by equals. addAllowedImageMode and addAllowedResolution, in
        // contrast, append without a check.
        if (!allowedScanProfiles.contains(allowedScanProfile))
            allowedScanProfiles.add(allowedScanProfile);
    }

    /**
     * @param allowedScanProfile
     *            the scan profile to remove
     */
    public void removeAllowedScanProfile(ScanProfile allowedScanProfile) {
        allowedScanProfiles.remove(allowedScanProfile);
    }

    public void clearAllowedScanProfiles() {
        allowedScanProfiles.clear();
    }

    /**
     * @param allowedScanProfiles
     *            the allowedScanProfiles to set
     */
    private void setAllowedScanProfiles(List<ScanProfile> allowedScanProfiles) {
        this.allowedScanProfiles = allowedScanProfiles;
    }

    /**
     * @return the allowedImageModes
     */
    public List<ImageColorMode> getAllowedImageModes() {
        return allowedImageModes;
    }

    /**
     * @param allowedImageMode
     *            the image mode to add
     */
    public void addAllowedImageMode(ImageColorMode allowedImageMode) {
        allowedImageModes.add(allowedImageMode);
    }

    public void clearAllowedImageModes() {
        allowedImageModes.clear();
    }

    /**
     * Joins the enum names with commas. An empty or null list gives null, not an empty string.
     */
    private String getAllowedImageModesString() {
        if (allowedImageModes == null || allowedImageModes.size() == 0)
            return null;
        List<String> strlist = new ArrayList<String>(allowedImageModes.size());
        for (ImageColorMode s : allowedImageModes)
            strlist.add(s.name());
        return StringUtils.listToString(",", strlist);
    }

    /**
     * Inverse of getAllowedImageModesString. The list is cleared first, so null leaves it empty.
     * Each part must be an exact ImageColorMode constant name, or valueOf throws
     * IllegalArgumentException with the list partly filled.
     */
    private void setAllowedImageModesString(String requestedImageModes) {
        allowedImageModes.clear();
        if (requestedImageModes != null) {
            for (String s : StringUtils.splitString(",", requestedImageModes))
                this.allowedImageModes.add(ImageColorMode.valueOf(s));
        }
    }

    /**
     * @return the allowedResolutions
     */
    public List<Integer> getAllowedResolutions() {
        return allowedResolutions;
    }

    /**
     * @param allowedResolution
     *            the resolution to add
     */
    public void addAllowedResolution(int allowedResolution) {
        // Appends without a duplicate check, so adding 300 twice lists it twice.
        allowedResolutions.add(new Integer(allowedResolution));
    }

    public void clearAllowedResolutions() {
        allowedResolutions.clear();
    }

    /**
     * Example: [200, 300] gives "200,300". An empty or null list gives null.
     */
    public String getAllowedResolutionsString() {
        if (allowedResolutions == null || allowedResolutions.size() == 0)
            return null;
        return StringUtils.listToString(",", allowedResolutions);
    }

    /**
     * Example: "200,300" gives [200, 300]. The list is cleared first, and null leaves it empty. A
     * part that Integer.valueOf cannot parse throws NumberFormatException after the earlier parts
     * were added.
     */
    public void setAllowedResolutionsString(String v) {
        allowedResolutions.clear();
        if (v != null) {
            for (String s : StringUtils.splitString(",", v))
                this.allowedResolutions.add(Integer.valueOf(s));
        }
    }

    /**
     * @return the allowedPageSideMode
     */
    public PageSideMode getAllowedPageSideMode() {
        return allowedPageSideMode;
    }

    /**
     * @param allowedPageSideMode
     *            the allowedPageSideMode to set
     */
    public void setAllowedPageSideMode(PageSideMode allowedPageSideMode) {
        this.allowedPageSideMode = allowedPageSideMode;
    }

    /**
     * Returns the version of the Job.
     * 
     * @return int Job version
     */
    public int getVersion() {
        return this.version;
    }

    /**
     * Sets the Job version.
     * 
     * @param version
     */
    private void setVersion(int version) {
        // Within this class, only clone, backup and duplicate change the version.
        this.version = version;
    }

    /**
     * Returns all groups that have access to at least one workflow step of current job (optionally with filter on the activity)
     * 
     * @return
     */
    public Set<Group> getGroupsPermittedToWorkflowSteps(String activityFilter, Collection<Group> possibleGroups) {
        // For each step matching the activity filter, where null accepts every step, a candidate
        // group is added when it has every permission from getRequiredPermissionsForStep. The
        // result is a set, so a group allowed on several steps appears once. A workflow must be
        // set.
        Set<Group> permittedGroups = new HashSet<Group>();
        for (StepImpl step : getWorkflow().getAllSteps()) {
            if (activityFilter != null && !activityFilter.equals(step.getActivity()))
                continue;

            Set<AccessPermission> requiredPermissions = getRequiredPermissionsForStep(step);
            for (Group group : possibleGroups)
                if (group.hasAccessPermissions(requiredPermissions.toArray(new AccessPermission[requiredPermissions.size()])))
                    permittedGroups.add(group);
        }
        return permittedGroups;
    }

    /**
     * Returns all necessary permissions to access this step; access is granted <b>only</b> if the user contains <b>all</b> these permissions.
     * 
     * @param step
     * @return
     */
    public Set<AccessPermission> getRequiredPermissionsForStep(StepImpl step) {
        // Always holds the job permission for this job's instanceId and the permission for the
        // step's activity, plus the step's own custom permissions. Repeats collapse in the set.
        Set<AccessPermission> permissions = new HashSet<AccessPermission>();
        permissions.add(new JobPermission(this.getInstanceId()));
        permissions.add(ActivityPermission.getPermissionForActivity(step.getActivity()));
        permissions.addAll(step.getCustomPermissions());
        return permissions;
    }

    public boolean usesScanProfile(ScanProfile scanProfile) {
        // Matches by equals against the allowed list.
        return getAllowedScanProfiles().contains(scanProfile);
    }

    public String getRejectReasons() {
        return rejectReasons;
    }

    public void setRejectReasons(String rejectReasons) {
        this.rejectReasons = rejectReasons;
    }

    public String getAcceptReasons() {
        return acceptReasons;
    }

    public void setAcceptReasons(String acceptReasons) {
        this.acceptReasons = acceptReasons;
    }

    public Allowance getFreeTextRejectReason() {
        return freeTextRejectReason;
    }

    public void setFreeTextRejectReason(Allowance freeTextRejectReason) {
        this.freeTextRejectReason = freeTextRejectReason;
    }

    public Allowance getFreeTextAcceptReason() {
        return freeTextAcceptReason;
    }

    public void setFreeTextAcceptReason(Allowance freeTextAcceptReason) {
        this.freeTextAcceptReason = freeTextAcceptReason;
    }

    /**
     * 
     * @return list of reject reasons for display; null if there are none
     */
    public List<String> getRejectReasonsList() {
        // Splits on the pipe separator, so "A|B" gives two reasons. A null string gives null.
        return rejectReasons != null ? StringUtils.splitString("\\|", rejectReasons) : null;
    }

    /**
     * 
     * @return list of accept reasons for display; null if there are none
     */
    public List<String> getAcceptReasonsList() {
        // Same splitting as the reject reasons. A null string gives null.
        return acceptReasons != null ? StringUtils.splitString("\\|", acceptReasons) : null;
    }

    /**
     * Only folder and document classes are removed; any other class, such as a batch class,
     * returns with nothing changed. A document class also leaves the mobile set. Every index and
     * export step configuration then drops its settings for that class. This part requires a
     * workflow.
     */
    public void removeIndexClass(IndexClass indexClass) {
        if (indexClass instanceof FolderClass) {
            folderClasses.remove(indexClass);
        } else if (indexClass instanceof DocumentClass) {
            documentClasses.remove(indexClass);
            mobileDocumentClasses.remove(indexClass);
        } else {
            return;
        }

        for (StepImpl s : workflow.getAllSteps()) {
            StepConfigurationImpl conf = s.getConfiguration();
            if (conf == null)
                continue;
            if (conf instanceof IndexStepConf)
                ((IndexStepConf) conf).removeIndexClassConf(indexClass);
            else if (conf instanceof ExportStepConfiguration)
                ((ExportStepConfiguration) conf).removeIndexClassConf(indexClass);
        }
    }

    public boolean isDecryptionAllowed() {
        return allowDecryption;
    }

    public void setDecryptionAllowed(boolean allowDecryption) {
        this.allowDecryption = allowDecryption;
    }

    /**
     * Returns the first case-sensitive name match. Set order decides between classes sharing a
     * name, and a null name throws NullPointerException.
     */
    public FolderClass getFolderClassByName(String folderClassName) {
        if (folderClasses != null) {
            for (FolderClass fc : folderClasses) {
                if (folderClassName.equals(fc.getName())) {
                    return fc;
                }
            }
        }
        return null;
    }

    /**
     * If a document class with the right name lacks the form type, the search continues with other
     * classes of that name. Returns null when none has it.
     */
    public FormType getFormTypeByName(String documentClassName, String formTypeName) {
        if (documentClasses != null) {
            for (DocumentClass dc : documentClasses) {
                if (documentClassName.equals(dc.getName())) {
                    FormType ft = dc.getFormTypeByName(formTypeName);
                    if (ft != null) {
                        return ft;
                    }
                }
            }
        }
        return null;
    }

    public boolean isAssignDefaultIndexFieldValues() {
        return assignDefaultIndexFieldValues;
    }

    public void setAssignDefaultIndexFieldValues(boolean assignDefaultIndexFieldValues) {
        this.assignDefaultIndexFieldValues = assignDefaultIndexFieldValues;
    }

    public boolean isAllowEmptyNodes() {
        return allowEmptyNodes;
    }

    public void setAllowEmptyNodes(boolean allowEmptyNodes) {
        this.allowEmptyNodes = allowEmptyNodes;
    }

    public boolean isOcrOnScan() {
    	return ocrOnScan;     
    }

    /**
     * Returns this, so setter calls can be chained.
     */
    public Job setOcrOnScan(boolean ocrOnScan) {
    	this.ocrOnScan=ocrOnScan;
    	return this;
    }

       
    /**
     * Builds a minimal job for standalone use: no folder level, annotations off and color JPEG
     * quality 0, so isCompressColorImages is false.
     */
    public static Job createJobForStandalone() {
        Job result = new Job();
        result.setUseFolderLevel(false);
        result.setAllowAnnotations(false);
        result.setClrJpegQuality(0);
        return result;
    }

    public void removeDeletedScanProfiles() {
        if(allowedScanProfiles!=null){
            // Removal goes through the iterator, which lets profiles be removed during the loop
            // without ConcurrentModificationException.
            for(Iterator<ScanProfile> it=allowedScanProfiles.iterator(); it.hasNext();)
            {
                ScanProfile scanProfile = it.next();
                if (scanProfile.isDeleted()) {
                    it.remove();
                    if(logger.isDebugEnabled()){
                        logger.debug(
                            String.format("Removed deleted Scan Profile id=%d, name=%s, source=%s, from Job id=%d, instanceId=%d, name=%s", 
                            scanProfile.getId(),scanProfile.getName(),scanProfile.getSource(), this.getId(), this.getInstanceId(),this.getName()));
                    }

                }
            }
             
        }
    }

    /**
     * get the job picture
     * 
     * @return picture as bufferedimage. null if no picture or exception
     */
    public BufferedImage giveJobPicture() {
        // Decodes jobPictureData once and caches the image, and later calls return the cache. Null
        // or empty data gives null. A decoding error is logged and also gives null, leaving the
        // cache empty so the next call tries again. ImageIO.read likewise returns null when no
        // reader recognises the bytes.
        BufferedImage result = null;
        if (jobPictureData != null && jobPictureData.length != 0) {

            if (jobPicture != null)
                return jobPicture;

            ByteArrayInputStream bin = null;
            try {
                bin = new ByteArrayInputStream(jobPictureData);
                result = ImageIO.read(bin);
                jobPicture = result;
            } catch (Exception e) {
                logger.error("Failed to set scanner picture from byte array", e);
            } finally {
                SafeMethods.close(bin);
            }
        }
        return result;
    }

    /**
     * set the picture for a job using a BufferedImage. The image will be saved in a byte array as TIFF
     * 
     * @param picture
     */
    public void takeJobPicture(BufferedImage picture) {
        // Encodes the image as TIFF into memory. If encoding throws, the previous bytes and cache
        // stay as they were. A null picture clears both.
        if (picture != null) {
            int width = picture.getWidth();
            int height = picture.getHeight();
            logger.debug(String.format("Job picture is %d x %d", width, height));

            ByteArrayOutputStream bout = null;
            try {
                bout = new ByteArrayOutputStream();
                ImageUtils.saveTiff(bout, picture, (String) null);
                // The cache is cleared so giveJobPicture decodes the newly stored bytes instead of
                // returning the old image.
                jobPicture = null;
                jobPictureData = bout.toByteArray();
                logger.debug("jobPictureData is " + jobPictureData.length + " bytes long");
            } catch (Exception e) {
                logger.error("Failed to set job picture from BufferedImage", e);
            } finally {
                SafeMethods.close(bout);
            }

        } else {
            jobPicture = null;
            jobPictureData = null;
        }
    }

    public byte[] getJobPictureData() {
        return jobPictureData;
    }

    public void setJobPictureData(byte[] jobPictureData) {
        this.jobPictureData = jobPictureData;
    }

    public RecognitionProfile getRecognitionProfile() {
        return recognitionProfile;
    }

    public void setRecognitionProfile(RecognitionProfile recognitionProfile) {
        this.recognitionProfile = recognitionProfile;
    }

    public boolean usesRecognitionProfile(RecognitionProfile profile) {
        // Matches the job-level profile by equals, then asks each barcode separation. Other
        // separation kinds are not consulted.
        if (recognitionProfile != null && recognitionProfile.equals(profile))
            return true;

        for (Separation sep : getSeparations()) {
            if (sep instanceof SeparationByBarCode && ((SeparationByBarCode) sep).usesRecognitionProfile(profile)) {
                return true;
            }
        }

        return false;
    }

    public boolean usesRecognitionProfileInClassification(RecognitionProfile profile) {
        // Looks only at classification projects reachable through the workflow's classification
        // steps.
        for (ClassificationProject classificationProject : getAllClassificationProjects()) {
            if (classificationProject.usesRecognitionProfile(profile)) {
                return true;
            }
        }
        return false;
    }

    public Set<RecognitionProfile> getAllSeparationProfiles() {
        // Gathers the profiles the separations need. A barcode separation contributes its own
        // profile. A batch separation gets a generated patch code profile for its patch type and,
        // when it has a job info barcode type, a generated barcode profile; both use the default
        // barcode reader and names built from the type. Other separation kinds add nothing.
        Set<RecognitionProfile> ret = new HashSet<RecognitionProfile>();
        for (Separation sep : getSeparations()) {
            if (sep instanceof SeparationByBarCode) {
                ret.add(((SeparationByBarCode) sep).getRecognitionProfile());
            } else if (sep instanceof BatchSeparation) {
                BatchSeparation bsep = (BatchSeparation) sep;
                Set types = new HashSet();
                types.add(bsep.getPatchType());
                PatchCodeRecognitionProfile profile = new PatchCodeRecognitionProfile();
                profile.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER);
                profile.setTypes(types);
                profile.setName(String.format("__batch_separation_patchcode_profile__[%s]", bsep.getPatchType()));
                ret.add(profile);

                BarcodeType type = bsep.getJobInfoBarcodeType();
                if (type != null) {
                    Set<BarcodeType> barcodeTypes = new HashSet<BarcodeType>();
                    barcodeTypes.add(type);
                    BarcodeRecognitionProfile barcodeProfile = new BarcodeRecognitionProfile();
                    barcodeProfile.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER);
                    barcodeProfile.setTypes(barcodeTypes);
                    barcodeProfile.setName(String.format("__batch_separation_barcode_profile__[%s]", type));
                    ret.add(barcodeProfile);
                }
            }
        }
        return ret;
    }

    public Set<FileResource> getAllFileResources() {
        // Collects the project file of every SkiljaStepConfiguration step in the workflow. A
        // workflow must be set.
        Set<FileResource> ret = new HashSet<FileResource>();
        for (StepImpl step : getWorkflow().getAllSteps()) {
            StepConfigurationImpl stepConfig = step.getConfiguration();
            if (stepConfig instanceof SkiljaStepConfiguration) {
                ret.add(((SkiljaStepConfiguration) stepConfig).getProjectFile());
            }
        }
        return ret;
    }

    public Set<ClassificationProject> getAllClassificationProjects() {
        // Collects distinct classification projects from the classification steps and skips steps
        // without a project.
        Set<ClassificationProject> ret = new HashSet<ClassificationProject>();
        for (StepImpl step : getWorkflow().getAllSteps()) {
            StepConfigurationImpl stepConfig = step.getConfiguration();
            if (stepConfig instanceof ClassificationStepConfiguration) {
                ClassificationProject cp = ((ClassificationStepConfiguration) stepConfig).getClassificationProject();
                if (cp != null) {
                    ret.add(cp);
                }
            }
        }
        return ret;
    }

    public CustomNodeNameMethod getFolderNameMethod() {
        return folderNameMethod;
    }

    public void setFolderNameMethod(CustomNodeNameMethod folderNameMethod) {
        this.folderNameMethod = folderNameMethod;
    }

    public CustomNodeNameMethod getDocNameMethod() {
        return docNameMethod;
    }

    public void setDocNameMethod(CustomNodeNameMethod docNameMethod) {
        this.docNameMethod = docNameMethod;
    }

    public CustomNodeNameMethod getPageNameMethod() {
        return pageNameMethod;
    }

    public void setPageNameMethod(CustomNodeNameMethod pageNameMethod) {
        this.pageNameMethod = pageNameMethod;
    }

    public CustomNodeNameMethod getEdocNameMethod() {
        return edocNameMethod;
    }

    public void setEdocNameMethod(CustomNodeNameMethod edocNameMethod) {
        this.edocNameMethod = edocNameMethod;
    }

    public String getFolderNameExpr() {
        return folderNameExpr;
    }

    public void setFolderNameExpr(String folderNameExpr) {
        this.folderNameExpr = folderNameExpr;
    }

    public String getDocNameExpr() {
        return docNameExpr;
    }

    public void setDocNameExpr(String docNameExpr) {
        this.docNameExpr = docNameExpr;
    }

    public String getPageNameExpr() {
        return pageNameExpr;
    }

    public void setPageNameExpr(String pageNameExpr) {
        this.pageNameExpr = pageNameExpr;
    }

    public String getEdocNameExpr() {
        return edocNameExpr;
    }

    public void setEdocNameExpr(String edocNameExpr) {
        this.edocNameExpr = edocNameExpr;
    }

    public String getCustomNodeName(WNode node) {
        // Matches the node's exact class, so a subclass of Folder, Document or Page gets no custom
        // name. The direct methods return a name immediately. EXPRESSION evaluates the stored
        // expression through evaluateField, and a null or empty expression gives null.
        Class<?> nodeCls = node != null ? node.getClass() : null;
        // default result
        String resultExpr = null;

        if (nodeCls == Folder.class) {
            if (folderNameMethod == CustomNodeNameMethod.INDEX_CLASS_NAME) {
                if (node.getIndexClass() == null)
                    return null;

                return node.getIndexClass().getName();
            } else if (folderNameMethod == CustomNodeNameMethod.EXPRESSION) {
                resultExpr = folderNameExpr;
            }
        } else if (nodeCls == Document.class) {
            if (docNameMethod == CustomNodeNameMethod.INDEX_CLASS_NAME) {
                if (node.getIndexClass() == null)
                    return null;

                return node.getIndexClass().getName();
            } else if (docNameMethod == CustomNodeNameMethod.FORM_TYPE_NAME) {
                Document doc = (Document) node;
                return doc.getFormType() != null ? doc.getFormType().getName() : null;
            } else if (docNameMethod == CustomNodeNameMethod.DOCUMENT_CLASS_AND_FORM_TYPE_NAME) {
                // Example: class "Invoice" and form type "A" give "Invoice - A". If either is
                // missing, nothing is returned here and the method falls through to null.
                Document doc = (Document) node;
                if (doc.getIndexClass() != null && doc.getFormType() != null) {
                    return doc.getIndexClass().getName() + " - " + doc.getFormType().getName();
                }
            } else if (docNameMethod == CustomNodeNameMethod.EXPRESSION) {
                resultExpr = docNameExpr;
            }
        } else if (nodeCls == Page.class) {
            if (pageNameMethod == CustomNodeNameMethod.CLASSIFICATION_PAGE_TYPE) {
                return node.getPageClassificationProperty(ClsfProp.CLSID);
            } else if (pageNameMethod == CustomNodeNameMethod.EXPRESSION) {
                resultExpr = pageNameExpr;
            }
        } else if (nodeCls == PageEDoc.class) {
            if (edocNameMethod == CustomNodeNameMethod.EXPRESSION) {
                resultExpr = edocNameExpr;
            }
        } 

        if (!StringUtils.nullOrEmpty(resultExpr)) {
            return evaluateField(node, resultExpr);
        }
        return null;
    }

    public String getCustomNodeExpr(WNode node) {
        // Returns the expression text, not its value. The direct methods map to ${...}
        // placeholders of evaluator variables; for instance, the class-and-form-type choice yields
        // two placeholders joined by " - ". EXPRESSION returns the stored expression as it is,
        // even when empty, and every other case returns null.
        Class<?> nodeCls = node != null ? node.getClass() : null;

        // default result
        String resultExpr = null;

        if (nodeCls == Folder.class) {
            if (folderNameMethod == CustomNodeNameMethod.INDEX_CLASS_NAME) {
                return String.format("${%s}", DynaFieldEvaluator.VAR.FolderClassName);
            } else if (folderNameMethod == CustomNodeNameMethod.EXPRESSION) {
                resultExpr = folderNameExpr;
            }
        } else if (nodeCls == Document.class) {
            if (docNameMethod == CustomNodeNameMethod.INDEX_CLASS_NAME) {
                return String.format("${%s}", DynaFieldEvaluator.VAR.DocumentClassName);
            } else if (docNameMethod == CustomNodeNameMethod.FORM_TYPE_NAME) {
                return String.format("${%s}", DynaFieldEvaluator.VAR.DocumentFormName);
            } else if (docNameMethod == CustomNodeNameMethod.DOCUMENT_CLASS_AND_FORM_TYPE_NAME) {
                return String.format("${%s} - ${%s}", DynaFieldEvaluator.VAR.DocumentClassName, DynaFieldEvaluator.VAR.DocumentFormName);
            } else if (docNameMethod == CustomNodeNameMethod.EXPRESSION) {
                resultExpr = docNameExpr;
            }
        } else if (nodeCls == Page.class) {
            if (pageNameMethod == CustomNodeNameMethod.CLASSIFICATION_PAGE_TYPE) {
                return String.format("${%s}", ClsfProp.CLSID.propName());
            } else if (pageNameMethod == CustomNodeNameMethod.EXPRESSION) {
                resultExpr = pageNameExpr;
            }
        } else if (nodeCls == PageEDoc.class) {
            if (edocNameMethod == CustomNodeNameMethod.EXPRESSION) {
                resultExpr = edocNameExpr;
            }
        }

        return resultExpr;
    }
}
