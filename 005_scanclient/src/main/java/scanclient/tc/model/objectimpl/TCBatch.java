/*
 * Exposes a batch to scripts through the node wrapper. Reads go straight to the wrapped batch, and
 * each change first calls the context's modifyCheck, which throws in a read-only context. Notes
 * and the imprinter index are kept as string properties of the batch. The queue depends on the
 * script environment, and the next node to index comes from a preorder walk of the batch tree.
 * Created folders and documents come back as the wrappers the context caches per node.
 */
package scanclient.tc.model.objectimpl;

import java.util.Date;

import com.miriria.tc.model.object.BatchEnums;
import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IFolder;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.IUser;

import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.model.WNode;

import daltetec.model.RuntimeEnv;

/**
 * Wraps a batch. Notes and the imprinter index are kept as properties of the batch.
 */
public class TCBatch extends TCNode<Batch> implements IBatch {

    /**
     * Property keys; the imprinter index is stored as its decimal string.
     */
    static final String PROP_NOTES = "notes";
    static final String PROP_IMPRINTER_INDEX = "imprinterIndex";

    private final Batch batch;

    /**
     * Package-private so that wrappers come from the context's newTCObject, which lets getTCNode
     * keep one wrapper per batch.
     */
    TCBatch(Batch node, TCContext ctx) {
        super(node, ctx);
        this.batch = node;
    }

    @Override
    public String getTypeName() {
        return TYPENAME_BATCH;
    }

    @Override
    public void setName(String name) {
        ctx.modifyCheck(batch, "Cannot set name, object is read-only");
        batch.setName(name);
    }

    @Override
    public String getDescription() {
        return batch.getDescription();
    }

    @Override
    public void setDescription(String description) {
        ctx.modifyCheck(batch, "Cannot set description, object is read-only");
        batch.setDescription(description);
    }

    @Override
    public String getStatus() {
        return batch.getStatus();
    }

    @Override
    public void setStatus(String status) {
        ctx.modifyCheck(batch, "Cannot set status, object is read-only");
        batch.setStatus(status);
    }

    @Override
    public String getNotes() {
        return batch.getProperty(PROP_NOTES);
    }

    @Override
    public int getPriority() {
        // A batch without a priority reports 0, which also keeps a null boxed value from being
        // unboxed.
        return batch.getPriority() == null ? 0 : batch.getPriority();
    }

    @Override
    public void setPriority(int priority) {
        ctx.modifyCheck(batch, "Cannot set priority, object is read-only");
        batch.setPriority(priority);
    }

    @Override
    public Date getCreateDate() {
        return batch.getCreateDate();
    }

    @Override
    public String getCreateUser() {
        return batch.getCreatedBy() == null ? null : batch.getCreatedBy().getUserName();
    }

    @Override
    public IUser getCreator() {
        return ctx.newTCUser(batch.getCreatedBy());
    }

    /**
     * Where the batch is: scanning on the client, indexing in an indexing step, else the state of
     * its process.
     */
    @Override
    public BatchEnums.Queue getQueue() {
        // On the client, a batch with a client step name is being indexed and one without is still
        // scanning; for example, a null step name gives SCAN.
        if (ctx.getScriptEnvironment() == RuntimeEnv.client) {
            return batch.getClientStepName() != null ? BatchEnums.Queue.INDEX : BatchEnums.Queue.SCAN;
        }
        // Outside the client, only INIT (no process yet) or UNKNOWN are returned from here.
        return batch.getProcess() == null ? BatchEnums.Queue.INIT : BatchEnums.Queue.UNKNOWN;
    }

    /**
     * The first node that needs indexing and has a required field empty or a field invalid.
     */
    @Override
    public INode getNextNodeToIndex() {
        // Preorder checks a parent before its children, so a batch or folder with missing data
        // comes before the documents below it; nodes without an index class are passed over.
        java.util.Enumeration<?> e = batch.preorderEnumeration();
        while (e.hasMoreElements()) {
            WNode n = (WNode) e.nextElement();
            if (n.getIndexClass() != null && n.isAtLeastOneFieldEmptyOrInvalid(true)) {
                return ctx.getTCNode(n);
            }
        }
        return null;
    }

    @Override
    public int getImprinterIndex() {
        String v = batch.getProperty(PROP_IMPRINTER_INDEX);
        // An absent property gives 0; a stored value that is not a number makes parseInt throw
        // NumberFormatException.
        return v == null ? 0 : Integer.parseInt(v);
    }

    @Override
    public void setImprinterIndex(int imprinterIndex) {
        ctx.modifyCheck(batch, "Cannot set imprinter index, object is read-only");
        batch.setProperty(PROP_IMPRINTER_INDEX, String.valueOf(imprinterIndex));
    }

    @Override
    public com.miriria.workflow.Process getProcess() {
        return batch.getProcess();
    }

    @Override
    public IFolder createFolder() {
        ctx.modifyCheck(batch, "Cannot create folder, object is read-only");
        return ctx.getTCNode(batch.createFolder());
    }

    @Override
    public IDocument createDocument() {
        ctx.modifyCheck(batch, "Cannot create document, object is read-only");
        return ctx.getTCNode(batch.createDocument());
    }

    @Override
    public IPage createPage() {
        ctx.modifyCheck(batch, "Cannot create page, object is read-only");
        // The new page is not added to the batch, so it sits in no tree until the caller adds it
        // to a node.
        return ctx.getTCNode(new Page());
    }

    @Override
    public String getClientStepName() {
        return batch.getClientStepName();
    }

    @Override
    public long getSplitFromOriginalBatchId() {
        return batch.getCopiedFromBatchId();
    }
}
