/*
 * Holds the settings shared by every document source: its name and description, the job instance
 * it imports into, the batch priority and status, the retry limit, how many days of error history
 * to keep, and what to do with an item after success or failure. Most members are plain getter and
 * setter pairs with no range checks; the MIN, MAX and DEFAULT constants state bounds that the
 * setters here do not apply. getConfFile builds the configuration file path from the name on first
 * use and caches it, and clone copies every field, including that cached path.
 */
package com.miriria.importd.sources;

import java.io.File;

import scanclient.util.FileUtils;
import scanclient.util.NativeUtils;

/**
 * Base class for the configuration for a {@link DocumentSource}.
 */
public abstract class DocumentSourceConfiguration implements Cloneable
{
    
    /**
     * Choices for what happens to an item once it is processed; both the success and the failure
     * action start as Delete.
     */
    public enum PostProcessItemAction {
        Delete,
        MoveToDirectory
    }    
    
    /**
     * Bounds and default for maxRetries; setMaxRetries stores any int without checking them.
     */
    public static final int MIN_RETRIES = 0;
    public static final int MAX_RETRIES = 10;
    public static final int DEFAULT_RETRIES = 2;
    
    /** Minimum number of days back to keep item error history */
    public static final int MIN_ERROR_HISTORY_DAYS = 1;
    /** Maximum number of days back to keep item error history */
    public static final int MAX_ERROR_HISTORY_DAYS = 365;
    /** Default number of days back to keep item error history */
    public static final int DEFAULT_ERROR_HISTORY_DAYS = 30;
    
    /**
     * Purge intervals are in hours, with 1 as both the lowest allowed value and the default for
     * success and failure moves.
     */
    public static final int MIN_SUCCESS_MOVE_PURGE_HOURS = 1;
    public static final int DEFAULT_SUCCESS_MOVE_PURGE_HOURS = 1;    
    public static final int MIN_FAILURE_MOVE_PURGE_HOURS = 1;
    public static final int DEFAULT_FAILURE_MOVE_PURGE_HOURS = 1;
    
    public static final int MIN_FILES_OR_DOCS_PER_BATCH = 0;
    public static final int DEFAULT_FILES_OR_DOCS_PER_BATCH = 0;    

    /**
     * Static and mutable, so it is shared by every configuration; when it is null, getConfFile
     * makes a path relative to the process working directory. It must be set before the first
     * getConfFile call on an instance, because that result is cached.
     */
    public static String CONF_DIRECTORY_PATH = null;
    
    
    // general properties
    
    private Boolean enabled = Boolean.TRUE;
    
    private String name;
    private String description;
    /**
     * DocumentSource.getJob looks the job up by this id and throws if no job is found.
     */
    private long jobInstanceId;
    private int batchPriority;
    /**
     * DocumentSource.newBatch applies this status only when it is non-null and listed in the job's
     * batch statuses; otherwise the batch keeps its own status.
     */
    private String batchStatus;
    
    // fields to do with retries, ignoring problem items and post-processing items
    
    private int maxRetries = DEFAULT_RETRIES;
    /**
     * DocumentSource.cleanupIgnoreInfo drops ignore records dated before midnight this many days
     * ago; with 30, records older than the start of the day 30 days back are removed.
     */
    private int errorHistoryDays = DEFAULT_ERROR_HISTORY_DAYS;
    
    private DocumentSourceConfiguration.PostProcessItemAction successFileAction = DocumentSourceConfiguration.PostProcessItemAction.Delete;
    private String successMoveToDir = null;
    private boolean successMovePurgeEnabled = false;
    private int successMovePurgeHourInterval = DEFAULT_SUCCESS_MOVE_PURGE_HOURS;
    
    private DocumentSourceConfiguration.PostProcessItemAction failureFileAction = DocumentSourceConfiguration.PostProcessItemAction.Delete;
    private String failureMoveToDir = null;
    private boolean failureMovePurgeEnabled = false;
    private int failureMovePurgeHourInterval = DEFAULT_FAILURE_MOVE_PURGE_HOURS;
    
    // transient fields
    
    private transient File confFile = null;    
    
    /**
     * Should uniquely identify this "resource", e.g. the location or directory where 
     * a file/folder source places files/folders for processing
     */
    public abstract String getUniqueResourceId();
    public abstract String getDocumentSourceClassName();
    
    
    /**
     * enabled is a Boolean, so null is treated as enabled.
     */
    public boolean isEnabled() {
        return enabled == null || enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }    

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getJobInstanceId() {
        return jobInstanceId;
    }

    public void setJobInstanceId(long jobInstanceId) {
        this.jobInstanceId = jobInstanceId;
    }

    public int getBatchPriority() {
        return batchPriority;
    }

    public void setBatchPriority(int batchPriority) {
        this.batchPriority = batchPriority;
    }

    public String getBatchStatus() {
        return batchStatus;
    }

    public void setBatchStatus(String batchStatus) {
        this.batchStatus = batchStatus;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int retries) {
        this.maxRetries = retries;
    }

    public int getErrorHistoryDays() {
        return errorHistoryDays;
    }

    public void setErrorHistoryDays(int days) {
        this.errorHistoryDays = days;
    }

    public DocumentSourceConfiguration.PostProcessItemAction getSuccessAction() {
        return successFileAction;
    }

    public void setSuccessAction(DocumentSourceConfiguration.PostProcessItemAction action) {
        this.successFileAction = action;
    }

    public String getSuccessMoveToFolder() {
        return successMoveToDir;
    }

    public void setSuccessMoveToFolder(String dir) {
        this.successMoveToDir = dir;
    }

    public boolean isSuccessMovePurgeEnabled() {
        return successMovePurgeEnabled;
    }

    public void setSuccessMovePurgeEnabled(boolean successMovePurgeEnabled) {
        this.successMovePurgeEnabled = successMovePurgeEnabled;
    }

    public int getSuccessMovePurgeHourInterval() {
        return successMovePurgeHourInterval;
    }

    public void setSuccessMovePurgeHourInterval(int successMovePurgeHourInterval) {
        this.successMovePurgeHourInterval = successMovePurgeHourInterval;
    }    

    public DocumentSourceConfiguration.PostProcessItemAction getFailureAction() {
        return failureFileAction;
    }

    public void setFailureAction(DocumentSourceConfiguration.PostProcessItemAction action) {
        this.failureFileAction = action;
    }

    public String getFailureMoveToFolder() {
        return failureMoveToDir;
    }

    public void setFailureMoveToFolder(String dir) {
        this.failureMoveToDir = dir;
    }

    public boolean isFailureMovePurgeEnabled() {
        return failureMovePurgeEnabled;
    }

    public void setFailureMovePurgeEnabled(boolean failureMovePurgeEnabled) {
        this.failureMovePurgeEnabled = failureMovePurgeEnabled;
    }

    public int getFailureMovePurgeHourInterval() {
        return failureMovePurgeHourInterval;
    }

    public void setFailureMovePurgeHourInterval(int failureMovePurgeHourInterval) {
        this.failureMovePurgeHourInterval = failureMovePurgeHourInterval;
    }    
    
    
    public File getConfFile() {
        
        // The path is computed once; later changes to the name or to CONF_DIRECTORY_PATH do not
        // alter a path that is already cached.
        if (this.confFile == null) {
            
            // Without a name there is nothing to build the filename from, so this fails with a
            // RuntimeException.
            if (this.name == null || this.name.isEmpty())
                throw new RuntimeException("Null/empty name for DocumentSourceConfiguration");
            
            String filename = this.name + ".xml";
            // The ".xml" name is passed through NativeUtils.replaceInvalidFilenameChars with "_"
            // as the replacement.
            filename = NativeUtils.replaceInvalidFilenameChars(2, filename, "_", true);
            
            this.confFile = CONF_DIRECTORY_PATH != null ? new File(CONF_DIRECTORY_PATH, filename) : new File(filename);
            
            // What gets cached is the File returned by FileUtils.uniqueFilename, not the path
            // built above.
            this.confFile = FileUtils.uniqueFilename(this.confFile);
        }
        
        return this.confFile;
    }
    
    /**
     * Replaces the cached path; passing null makes the next getConfFile rebuild it from the name.
     */
    public void setConfFile(File file) {
        this.confFile = file;
    }
    
    /**
     * Object.clone copies field values, so the copy shares the same String references and the
     * cached confFile; transient only affects serialization, not cloning. Because this class
     * implements Cloneable, the catch branch does not run for it or its subclasses.
     */
    @Override
    public DocumentSourceConfiguration clone() {
        
        try {
            return (DocumentSourceConfiguration)super.clone();
        }
        catch(CloneNotSupportedException ex) {
            
            throw new RuntimeException(ex);
        }
    }
    
}
