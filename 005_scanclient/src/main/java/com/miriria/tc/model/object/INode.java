/*
 * Defines the contract shared by nodes of the job, batch, folder, document and page tree. It
 * covers identity, links up to parent, batch and job, and down to children with typed lists and
 * counts. It also covers index fields and tables, string properties, index classes, review
 * comments and edits such as add, insert, merge and duplicate.
 */
package com.miriria.tc.model.object;

import java.util.List;
import java.util.Map;

public interface INode {

    /**
     * Six node-kind names, comparable with the String that getTypeName returns; interface fields
     * are implicitly public static final, so these are compile-time constants.
     */
    String TYPENAME_NODE = "Node";
    String TYPENAME_JOB = "Job";
    String TYPENAME_BATCH = "Batch";
    String TYPENAME_FOLDER = "Folder";
    String TYPENAME_DOCUMENT = "Document";
    String TYPENAME_PAGE = "Page";

    long getId();

    String getUuid();

    String getName();

    IBatch getBatch();

    IJob getJob();

    String getJobName();

    INode getParent();

    List<INode> getChildren();

    int getChildCount();

    List<IFolder> getFolders();

    int getFolderCount();

    List<IDocument> getDocuments();

    int getDocumentCount();

    List<IPage> getPages();

    int getPageCount();

    List<IField> getFieldsAsList();

    Map<String, IField> getFields();

    IField getField(final String fieldName);

    ITable getTable(final String tableName);

    Map<String, ITable> getTables();

    String getFieldValue(final IField field);

    String evaluate(String expression);

    boolean isAtLeastOneFieldEmptyOrInvalid(final boolean ignoreHidden);

    String getTypeName();

    /**
     * Also implicitly public static final like the constants above, so the static modifier changes
     * nothing; the value ends with a dot.
     */
    static String PROP_FIELDVALUE = "fieldvalue.";

    String getProperty(String name);

    void setProperty(String name, String value);

    Map<String, String> getProperties();

    void deleteProperty(String fieldName);

    Object getUserObject();

    void setUserObject(Object userObject);

    int getNodeIndex();

    IIndexClass getIndexClass();

    void setIndexClass(IIndexClass idxClass);

    List<IIndexClass> getIndexClasses();

    void add(INode node);

    void insert(INode node, int index);

    void removeFromParent();

    void removeAllChildren();

    void merge(INode node, int flags);

    INode duplicate();

    void executeDbActions(final boolean ignoreHidden);

    List<INodeReviewComment> getReviewComments();

    boolean isNodeRejected(final boolean log);

    void assignDefaultValuesToEmptyIndexFields(final boolean ignoreFieldsBeginningWithTmp);
}
