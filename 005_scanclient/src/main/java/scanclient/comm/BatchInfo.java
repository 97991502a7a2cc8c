/*
 * A mutable, serializable record describing one node of a batch tree: a batch or folder, with its
 * workflow step, lock holder, creator and upload status. Most members are plain accessors over
 * public fields, so callers may use either form. Identity rests on uuid alone through equals and
 * hashCode. Two methods compute values instead of returning fields: getFolderId resolves the
 * folder a node belongs to, and getUploadState turns the upload flags into a single state.
 */
package scanclient.comm;

import com.miriria.tc.model.object.UploadState;
import com.miriria.workflow.Process.StepState;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scanclient.model.auth.perm.CustomPermission;

public class BatchInfo implements Cloneable, Serializable {
	/**
	 * Kept fixed so serialized instances stay readable while the field layout is compatible.
	 */
	private static final long serialVersionUID = 1L;

    public long id;
    public long batchId;
    
  
    /**
     * Compared with batchId in getFolderId to tell whether the node sits directly under the batch.
     */
    public long parentNodeId = 0;
    
    public int order = 0;
    
    public String uuid;
    
    public String nodeType;
    
    public String batchName = "";
    
    public String description = "";
    
    public long jobId;
    
    public long jobInstanceId;
    
    public String jobName = "";
    
    public Date created;
    
    public int priority;
    
    public long processId;
    public int processVersion;
    public long currentStepId;
    public String currentStepName;
    public String currentStepDisplayName;
    public String activity;
    public StepState stepState;     
    public String stepErrorSummary;
    public String stepError;
    
    public long workflowId;
    
    public List<String> jobStatuses;

    public String status = "";
    
    public String notes = "";

    public long origBatchId = 0;
    
    /**
     * ID of the batch from which this batch was copied
     */
    public long copiedFromBatchId = 0;

    public int numFolders;
    
    public int numDocs;
    
    public int numPages;
    
    /**
     * Indicates whether  the batch is private or not.
     */
    public char privat;
    
 
    public boolean useFolderLevel;

    
    /*
     * locking
     */
    public Date lockedOn;
    
    public Date lockUserLastContact;
    
    public String lockUserIP = "";
    
    public String lockUserUsername = "";
    
    public String lockUserName = "";
    
    public String lockUserEmail = "";
    
    /*
     * creator
     */
    public long createUserId = 0;
    
    public String createUserUsername = "";
    
    public String createUserName = "";
    
    public String createUserEmail = "";
    
    protected String createUsergroup = "";
    
    protected String lockedUserGroup = "";
    
    /**
     * Starts as true for every instance created with the no-argument constructor.
     */
    public boolean newBatch = true;  
    
    /**
     * Starts as an empty HashSet so the add methods work right away. The setter replaces it with
     * the caller's set object.
     */
    protected Set<CustomPermission> currentStepPermissions = new HashSet<CustomPermission>();


 	/*
 	 * variables for Upload status functionality
 	 */
 	public Boolean suspended = null;
 	/**
 	 * Left null, it makes getUploadState return null before any other flag is checked. Its true or
 	 * false value is never read by this class.
 	 */
 	public Date submittedOn = null;
 	public String submittedAtName = null;
 	/**
 	 * Any value above zero yields ERROR in getUploadState once none of the other upload flags is
 	 * set.
 	 */
 	public int attempts = 0;
 	public Date lastAttempt = null;
 	public String lastError = null;
 	/**
 	 * These are Boolean objects that may hold null; getUploadState compares them with
 	 * Boolean.TRUE, so null counts the same as false.
 	 */
 	public Boolean uploaded = false;
 	public Boolean permanentFailure = false;
 	public Boolean uploading = false;

    
 	public BatchInfo() {
		
	}
    
	/**
	 * super.clone copies fields shallowly, so the clone shares the same currentStepPermissions
	 * set, jobStatuses list and Date objects as the original. Any exception, including
	 * CloneNotSupportedException, yields null instead of propagating.
	 */
	@Override
	public BatchInfo clone() {
		try {
			return (BatchInfo) super.clone();
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Two nodes are equal exactly when their uuid strings are equal; every other field is ignored.
	 * uuid must be non-null on this object, or getUuid().equals throws a NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BatchInfo) {
			return getUuid().equals(((BatchInfo)obj).getUuid());
		} else	return false;
	}
	
	/**
	 * Final so subclasses cannot break the uuid-based contract shared with equals. As with equals,
	 * a null uuid throws, so set it before putting the object into a HashSet or HashMap.
	 */
	@Override
	final public int hashCode() {
		return getUuid().hashCode();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getBatchId() {
		return batchId;
	}

	public void setBatchId(long batchId) {
		this.batchId = batchId;
	}

	public long getParentNodeId() {
		return parentNodeId;
	}
	
	public void setParentNodeId(long parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	/**
	 * For a node under a folder, the parent is the folder: with batchId 10 and parentNodeId 25 it
	 * returns 25. For a node directly under the batch, it returns its own id only when nodeType
	 * equals "", otherwise 0. A null nodeType also gives 0, because "".equals(null) is false.
	 */
	public long getFolderId() {
		if (parentNodeId != batchId)	return parentNodeId;
		else if ("".equals(nodeType))	return id;
		else		return 0;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}




	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getBatchName() {
		return batchName;
	}

	public void setBatchName(String batchName) {
		this.batchName = batchName;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getProcessId() {
		return processId;
	}

	public void setProcessId(long processId) {
		this.processId = processId;
	}

	public int getProcessVersion() {
		return processVersion;
	}

	public void setProcessVersion(int processVersion) {
		this.processVersion = processVersion;
	}


	public long getCurrentStepId() {
		return currentStepId;
	}

	public void setCurrentStepId(long currentStepId) {
		this.currentStepId = currentStepId;
	}

	public String getCurrentStepName() {
		return currentStepName;
	}

	public void setCurrentStepName(String currentStepName) {
		this.currentStepName = currentStepName;
	}

	public String getCurrentStepDisplayName() {
		return currentStepDisplayName;
	}

	public void setCurrentStepDisplayName(String currentStepDisplayName) {
		this.currentStepDisplayName = currentStepDisplayName;
	}


	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}
	
	public StepState getStepState() {
		return stepState;
	}

	public void setStepState(StepState stepState) {
		this.stepState = stepState;
	}

	public long getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(long workflowId) {
		this.workflowId = workflowId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getOrigBatchId() {
		return origBatchId;
	}

	public void setOrigBatchId(long origBatchId) {
		this.origBatchId = origBatchId;
	}

	public int getNumFolders() {
		return numFolders;
	}
	
	public void setNumFolders(int numFolders) {
		this.numFolders = numFolders;
	}

	public int getNumDocs() {
		return numDocs;
	}

	public void setNumDocs(int numDocs) {
		this.numDocs = numDocs;
	}

	public int getNumPages() {
		return numPages;
	}

	public void setNumPages(int numPages) {
		this.numPages = numPages;
	}

	public Date getLockedOn() {
		return lockedOn;
	}

	public void setLockedOn(Date lockedOn) {
		this.lockedOn = lockedOn;
	}

	public Date getLockUserLastContact() {
		return lockUserLastContact;
	}

	public void setLockUserLastContact(Date lockUserLastContact) {
		this.lockUserLastContact = lockUserLastContact;
	}

	public String getLockUserIP() {
		return lockUserIP;
	}

	public void setLockUserIP(String lockUserIP) {
		this.lockUserIP = lockUserIP;
	}

	public String getLockUserUsername() {
		return lockUserUsername;
	}

	public void setLockUserUsername(String lockUserUsername) {
		this.lockUserUsername = lockUserUsername;
	}

	public String getLockUserName() {
		return lockUserName;
	}

	public void setLockUserName(String lockUserName) {
		this.lockUserName = lockUserName;
	}

	public String getLockUserEmail() {
		return lockUserEmail;
	}

	public void setLockUserEmail(String lockUserEmail) {
		this.lockUserEmail = lockUserEmail;
	}

	public long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(long createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserUsername() {
		return createUserUsername;
	}

	public void setCreateUserUsername(String createUserUsername) {
		this.createUserUsername = createUserUsername;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCreateUserEmail() {
		return createUserEmail;
	}

	public void setCreateUserEmail(String createUserEmail) {
		this.createUserEmail = createUserEmail;
	}

	public List<String> getJobStatuses() {
		return jobStatuses;
	}

	public void setJobStatuses(List<String> jobStatuses) {
		this.jobStatuses = jobStatuses;
	}

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getCreateUsergroup() {
		return createUsergroup;
	}

	public void setCreateUsergroup(String createUsergroup) {
		this.createUsergroup = createUsergroup;
	}

	public String getLockedUserGroup() {
		return lockedUserGroup;
	}

	public void setLockedUserGroup(String lockedUserGroup) {
		this.lockedUserGroup = lockedUserGroup;
	}
	
	public char getPrivat() {
		return privat;
	}
	/**
	 * Any value other than 'Y', such as 'N' or the unset default, returns false.
	 */
	public boolean isPrivat(){
		return privat=='Y';
	}
	public void setPrivat(char privat) {
		this.privat = privat;
	}

	
	public boolean isUseFolderLevel() {
		return useFolderLevel;
	}


	public void setUseFolderLevel(boolean useFolderLevel) {
		this.useFolderLevel = useFolderLevel;
	}

	public boolean isNewBatch() {
		return newBatch;
	}


	public void setNewBatch(boolean newBatch) {
		this.newBatch = newBatch;
	}

	/**
	 * stepErrorSummary has no getter here, so the value is read only through the public field.
	 */
	public void setStepErrorSummary(String summary) {
		this.stepErrorSummary = summary;
	}

	/**
	 * Only the PROCESSING step state counts as locked; a null stepState returns false. The lock
	 * user and date fields play no part.
	 */
	public boolean isLocked() {
		return getStepState() == StepState.PROCESSING;
	}

	public long getJobInstanceId() {
		return jobInstanceId;
	}

	public void setJobInstanceId(long jobInstanceId) {
		this.jobInstanceId = jobInstanceId;
	}

	public long getCopiedFromBatchId() {
		return copiedFromBatchId;
	}

	public void setCopiedFromBatchId(long copiedFromBatchId) {
		this.copiedFromBatchId = copiedFromBatchId;
	}

	public Set<CustomPermission> getCurrentStepPermissions() {
		return currentStepPermissions;
	}


	/**
	 * Stores the given set itself, not a copy, so later add calls also change the caller's set.
	 * Passing null makes both add methods throw.
	 */
	public void setCurrentStepPermissions(
			Set<CustomPermission> currentStepPermissions) {
		this.currentStepPermissions = currentStepPermissions;
	}
	
	public void addCurrentStepPermission(CustomPermission customPermission) {
		currentStepPermissions.add(customPermission);
	}

	public void addAllCurrentStepPermissions(Collection<CustomPermission> customPermissions) {
		currentStepPermissions.addAll(customPermissions);
	}

	public int getOrder() {
		return order;
	}


	public void setOrder(int order) {
		this.order = order;
	}

	
	/**
	 * The checks run in a fixed order, so earlier flags win. For example, uploaded true with
	 * attempts 3 gives COMPLETED, not ERROR. With all three flags false and attempts 2 it gives
	 * ERROR, and with attempts 0 it gives PENDING. A null suspended gives null, meaning no upload
	 * status was loaded.
	 */
	public UploadState getUploadState() {
		if (suspended == null)		return null;
		else if(Boolean.TRUE.equals(uploaded))	return UploadState.COMPLETED;
		else if(Boolean.TRUE.equals(permanentFailure))	return UploadState.PERMANENT_FAILURE;
		else if(Boolean.TRUE.equals(uploading))	return UploadState.UPLOADING;
		else if(attempts > 0)	return UploadState.ERROR;
		else return UploadState.PENDING;
	}
}
