package scanserver.graphics.op;

import scanserver.dispatcher.Operation;
import scanserver.itw.model.WPageBlob;

/** Writes the file of a page blob from its parent's page and the page's operations. */
public class MaterializeBlobOperation extends Operation<WPageBlob, Void, Void> {

    public static final String OP_ID = MaterializeBlobOperation.class.getSimpleName();

    public MaterializeBlobOperation(WPageBlob blob) {
        super(OP_ID, blob, null);
    }
}
