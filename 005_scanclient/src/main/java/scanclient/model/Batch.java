package scanclient.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

import com.miriria.tc.model.object.IPage;

import scanclient.model.auth.User;
import scanclient.util.FileUtils;
import scanclient.util.ObjUtils;
import scanserver.model.StatsBatchSession;

import daltetec.model.workflow.ProcessImpl;

/**
 * A batch: the root of the folders, documents and pages captured together under a job. A batch
 * lives in its own folder under BatchPersistConst.getBatchesDir(), where its pages' files are and
 * where saveToLocalFile writes it.
 */
public class Batch extends WNode implements Cloneable {
    private static final Logger logger = Logger.getLogger(Batch.class);

    /** The file of a saved batch in its folder. */
    public static final String BATCH_FILE = "batch.xml";
    /** The file of the properties persisted since the last save. */
    public static final String BATCH_PROPS_FILE = "batch.props.xml";

    private String name;
    private String status = "";
    private String description;
    private Integer priority = 5;
    private long jobId;
    private long copiedFromBatchId;
    private User createdBy;
    private Date createDate = new Date();
    private boolean privat;
    private boolean deleted;
    private boolean newBatch = true;
    private boolean test;
    private String nextBranchName;
    private int pageFileCounter;
    private ProcessImpl process;
    private StatsBatchSession statsBatchSession;
    private List<BarcodeReaderConfiguration> barcodeReaderSettings;
    private Set<IPage.Side> barcodeDetectionSides;
    private Object currentStepPermissions;
    private transient BatchPersistHelper persistHelper;
    private transient String batchFolderOverride;

    public Batch() {
    }

    @Override
    public Batch clone() {
        Batch that = (Batch) super.clone();
        that.persistHelper = null;
        that.batchFolderOverride = null;
        that.process = null;
        that.newBatch = true;
        that.pageFileCounter = 0;
        return that;
    }

    @Override
    public boolean indexingRequired() {
        return getIndexClass() != null && isVisibleFieldsExist();
    }

    /**
     * Makes the transient state a batch needs on the client (its folder and persistence).
     */
    public void initClientRelatedVars() {
        persistHelper = null;
        if (BatchPersistConst.isDoCreateBatchDirs()) {
            new File(getBatchFolder()).mkdirs();
        }
    }

    // ------------------------------------------------------------------ children

    public Document createDocument() {
        Document d = new Document();
        d.assignUniqueIndexClassOfFormTypeIfOne();
        return d;
    }

    public Folder createFolder() {
        return new Folder();
    }

    public List<Folder> getFolders() {
        return getNodesListOfClass(java.util.Collections.singletonList(this), Folder.class);
    }

    public int getFolderCount() {
        return getFolders().size();
    }

    public int getDocumentCount() {
        return getDocuments().size();
    }

    public Folder getLastFolder() {
        List<Folder> l = getFolders();
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    public Document getLastDocument() {
        List<Document> l = getDocuments();
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /**
     * The node that new pages go to: the last document, else the last folder, else the batch.
     */
    public WNode getWorkNode() {
        WNode n = getLastDocument();
        if (n == null) {
            n = getLastFolder();
        }
        return n != null ? n : this;
    }

    /**
     * The node of the batch (or the batch itself) with that id, or null.
     */
    public WNode findSubnodeById(long id) {
        Enumeration<TreeNode> e = preorderEnumeration();
        while (e.hasMoreElements()) {
            WNode n = (WNode) e.nextElement();
            if (n.getId() == id) {
                return n;
            }
        }
        return null;
    }

    /**
     * Moves the given nodes to a new batch of the same job; gives the new batch.
     */
    public Batch split(Collection<WNode> nodes) {
        Batch b = clone();
        b.setName(getName());
        for (WNode n : nodes) {
            b.add(n);
        }
        return b;
    }

    // ------------------------------------------------------------------ folder and persistence

    /**
     * The folder of the batch, ending with the separator.
     */
    public String getBatchFolder() {
        if (batchFolderOverride != null) {
            return batchFolderOverride;
        }
        return BatchPersistConst.getBatchesDir() + BatchPersistConst.SEP + getUuid() + BatchPersistConst.SEP;
    }

    /**
     * The name of the next page image file of the batch without its extension ("page0001" …).
     */
    public synchronized String getNextPageFileName() {
        String name;
        do {
            name = String.format("page%04d", ++pageFileCounter);
        } while (new File(getBatchFolder(), name).exists());
        return name;
    }

    private synchronized BatchPersistHelper getPersistHelper() {
        if (persistHelper == null) {
            persistHelper = new BatchPersistHelper(new File(getBatchFolder(), BATCH_PROPS_FILE));
        }
        return persistHelper;
    }

    /**
     * Records a property of a node of the batch, so that it survives until the next save.
     */
    public void persistProperty(UuidEntity entity, BatchPersistHelper.Property prop, Object value) {
        if (!BatchPersistConst.isDoCreateBatchDirs()) {
            return;
        }
        getPersistHelper().persistUuidProperty(entity, prop, value);
    }

    /**
     * Writes the batch to its folder; the properties recorded since are then dropped.
     */
    public synchronized void saveToLocalFile() throws IOException {
        File folder = new File(getBatchFolder());
        folder.mkdirs();
        ObjUtils.objToXml(this, new File(folder, BATCH_FILE));
        getPersistHelper().deleteUuidProperties();
        newBatch = false;
    }

    /** Deletes the batch's folder with its saved state and page files. */
    public synchronized void deleteFromLocalFolder() throws IOException {
        File folder = new File(getBatchFolder());
        if (folder.exists() && !FileUtils.deleteDir(folder)) {
            throw new IOException("Cannot delete the batch folder " + folder);
        }
    }

    /**
     * Reads the batch saved in the folder (a path ending with the separator) and applies the
     * properties recorded after that save.
     */
    public static Batch loadFromLocalFolder(String folder) {
        File dir = new File(folder);
        Batch batch = (Batch) ObjUtils.objFromXml(new File(dir, BATCH_FILE));
        BatchPersistHelper.applyUuidProperties(batch, new File(dir, BATCH_PROPS_FILE));
        batch.batchFolderOverride = dir.getAbsolutePath() + File.separator;
        batch.newBatch = false;
        return batch;
    }

    // ------------------------------------------------------------------ properties

    public void clearProperties() {
        getProperties().clear();
    }

    public int getPropertyCount() {
        return getProperties().size();
    }

    public void clearReviewConversation() {
        getReviewConversation().clear();
    }

    public void clearAuditInfo() {
        statsBatchSession = null;
        clearReviewConversation();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String old = this.name;
        this.name = name;
        firePropertyChange("name", old, name);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public long getCopiedFromBatchId() {
        return copiedFromBatchId;
    }

    public void setCopiedFromBatchId(long copiedFromBatchId) {
        this.copiedFromBatchId = copiedFromBatchId;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public boolean isPrivat() {
        return privat;
    }

    public void setPrivat(boolean privat) {
        this.privat = privat;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isNewBatch() {
        return newBatch;
    }

    public void setNewBatch(boolean newBatch) {
        this.newBatch = newBatch;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public String getNextBranchName() {
        return nextBranchName;
    }

    public void setNextBranchName(String nextBranchName) {
        this.nextBranchName = nextBranchName;
    }

    public ProcessImpl getProcess() {
        return process;
    }

    public void setProcess(ProcessImpl process) {
        this.process = process;
    }

    /**
     * The statistics session of the batch, made on first use.
     */
    public StatsBatchSession getStatsBatchSession() {
        if (statsBatchSession == null) {
            statsBatchSession = new StatsBatchSession();
        }
        return statsBatchSession;
    }

    public void setStatsBatchSession(StatsBatchSession statsBatchSession) {
        this.statsBatchSession = statsBatchSession;
    }

    public List<BarcodeReaderConfiguration> getBarcodeReaderSettings() {
        return barcodeReaderSettings != null ? barcodeReaderSettings : new ArrayList<BarcodeReaderConfiguration>();
    }

    public void setBarcodeReaderSettings(List<BarcodeReaderConfiguration> barcodeReaderSettings) {
        this.barcodeReaderSettings = barcodeReaderSettings;
    }

    public Set<IPage.Side> getBarcodeDetectionSides() {
        return barcodeDetectionSides;
    }

    public void setBarcodeDetectionSides(Set<IPage.Side> barcodeDetectionSides) {
        this.barcodeDetectionSides = barcodeDetectionSides;
    }

    public Object getCurrentStepPermissions() {
        return currentStepPermissions;
    }

    public void setCurrentStepPermissions(Object currentStepPermissions) {
        this.currentStepPermissions = currentStepPermissions;
    }

    @Override
    public String toString() {
        return name;
    }
}
