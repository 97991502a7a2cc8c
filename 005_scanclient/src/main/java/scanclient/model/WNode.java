package scanclient.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;
import com.miriria.tc.model.object.NodeReviewStatus;

import scanclient.model.index.DefaultNodeStorage;
import scanclient.model.index.Field;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexClassConf;
import scanclient.model.index.NodePropertiesAccess;
import scanclient.util.ObjUtils;
import scanserver.model.StatsNodeSession;

/**
 * A node of a batch tree (job, batch, folder, document, page). Besides its place in the tree it
 * holds its index class, its properties (a string map, where the index field values live, see
 * DefaultNodeStorage) and its review state.
 */
public class WNode extends WNodeBase implements UuidEntity, Unique {
    private static final Logger logger = Logger.getLogger(WNode.class);

    /** The properties that classification writes on a node. */
    public enum ClsfProp {
        CLSID, CONFIDENCE, MATCHED, IDENTIFICATION_FORMTYPEIDS;

        public String propName() {
            return "clsf." + name().toLowerCase();
        }
    }

    /** The properties that extraction writes on a node. */
    public enum ExtrctProp {
        COMPLETE;

        public String propName() {
            return "extr." + name().toLowerCase();
        }
    }

    /** Gives the display name of a node level (a node class). */
    public interface ILevelNameCB {
        String getNodeName(Class clazz);
    }

    /**
     * The properties of a node (name to value); scripts see them with lower-case names.
     */
    public static class NodeProperties extends HashMap<String, String> {
        private static final long serialVersionUID = 1L;

        public NodeProperties() {
        }

        public NodeProperties(Map<String, String> m) {
            super(m);
        }
    }

    private long id;
    private String uuid;
    private Integer savedVersion;
    protected IndexClass indexClass;
    protected NodeProperties properties = new NodeProperties();
    protected String clientStepName;
    protected String rejectReason;
    protected Boolean rejected = Boolean.FALSE;
    protected List<NodeReviewComment> reviewConversation = new ArrayList<NodeReviewComment>();
    private transient StatsNodeSession statsNodeSession;
    private transient PropertyChangeSupport pcs;
    private transient DefaultNodeStorage ctxNodeStorage;

    public WNode() {
    }

    /** A node that only carries the object, as the nodes of a tree model do. */
    public WNode(Object userObject) {
        setUserObject(userObject);
    }

    @Override
    public long getId() {
        return id;
    }

    /** The node's name in messages: its level and id (a batch and a job have names of their own). */
    public String getName() {
        return getClass().getSimpleName() + " " + id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getUuid() {
        if (uuid == null) {
            uuid = UuidUtil.generateUuid();
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getSavedVersion() {
        return savedVersion;
    }

    public void setSavedVersion(Integer savedVersion) {
        this.savedVersion = savedVersion;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof WNode && getClass() == o.getClass()
                && getUuid().equals(((WNode) o).getUuid()));
    }

    @Override
    public int hashCode() {
        return getUuid().hashCode();
    }

    protected Object readResolve() throws ObjectStreamException {
        if (properties == null) {
            properties = new NodeProperties();
        }
        if (reviewConversation == null) {
            reviewConversation = new ArrayList<NodeReviewComment>();
        }
        return this;
    }

    // ------------------------------------------------------------------ tree

    /** The nearest node of that class among this node and its ancestors, or null. */
    @SuppressWarnings("unchecked")
    public <T> T getParentOfClass(Class<T> cls) {
        for (TreeNode n = this; n != null; n = n.getParent()) {
            if (cls.isInstance(n)) {
                return (T) n;
            }
        }
        return null;
    }

    /**
     * The first node of the class down the chain of first children, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getFirstChildOfClass(Class<T> cls) {
        for (TreeNode n = this; n.getChildCount() > 0; ) {
            n = n.getChildAt(0);
            if (cls.isInstance(n)) {
                return (T) n;
            }
        }
        return null;
    }

    /**
     * The position of the node among the nodes of its class in its batch (or tree), counted from 0.
     */
    public int getLevelIndex() {
        int index = 0;
        Enumeration<TreeNode> e = ((WNodeBase) (getBatch() != null ? getBatch() : getRoot())).preorderEnumeration();
        while (e.hasMoreElements()) {
            TreeNode n = e.nextElement();
            if (n == this) {
                return index;
            }
            if (n.getClass() == getClass()) {
                index++;
            }
        }
        return -1;
    }

    /**
     * The priority of the node's batch, 0 outside a batch.
     */
    public Integer getPriority() {
        Batch b = getBatch();
        return b == null || b == this || b.getPriority() == null ? 0 : b.getPriority();
    }

    public Job getJob() {
        return getParentOfClass(Job.class);
    }

    public Batch getBatch() {
        return getParentOfClass(Batch.class);
    }

    /**
     * The index of this node among its parent's children, -1 without a parent.
     */
    public int getNodeIndex() {
        TreeNode parent = getParent();
        return parent == null ? -1 : parent.getIndex(this);
    }

    /**
     * Splits a document into documents of maxChildren pages each, following it in order: this one
     * keeps the first pages. Returns the new documents; none for other nodes.
     */
    public List<WNode> splitEveryX(int maxChildren) {
        List<WNode> created = new ArrayList<WNode>();
        WNode current = this;
        while (this instanceof Document && current.getChildCount() > maxChildren) {
            current = ((Page) current.getChildAt(maxChildren)).splitDocument();
            created.add(current);
        }
        return created;
    }

    /**
     * The pages under this node (the node itself, when it is a page), in tree order.
     */
    public List<Page> getPages() {
        List<Page> pages = new ArrayList<Page>();
        Enumeration<TreeNode> e = preorderEnumeration();
        while (e.hasMoreElements()) {
            TreeNode n = e.nextElement();
            if (n instanceof Page) {
                pages.add((Page) n);
            }
        }
        return pages;
    }

    public int getPageCount() {
        return getPages().size();
    }

    /**
     * Takes the node out of its tree and deletes the image files of its pages.
     */
    public void delete() {
        for (Page page : getPages()) {
            page.deleteFiles();
        }
        removeFromParent();
    }

    /**
     * The documents under this node, in tree order.
     */
    public List<Document> getDocuments() {
        return getNodesListOfClass(java.util.Collections.singletonList(this), Document.class);
    }

    @Override
    public void insert(MutableTreeNode newChild, int childIndex) {
        super.insert(newChild, childIndex);
        firePropertyChange("children", null, newChild);
    }

    @Override
    public void remove(int childIndex) {
        TreeNode child = getChildAt(childIndex);
        super.remove(childIndex);
        firePropertyChange("children", child, null);
    }

    /**
     * Adds clones of the other node's children (and of their subtrees) to this node; gives each
     * original node with its clone.
     */
    public Map<WNode, WNode> cloneChildrenFrom(WNode other) {
        Map<WNode, WNode> replacements = new HashMap<WNode, WNode>();
        for (int i = 0; i < other.getChildCount(); i++) {
            WNode child = (WNode) other.getChildAt(i);
            WNode copy = child.clone();
            add(copy);
            replacements.put(child, copy);
            replacements.putAll(copy.cloneChildrenFrom(child));
        }
        return replacements;
    }

    /**
     * The nodes of the collection that are of the class, and the nodes of that class below them.
     */
    @SuppressWarnings("unchecked")
    public static <T extends WNode> Set<T> getNodesOfClass(Collection<? extends WNode> nodes, Class<T> cls) {
        Set<T> result = new LinkedHashSet<T>();
        if (nodes == null) {
            return result;
        }
        for (WNode node : nodes) {
            Enumeration<TreeNode> e = node.preorderEnumeration();
            while (e.hasMoreElements()) {
                TreeNode n = e.nextElement();
                if (cls.isInstance(n)) {
                    result.add((T) n);
                }
            }
        }
        return result;
    }

    public static <T extends WNode> List<T> getNodesListOfClass(Collection<? extends WNode> nodes, Class<T> cls) {
        return new ArrayList<T>(getNodesOfClass(nodes, cls));
    }

    /**
     * The first page of the next (forward) or the previous node of the level class, seen from the
     * page's own node of that level; null when there is none.
     */
    public static WNode getNextPrevPageForLevel(WNode page, boolean forward, Class<? extends WNode> levelClass) {
        WNode level = (WNode) page.getParentOfClass(levelClass);
        Batch batch = page.getBatch();
        if (level == null || batch == null) {
            return null;
        }
        List<? extends WNode> all = getNodesListOfClass(java.util.Collections.singletonList(batch), levelClass);
        int i = all.indexOf(level);
        for (int j = forward ? i + 1 : i - 1; j >= 0 && j < all.size(); j += forward ? 1 : -1) {
            List<Page> pages = all.get(j).getPages();
            if (!pages.isEmpty()) {
                return pages.get(0);
            }
        }
        return null;
    }

    /** The next node of this node's class in its batch, across their parents; null after the last. */
    public WNode getNextSiblingLevel() {
        return getSiblingLevel(1);
    }

    /** The previous node of this node's class in its batch, across their parents; null before the first. */
    public WNode getPreviousSiblingLevel() {
        return getSiblingLevel(-1);
    }

    private WNode getSiblingLevel(int step) {
        Batch batch = getBatch();
        if (batch == null) {
            return null;
        }
        List<? extends WNode> all = getNodesListOfClass(java.util.Collections.singletonList(batch), getClass());
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) == this) {
                int j = i + step;
                return j >= 0 && j < all.size() ? all.get(j) : null;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ copies

    @Override
    public WNode clone() {
        WNode that = (WNode) super.clone();
        that.id = 0;
        that.uuid = null;
        that.savedVersion = null;
        that.statsNodeSession = null;
        that.pcs = null;
        that.properties = new NodeProperties(properties);
        that.reviewConversation = new ArrayList<NodeReviewComment>(reviewConversation);
        return that;
    }

    /**
     * A clone that keeps the id and the uuid.
     */
    public WNode backup() {
        WNode that = clone();
        that.id = id;
        that.uuid = uuid;
        that.savedVersion = savedVersion;
        return that;
    }

    /**
     * A copy of the node and the nodes below it.
     */
    public WNode duplicate(boolean keepIndexData) {
        WNode that = clone();
        if (!keepIndexData) {
            that.clearIndexData();
        }
        if (children != null) {
            for (Object child : new Vector<Object>(children)) {
                that.add(((WNode) child).duplicate(keepIndexData));
            }
        }
        return that;
    }

    // ------------------------------------------------------------------ index data

    public IndexClass getIndexClass() {
        return indexClass;
    }

    public void setIndexClass(IndexClass indexClass) {
        IndexClass old = getIndexClass();
        if (old != null && indexClass != old) {
            clearIndexData();
        }
        this.indexClass = indexClass;
        firePropertyChange("indexclass", old, indexClass);
    }

    /**
     * Drops the index field values (and their states) of the node.
     */
    public void clearIndexData() {
        properties.keySet().removeIf(DefaultNodeStorage::isFieldProperty);
    }

    /** A bare node, such as the root above the jobs in the batch explorer, needs no indexing. */
    public boolean indexingRequired() {
        return false;
    }

    public IndexClass assignUniqueIndexClassOfFormTypeIfOne() {
        return getIndexClass();
    }

    /**
     * Throws when nodes of this kind can't be merged; folders and documents can.
     */
    protected void assertCanMerge() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " nodes cannot be merged");
    }

    public DefaultNodeStorage getCtxNodeStorage() {
        if (ctxNodeStorage == null) {
            ctxNodeStorage = new DefaultNodeStorage();
        }
        return ctxNodeStorage;
    }

    public void setCtxNodeStorage(DefaultNodeStorage ctxNodeStorage) {
        this.ctxNodeStorage = ctxNodeStorage;
    }

    private IndexClassConf getIndexClassConf(Field field) {
        IndexClass ic = field.getIndexClass() != null ? field.getIndexClass() : getIndexClass();
        return new IndexClassConf(ic);
    }

    public boolean isFieldHidden(Field field) {
        return getIndexClassConf(field).isFieldHidden(this, field);
    }

    public boolean isFieldRequired(Field field) {
        return getIndexClassConf(field).isFieldRequired(this, field);
    }

    public boolean isFieldReadOnly(Field field) {
        return getIndexClassConf(field).isFieldReadOnly(this, field);
    }

    public boolean isFieldSticky(Field field) {
        return getIndexClassConf(field).isFieldSticky(this, field);
    }

    /**
     * True when the node's index class has a field that is not hidden.
     */
    public boolean isVisibleFieldsExist() {
        IndexClass ic = getIndexClass();
        if (ic == null) {
            return false;
        }
        for (Field f : ic.getNonDeletedFields()) {
            if (!isFieldHidden(f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a required field of the node is empty or a field holds an invalid value; with
     * ignoreHidden the hidden fields are not looked at.
     */
    public boolean isAtLeastOneFieldEmptyOrInvalid(boolean ignoreHidden) {
        IndexClass ic = getIndexClass();
        if (ic == null) {
            return false;
        }
        for (Field f : ic.getNonDeletedFields()) {
            if (ignoreHidden && isFieldHidden(f)) {
                continue;
            }
            int rows = Math.max(1, getFieldRowCount(f));
            for (int row = 0; row < rows; row++) {
                String v = getFieldValueAt(f, row);
                if ((isIdxFieldEmpty(v) && isFieldRequired(f)) || !f.isValid(v)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isIdxFieldEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** True when no index field of the node holds a value. */
    public boolean idxFieldsEmpty() {
        IndexClass ic = getIndexClass();
        if (ic == null) {
            return true;
        }
        for (Field f : ic.getNonDeletedFields()) {
            for (String v : getFieldValues(f)) {
                if (!isIdxFieldEmpty(v)) {
                    return false;
                }
            }
        }
        return true;
    }

    private String[] getRows(Field field, DefaultNodeStorage.FieldAttr attr) {
        String s = getCtxNodeStorage().get(this, field, attr);
        if (s.isEmpty()) {
            return new String[0];
        }
        Object o = s.startsWith("<string-array") ? ObjUtils.objFromXml(s) : s;
        return o instanceof String[] ? (String[]) o : new String[] { String.valueOf(o) };
    }

    private void setRows(Field field, DefaultNodeStorage.FieldAttr attr, String[] rows) {
        getCtxNodeStorage().set(this, field, attr, rows.length == 1 && attr == DefaultNodeStorage.FieldAttr.value
                ? rows[0] : NodePropertiesAccess.serialize(rows));
    }

    private static String at(String[] rows, int row) {
        return row >= 0 && row < rows.length ? rows[row] : "";
    }

    private static String[] with(String[] rows, int row, String value, int size) {
        String[] r = new String[Math.max(size, row + 1)];
        for (int i = 0; i < r.length; i++) {
            r[i] = i == row ? value : at(rows, i);
        }
        return r;
    }

    /** The value of the field (of its first row). */
    public String getFieldValue(Field field) {
        return getFieldValueAt(field, 0);
    }

    /** The values of all rows of the field. */
    public String[] getFieldValues(Field field) {
        return getRows(field, DefaultNodeStorage.FieldAttr.value);
    }

    public int getFieldRowCount(Field field) {
        return getRows(field, DefaultNodeStorage.FieldAttr.value).length;
    }

    public String getFieldValueAt(Field field, int row) {
        return at(getRows(field, DefaultNodeStorage.FieldAttr.value), row);
    }

    public void setFieldValue(Field field, String value) {
        setFieldValueAt(field, 0, value);
    }

    public void setFieldValueAt(Field field, int row, String value) {
        String[] rows = getRows(field, DefaultNodeStorage.FieldAttr.value);
        String old = at(rows, row);
        setRows(field, DefaultNodeStorage.FieldAttr.value, with(rows, row, value, rows.length));
        firePropertyChange("fieldvalue", old, value);
    }

    public String getFieldListItemValueAt(Field field, int row) {
        return at(getRows(field, DefaultNodeStorage.FieldAttr.listValue), row);
    }

    public String getFieldListItemDescrAt(Field field, int row) {
        return at(getRows(field, DefaultNodeStorage.FieldAttr.listDescr), row);
    }

    public boolean isFieldReviewAt(Field field, int row) {
        return Boolean.parseBoolean(at(getRows(field, DefaultNodeStorage.FieldAttr.review), row));
    }

    public void setFieldReview(Field field, boolean review) {
        setFieldReviewAt(field, 0, review);
    }

    public void setFieldReviewAt(Field field, int row, boolean review) {
        String[] rows = getRows(field, DefaultNodeStorage.FieldAttr.review);
        setRows(field, DefaultNodeStorage.FieldAttr.review, with(rows, row, String.valueOf(review), getFieldRowCount(field)));
    }

    public String getFieldReviewDetailsAt(Field field, int row) {
        return at(getRows(field, DefaultNodeStorage.FieldAttr.reviewDetails), row);
    }

    public void setFieldReviewDetailsAt(Field field, int row, String details) {
        String[] rows = getRows(field, DefaultNodeStorage.FieldAttr.reviewDetails);
        setRows(field, DefaultNodeStorage.FieldAttr.reviewDetails, with(rows, row, details, getFieldRowCount(field)));
    }

    /**
     * Inserts an empty row at the index in every row attribute of the field.
     */
    public void insertRow(Field field, int row) {
        int count = getFieldRowCount(field);
        for (DefaultNodeStorage.FieldAttr attr : DefaultNodeStorage.FieldAttr.ROW_ATTRS) {
            String[] rows = getRows(field, attr);
            List<String> l = new ArrayList<String>();
            for (int i = 0; i < Math.max(count, rows.length); i++) {
                l.add(at(rows, i));
            }
            l.add(Math.min(Math.max(row, 0), l.size()), "");
            setRows(field, attr, l.toArray(new String[0]));
        }
    }

    public void deleteRow(Field field, int row) {
        for (DefaultNodeStorage.FieldAttr attr : DefaultNodeStorage.FieldAttr.ROW_ATTRS) {
            String[] rows = getRows(field, attr);
            if (row >= 0 && row < rows.length) {
                List<String> l = new ArrayList<String>(java.util.Arrays.asList(rows));
                l.remove(row);
                setRows(field, attr, l.toArray(new String[0]));
            }
        }
    }

    // ------------------------------------------------------------------ properties

    public NodeProperties getProperties() {
        return properties;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        String old = value == null ? properties.remove(name) : properties.put(name, value);
        firePropertyChange("properties", old, value);
    }

    public void addProperties(Map<String, String> props) {
        if (props != null) {
            for (Map.Entry<String, String> e : props.entrySet()) {
                setProperty(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * The classification property of this node (for a page, as classification wrote it).
     */
    public String getPageClassificationProperty(ClsfProp prop) {
        return getProperty(prop.propName());
    }

    // ------------------------------------------------------------------ review and step

    public String getClientStepName() {
        return clientStepName;
    }

    public void setClientStepName(String clientStepName) {
        this.clientStepName = clientStepName;
    }

    public boolean isRejected() {
        return Boolean.TRUE.equals(rejected);
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public List<NodeReviewComment> getReviewConversation() {
        return reviewConversation;
    }

    /** The last comment of the node's review conversation, or null. */
    public NodeReviewComment getLastNodeReviewComment() {
        return reviewConversation.isEmpty() ? null : reviewConversation.get(reviewConversation.size() - 1);
    }

    /** The status of the last review comment; CLEAR while there is none. */
    public NodeReviewStatus getLastReviewStatus() {
        NodeReviewComment last = getLastNodeReviewComment();
        return last == null ? NodeReviewStatus.CLEAR : last.getStatus();
    }

    public boolean hasRejectedDescendants() {
        Enumeration<TreeNode> e = preorderEnumeration();
        e.nextElement();
        while (e.hasMoreElements()) {
            if (((WNode) e.nextElement()).getLastReviewStatus() == NodeReviewStatus.REJECTED) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ stats

    /**
     * Whether the node type keeps statistics; documents and pages do.
     */
    public boolean supportsStats() {
        return false;
    }

    public boolean hasStats() {
        return statsNodeSession != null;
    }

    /**
     * The statistics of the node in the batch's statistics session, made on first use; null when
     * the node keeps none or the batch has no session.
     */
    public StatsNodeSession getStatsNodeSession() {
        if (statsNodeSession == null && supportsStats()) {
            Batch batch = getBatch();
            if (batch != null && batch.getStatsBatchSession() != null) {
                statsNodeSession = new StatsNodeSession(this, batch.getStatsBatchSession());
            }
        }
        return statsNodeSession;
    }

    // ------------------------------------------------------------------ events and persistence

    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (pcs == null) {
            pcs = new PropertyChangeSupport(this);
        }
        pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        if (pcs != null) {
            pcs.removePropertyChangeListener(l);
        }
    }

    /**
     * Calls the listener for property changes of the node and of every node below it.
     */
    public void addHierarchyPropertyChangeListener(PropertyChangeListener l) {
        Enumeration<TreeNode> e = preorderEnumeration();
        while (e.hasMoreElements()) {
            ((WNode) e.nextElement()).addPropertyChangeListener(l);
        }
    }

    public void removeHierarchyPropertyChangeListener(PropertyChangeListener l) {
        Enumeration<TreeNode> e = preorderEnumeration();
        while (e.hasMoreElements()) {
            ((WNode) e.nextElement()).removePropertyChangeListener(l);
        }
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        if (pcs != null) {
            pcs.firePropertyChange(name, oldValue, newValue);
        }
    }

    /**
     * Writes the node's persisted properties through its batch.
     */
    public void persist() {
        Batch batch = getBatch();
        if (batch == null) {
            return;
        }
        batch.persistProperty(this, BatchPersistHelper.Property.WNode_properties, new HashMap<String, String>(properties));
        batch.persistProperty(this, BatchPersistHelper.Property.WNode_indexClass, indexClass);
        batch.persistProperty(this, BatchPersistHelper.Property.WNode_clientStepName, clientStepName);
        batch.persistProperty(this, BatchPersistHelper.Property.WNode_rejected, rejected);
        batch.persistProperty(this, BatchPersistHelper.Property.WNode_rejectReason, rejectReason);
    }
}
