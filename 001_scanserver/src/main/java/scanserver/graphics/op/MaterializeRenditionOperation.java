/*
 * Data for writing one rendition: the blob and, in its Config, a page index and a rendition index.
 * Both are plain ints with no range check here.
 */
package scanserver.graphics.op;

import scanserver.itw.model.WRendBlob;

import scanserver.dispatcher.Operation;

/** Writes the rendition file of a page of a blob. */
public class MaterializeRenditionOperation extends Operation<WRendBlob, Void, MaterializeRenditionOperation.Config> {

    public static final String OP_ID = MaterializeRenditionOperation.class.getSimpleName();

    /**
     * Immutable, since both fields are final and set once by the constructor.
     */
    public static class Config {
        public final int pgIdx;
        public final int rendIdx;

        public Config(int pgIdx, int rendIdx) {
            this.pgIdx = pgIdx;
            this.rendIdx = rendIdx;
        }
    }

    public MaterializeRenditionOperation(WRendBlob input, Config config) {
        super(OP_ID, input, config);
    }
}
