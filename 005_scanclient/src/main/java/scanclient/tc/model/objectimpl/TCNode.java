/*
 * Gives scripts one view of any tree node: identity, name, place in the tree, index fields and
 * tables, properties, index classes and tree changes. Reads go straight to the wrapped node. Each
 * change first calls the context's modifyCheck, which throws UnmodifiableException in a read-only
 * context or for a document treated as read-only, so nothing changes when the check fails. Related
 * nodes are returned through ctx.getTCNode, so each node has one cached wrapper, while fields,
 * tables and index classes get a new wrapper on each call.
 */
package scanclient.tc.model.objectimpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.MutableTreeNode;

import org.apache.log4j.Logger;

import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.IFolder;
import com.miriria.tc.model.object.IIndexClass;
import com.miriria.tc.model.object.IJob;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.INodeReviewComment;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.ITable;
import com.miriria.tc.model.object.UnsupportedEnvironmentException;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.NodeReviewComment;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.index.DbAction;
import scanclient.model.index.Field;
import scanclient.model.index.IndexClass;
import scanclient.model.index.TableField;

/**
 * What every wrapped node offers scripts: its place in the tree, its index fields and tables,
 * its properties, and the changes a writable context allows.
 */
public abstract class TCNode<T extends WNode> extends TCObject<T> implements INode {
    private static final Logger logger = Logger.getLogger(TCNode.class);

    /**
     * The wrapped node, also the key under which the context caches this wrapper, so it is final.
     */
    protected final T node;

    protected TCNode(T node, TCContext ctx) {
        super(ctx);
        this.node = node;
    }

    @Override
    public T getWrappedObject() {
        return node;
    }

    /** The wrapped node. */
    public T getWNode() {
        return node;
    }

    @Override
    public long getId() {
        return node.getId();
    }

    @Override
    public String getUuid() {
        return node.getUuid();
    }

    @Override
    public String getName() {
        // Only batches and jobs have names of their own; any other node is named by type name and
        // 1-based position, so with type name T and node index 2 the name is "T 3".
        if (node instanceof Batch) {
            return ((Batch) node).getName();
        }
        if (node instanceof Job) {
            return ((Job) node).getName();
        }
        return getTypeName() + " " + (node.getNodeIndex() + 1);
    }

    @Override
    public String getTypeName() {
        return TYPENAME_NODE;
    }

    @Override
    public IBatch getBatch() {
        // The cast holds because newTCObject wraps Batch nodes as batch wrappers; a node outside
        // any batch gives null.
        return (IBatch) ctx.getTCNode(node.getBatch());
    }

    @Override
    public IJob getJob() {
        return (IJob) ctx.getTCNode(node.getJob());
    }

    @Override
    public String getJobName() {
        return node.getJob() == null ? null : node.getJob().getName();
    }

    @Override
    public INode getParent() {
        // A parent that is not a WNode, including a missing parent, gives null.
        return node.getParent() instanceof WNode ? ctx.getTCNode((WNode) node.getParent()) : null;
    }

    @SuppressWarnings("unchecked")
    private <I> List<I> wrap(List<? extends WNode> nodes) {
        List<I> result = new ArrayList<I>(nodes.size());
        for (WNode n : nodes) {
            result.add((I) ctx.getTCNode(n));
        }
        return result;
    }

    private <N extends WNode> List<N> below(Class<N> cls) {
        // The search starts at this node and can include it, so it is removed afterwards; a
        // folder's getFolders therefore never lists the folder itself.
        List<N> result = WNode.getNodesListOfClass(java.util.Collections.singletonList(node), cls);
        result.remove(node);
        return result;
    }

    @Override
    public List<INode> getChildren() {
        List<WNode> children = new ArrayList<WNode>();
        // Lists only direct children, in order, unlike getFolders and getDocuments, which go
        // through WNode.getNodesListOfClass.
        for (int i = 0; i < node.getChildCount(); i++) {
            children.add((WNode) node.getChildAt(i));
        }
        return wrap(children);
    }

    @Override
    public int getChildCount() {
        return node.getChildCount();
    }

    @Override
    public List<IFolder> getFolders() {
        return wrap(below(Folder.class));
    }

    @Override
    public int getFolderCount() {
        return below(Folder.class).size();
    }

    @Override
    public List<IDocument> getDocuments() {
        return wrap(below(Document.class));
    }

    @Override
    public int getDocumentCount() {
        return below(Document.class).size();
    }

    @Override
    public List<IPage> getPages() {
        return wrap(node.getPages());
    }

    @Override
    public int getPageCount() {
        return node.getPageCount();
    }

    // ------------------------------------------------------------------ fields

    private List<Field> fields() {
        IndexClass ic = node.getIndexClass();
        // A node without an index class has no fields, and an empty list rather than null lets
        // callers loop without checks; deleted fields are left out.
        return ic == null ? new ArrayList<Field>() : ic.getNonDeletedFields();
    }

    private List<TableField> tables() {
        IndexClass ic = node.getIndexClass();
        return ic == null ? new ArrayList<TableField>() : ic.getTables();
    }

    @Override
    public List<IField> getFieldsAsList() {
        List<IField> result = new ArrayList<IField>();
        for (Field f : fields()) {
            result.add(ctx.newTCField(node, f));
        }
        return result;
    }

    @Override
    public Map<String, IField> getFields() {
        // The LinkedHashMap keeps the index class's field order; if two fields shared a name, only
        // the later one would remain.
        Map<String, IField> result = new LinkedHashMap<String, IField>();
        for (Field f : fields()) {
            result.put(f.getName(), ctx.newTCField(node, f));
        }
        return result;
    }

    @Override
    public IField getField(String fieldName) {
        for (Field f : fields()) {
            // Names match without regard to case and the first match wins, whereas getFields keys
            // its map by exact name.
            if (f.getName().equalsIgnoreCase(fieldName)) {
                return ctx.newTCField(node, f);
            }
        }
        return null;
    }

    @Override
    public Map<String, ITable> getTables() {
        Map<String, ITable> result = new LinkedHashMap<String, ITable>();
        for (TableField f : tables()) {
            result.put(f.getName(), ctx.newTCTable(node, f));
        }
        return result;
    }

    @Override
    public ITable getTable(String tableName) {
        for (TableField f : tables()) {
            if (f.getName().equalsIgnoreCase(tableName)) {
                return ctx.newTCTable(node, f);
            }
        }
        return null;
    }

    @Override
    public String getFieldValue(IField field) {
        // The argument must be a TCField so that its wrapped field can be read; another IField
        // implementation fails the cast.
        return node.getFieldValue(((TCField) field).getWrappedObject());
    }

    @Override
    public String evaluate(String expression) {
        Job job = node.getJob();
        // Without a job, the expression is returned as written, unevaluated.
        return job == null ? expression : job.evaluateField(node, expression);
    }

    @Override
    public boolean isAtLeastOneFieldEmptyOrInvalid(boolean ignoreHidden) {
        return node.isAtLeastOneFieldEmptyOrInvalid(ignoreHidden);
    }

    /**
     * Sets the default value (evaluated) of each field that has none; with
     * ignoreFieldsBeginningWithTmp the fields named "tmp…" are left alone.
     */
    @Override
    public void assignDefaultValuesToEmptyIndexFields(boolean ignoreFieldsBeginningWithTmp) {
        ctx.modifyCheck(node, "Cannot assign default values, object is read-only");
        for (Field f : fields()) {
            // The name is lowercased before the test, so "TMP_a" and "Tmp" are skipped too.
            if (ignoreFieldsBeginningWithTmp && f.getName().toLowerCase().startsWith("tmp")) {
                continue;
            }
            // Only an empty value with a non-empty default is filled, so values already set are
            // kept; the default is evaluated first, so it may hold an expression, and it is
            // written at position 0 of the field.
            if (WNode.isIdxFieldEmpty(node.getFieldValue(f)) && !WNode.isIdxFieldEmpty(f.getDefaultValue())) {
                node.setFieldValueAt(f, 0, evaluate(f.getDefaultValue()));
            }
        }
    }

    /**
     * Runs the auto-fill database actions of the node's index class through the context's
     * executor; the first row of a result names the columns, the second gives the values.
     */
    @Override
    public void executeDbActions(boolean ignoreHidden) {
        ctx.modifyCheck(node, "Cannot execute database actions, object is read-only");
        // The writability check comes first, so a read-only context reports UnmodifiableException
        // even when no executor exists.
        if (ctx.getDbActionExecutor() == null) {
            throw new UnsupportedEnvironmentException("No database action executor in this environment");
        }
        IndexClass ic = node.getIndexClass();
        if (ic == null) {
            return;
        }
        for (DbAction action : ic.getDbActions()) {
            if (!action.isAutoFill()) {
                continue;
            }
            try {
                List<List> rows = ctx.getDbActionExecutor().executeDbAction(action, node);
                // With fewer than two rows there is no header plus a values row, so nothing is
                // filled; rows after the second are ignored.
                if (rows == null || rows.size() < 2) {
                    continue;
                }
                List header = rows.get(0), values = rows.get(1);
                for (Map.Entry<Field, String> e : action.getFieldsAutoFill().entrySet()) {
                    if (ignoreHidden && node.isFieldHidden(e.getKey())) {
                        continue;
                    }
                    // Each auto-fill entry maps a field to a column name that is looked up in the
                    // header row; with header [A, B] and values [1, 2], the field mapped to "B"
                    // gets "2". An unknown column leaves the field unchanged, and a null cell
                    // becomes "".
                    int col = header.indexOf(e.getValue());
                    if (col >= 0) {
                        Object v = values.get(col);
                        node.setFieldValueAt(e.getKey(), 0, v == null ? "" : v.toString());
                    }
                }
            } catch (Exception ex) {
                // A failing action is only logged, so later actions still run and the caller sees
                // no exception.
                logger.error("Database action " + action.getName() + " failed", ex);
            }
        }
    }

    // ------------------------------------------------------------------ properties

    @Override
    public String getProperty(String name) {
        return node.getProperty(name);
    }

    @Override
    public void setProperty(String name, String value) {
        ctx.modifyCheck(node, "Cannot set property, object is read-only");
        node.setProperty(name, value);
    }

    @Override
    public Map<String, String> getProperties() {
        // The map is a read-only view, so changes go through setProperty or deleteProperty and
        // pass the modify check.
        return java.util.Collections.unmodifiableMap(node.getProperties());
    }

    @Override
    public void deleteProperty(String name) {
        ctx.modifyCheck(node, "Cannot delete property, object is read-only");
        // Deleting is done by setting the value to null.
        node.setProperty(name, null);
    }

    @Override
    public Object getUserObject() {
        return node.getUserObject();
    }

    @Override
    public void setUserObject(Object userObject) {
        // This setter has no modify check, so it also works in a read-only context.
        node.setUserObject(userObject);
    }

    @Override
    public int getNodeIndex() {
        return node.getNodeIndex();
    }

    // ------------------------------------------------------------------ index class

    @Override
    public IIndexClass getIndexClass() {
        return ctx.newTCIndexClass(node.getIndexClass());
    }

    @Override
    public void setIndexClass(IIndexClass idxClass) {
        ctx.modifyCheck(node, "Cannot set index class, object is read-only");
        // The argument must be a TCIndexClass, or a subclass, so that its wrapped class can be
        // read; null clears the index class.
        node.setIndexClass(idxClass == null ? null : ((TCIndexClass) idxClass).getWrappedObject());
    }

    /**
     * The index classes the job offers for nodes of this kind.
     */
    @Override
    public List<IIndexClass> getIndexClasses() {
        List<IIndexClass> result = new ArrayList<IIndexClass>();
        Job job = node.getJob();
        if (job == null) {
            return result;
        }
        java.util.Collection<? extends IndexClass> classes;
        // Folders get folder classes, documents and pages get document classes, and any other node
        // gets only the job's batch index class; if there is no batch class, the list holds a
        // single null.
        if (node instanceof Folder) {
            classes = job.getFolderClasses();
        } else if (node instanceof Document || node instanceof Page) {
            classes = job.getDocumentClasses();
        } else {
            classes = java.util.Collections.singletonList(job.getBatchIndexClass());
        }
        for (IndexClass ic : classes) {
            result.add(ctx.newTCIndexClass(ic));
        }
        return result;
    }

    // ------------------------------------------------------------------ changes

    @Override
    public void add(INode child) {
        ctx.modifyCheck(node, "Cannot add node, object is read-only");
        // The check covers only this node, not the child being added.
        node.add((MutableTreeNode) ((TCNode<?>) child).getWrappedObject());
    }

    @Override
    public void insert(INode child, int index) {
        ctx.modifyCheck(node, "Cannot insert node, object is read-only");
        node.insert((MutableTreeNode) ((TCNode<?>) child).getWrappedObject(), index);
    }

    @Override
    public void removeFromParent() {
        ctx.modifyCheck(node, "Cannot remove node, object is read-only");
        node.removeFromParent();
    }

    @Override
    public void removeAllChildren() {
        ctx.modifyCheck(node, "Cannot remove children, object is read-only");
        node.removeAllChildren();
    }

    /**
     * Moves the children of the other node to the end of this one and removes the other node.
     */
    @Override
    public void merge(INode other, int flags) {
        ctx.modifyCheck(node, "Cannot merge nodes, object is read-only");
        WNode o = ((TCNode<?>) other).getWrappedObject();
        // The loop keeps taking child 0 and relies on add moving it out of the other node, so the
        // children arrive at the end of this node in their order.
        while (o.getChildCount() > 0) {
            node.add((MutableTreeNode) o.getChildAt(0));
        }
        o.removeFromParent();
    }

    @Override
    public INode duplicate() {
        ctx.modifyCheck(node, "Cannot duplicate node, object is read-only");
        // The copy gets its own wrapper from the context cache.
        return ctx.getTCNode(node.duplicate(true));
    }

    @Override
    public List<INodeReviewComment> getReviewComments() {
        List<INodeReviewComment> result = new ArrayList<INodeReviewComment>();
        for (NodeReviewComment c : node.getReviewConversation()) {
            // Review comments get a new wrapper on each call rather than a cached one.
            result.add(new TCNodeReviewComment(c, ctx));
        }
        return result;
    }

    @Override
    public boolean isNodeRejected(boolean log) {
        boolean rejected = node.isRejected();
        if (rejected && log) {
            // A message is logged only when the node is rejected and log is true, and it includes
            // the node's reject reason.
            logger.info(String.format("%s %s is rejected: %s", getTypeName(), getName(), node.getRejectReason()));
        }
        return rejected;
    }
}
