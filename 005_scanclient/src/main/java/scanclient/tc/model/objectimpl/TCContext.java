package scanclient.tc.model.objectimpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.miriria.tc.model.object.IExtractionData;
import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.IIndexClass;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IUser;
import com.miriria.tc.model.object.UnmodifiableException;
import com.miriria.tc.model.object.UnsupportedEnvironmentException;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.model.WNode;
import scanclient.model.annotations.Annotation;
import scanclient.model.auth.User;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FolderClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexZone;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.TableField;

import daltetec.model.DbActionExecutor;
import daltetec.model.RuntimeEnv;

/**
 * The context in which scripts see the model through the TC wrappers: the environment they run
 * in, whether they may change the nodes, and one wrapper per node.
 */
public abstract class TCContext {

    private final RuntimeEnv scriptEnvironment;
    private final boolean readOnly;
    private final WNode startNode;
    private final Map<WNode, TCNode<?>> nodes = new HashMap<WNode, TCNode<?>>();
    private DbActionExecutor dbActionExecutor;

    protected TCContext(WNode startNode, RuntimeEnv env, boolean readOnly) {
        this.startNode = startNode;
        this.scriptEnvironment = env;
        this.readOnly = readOnly;
    }

    /** A context whose nodes may be changed. */
    public static class TCRWContext extends TCContext {
        public TCRWContext(WNode startNode, RuntimeEnv env) {
            super(startNode, env, false);
        }
    }

    /** A context whose nodes may only be read. */
    public static class TCROContext extends TCContext {
        public TCROContext(RuntimeEnv env) {
            super(null, env, true);
        }
    }

    /** The context of the import daemon on a batch. */
    public static class TCRWImportdContext extends TCRWContext {
        public TCRWImportdContext(Batch batch) {
            super(batch, RuntimeEnv.importd);
        }
    }

    public RuntimeEnv getScriptEnvironment() {
        return scriptEnvironment;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public WNode getStartNode() {
        return startNode;
    }

    /** The node being indexed: the start node, unless a context of the indexing tells another. */
    public WNode getIndexNode() {
        return startNode;
    }

    public DbActionExecutor getDbActionExecutor() {
        return dbActionExecutor;
    }

    public void setDbActionExecutor(DbActionExecutor dbActionExecutor) {
        this.dbActionExecutor = dbActionExecutor;
    }

    /**
     * Throws UnmodifiableException in a read-only context, or for a document treated as read-only.
     */
    public void modifyCheck(WNode node, String message) {
        if (readOnly || (node instanceof Document && ((Document) node).treatedAsReadOnly())) {
            throw new UnmodifiableException(message);
        }
    }

    /**
     * Throws UnsupportedEnvironmentException unless this context runs in one of the environments.
     */
    public void environmentCheck(String message, RuntimeEnv... allowed) {
        if (!Arrays.asList(allowed).contains(scriptEnvironment)) {
            throw new UnsupportedEnvironmentException(message);
        }
    }

    /**
     * The wrapper of the node (the same one each time), null for null.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends TCNode<?>> T getTCNode(WNode node) {
        if (node == null) {
            return null;
        }
        TCNode<?> tc = nodes.get(node);
        if (tc == null) {
            tc = (TCNode<?>) newTCObject(node);
            nodes.put(node, tc);
        }
        return (T) tc;
    }

    /** A new wrapper of the node, by its kind. */
    protected INode newTCObject(WNode node) {
        if (node instanceof Job) {
            return new TCJob((Job) node, this);
        } else if (node instanceof Batch) {
            return new TCBatch((Batch) node, this);
        } else if (node instanceof Folder) {
            return new TCFolder((Folder) node, this);
        } else if (node instanceof Document) {
            return new TCDocument((Document) node, this);
        } else if (node instanceof Page) {
            return new TCPage((Page) node, this);
        }
        throw new IllegalArgumentException("No wrapper for " + node.getClass().getName());
    }

    protected IField newTCField(WNode node, Field field) {
        return new TCField(node, field, this);
    }

    public TCTable newTCTable(WNode node, TableField table) {
        return new TCTable(node, table, this);
    }

    public TCFormType newTCFormType(FormType formType) {
        return formType == null ? null : new TCFormType(formType, this);
    }

    /**
     * The wrapper that fits the kind of index class.
     */
    public IIndexClass newTCIndexClass(IndexClass ic) {
        if (ic == null) {
            return null;
        }
        if (ic instanceof DocumentClass) {
            return new TCDocumentClass((DocumentClass) ic, this);
        }
        if (ic instanceof FolderClass) {
            return new TCFolderClass((FolderClass) ic, this);
        }
        if (ic instanceof BatchClass) {
            return new TCBatchClass((BatchClass) ic, this);
        }
        return new TCIndexClass(ic, this);
    }

    /**
     * Without a page, the annotation's values are taken as they are stored (no page size).
     */
    public TCPageAnnotation newTCPageAnnotation(Annotation annotation, Page page) {
        if (page == null) {
            return new TCPageAnnotation(annotation, 0, 0, 1.0, this);
        }
        return new TCPageAnnotation(annotation, page.getImageWidth(), page.getImageHeight(),
                page.getDpiX() / 72.0, this);
    }

    public TCIndexZone newTCIndexZone(IndexZone zone, Page page) {
        return zone == null ? null : new TCIndexZone(zone, page, this);
    }

    public TCRecognitionProfile newTCRecognitionProfile(RecognitionProfile profile) {
        return profile == null ? null : new TCRecognitionProfile(profile, this);
    }

    public TCScanProfile newTCScanProfile(ScanProfile profile) {
        return profile == null ? null : new TCScanProfile(profile, this);
    }

    public IUser newTCUser(User user) {
        return user == null ? null : new TCUser(user, this);
    }

    public IExtractionData newTCExtractionData(ExtractionData data) {
        return data == null ? null : new TCExtractionData(data, this);
    }
}
