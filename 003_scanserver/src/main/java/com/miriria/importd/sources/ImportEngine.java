package com.miriria.importd.sources;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import scanclient.model.Batch;
import scanclient.model.Job;

import daltetec.licensing.License;
import daltetec.model.workflow.ProcessImpl;

/**
 * Represents the "Import Engine", the ImportD context and services under which {@link DocumentSource}
 * instances run.
 */
public interface ImportEngine
{
    /**
     * Loads the {@link Job} object for the given instance id. Returns null if not found.
     */
    Job getJobByInstanceId(long jobInstanceId) throws ImportException;
    
    /**
     * Loads the {@link Job} object by name. Returns null if not found.
     */
    Job getJobByName(String name) throws ImportException;
    
    /**
     * Returns the contents of the global server script.
     */
    String getGlobalScript() throws ImportException;
    
    /**
     * Starts a new transaction for uploading and committing a batch and all of its images.
     * Returns a <code>ProcessImpl</code> object which must be supplied to all subsequent batch-uploading methods.*/
    ProcessImpl startBatchTransaction(long jobInstanceId) throws ImportException;    
    
    /**
     * Saves an image with the given file name and content within the given transaction.
     */
    void saveImage(String filename, InputStream in, int length, ProcessImpl transaction) throws ImportException;
    
    /**
     * Saves a fully uploaded batch and commits its transaction. Must be supplied
     * a {@link ProcessImpl} object that was returned by the {@link ImportEngine#startBatchTransaction(long) }
     * method.
     */
    long saveBatchAndCommitTransaction(Batch batch, ProcessImpl transaction) throws ImportException;
    
    /**
     * Rolls back the active import transaction.
     */
    ProcessImpl rollbackBatchTransaction(ProcessImpl transaction) throws ImportException;
    
    /**
     * Will return the directory where ignore information should be saved to.
     */
    File getIgnoreInfoDirectory();
    
    /**
     * Will return the directory for items that failed permanently.
     */
    File getPermanentFailureDirectory();    
    
    /**
     * Provides named query execution capabilities.
     */
    List<List> executeQueriesByName(String name, String sql, Map<String,?> params, Map<String,Integer> types) throws ImportException;
    
    License getLicense();
}
