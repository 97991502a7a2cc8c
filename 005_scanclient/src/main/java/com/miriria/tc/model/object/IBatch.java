/*
 * Batch node contract. It covers editable settings such as name, description, status and priority,
 * read-only creation data, the current queue, the next node to index, the creator and the workflow
 * process. It also has factories for folders, documents and pages, and the id of the batch this
 * one was split from.
 */
package com.miriria.tc.model.object;

import java.util.Date;

public interface IBatch extends INode {
    
    // Settings
    void setName(String name);
    
    String getDescription();
    void setDescription(String description);
    
    String getStatus();
    void setStatus(String status);
    
    String getNotes();
    
    int getPriority();
    void setPriority(int priority);
    
    Date getCreateDate();
    String getCreateUser();
    
    BatchEnums.Queue getQueue();
    
    INode getNextNodeToIndex();
    
    IUser getCreator();
    
    int getImprinterIndex();
    void setImprinterIndex(int imprinterIndex);
    
    com.miriria.workflow.Process getProcess();
    
    IFolder createFolder();
    IDocument createDocument();
    IPage createPage();
    
    String getClientStepName();
    long getSplitFromOriginalBatchId();

}
