/*
 * Data for one skew search: the blob and, in its Config, the page, a CPU flag and a page blob. The
 * constructor hands all of them to Operation with a fixed ID.
 */
package scanserver.graphics.op;

import scanserver.itw.model.WPageBlob;
import scanserver.itw.model.WRendBlob;

import scanserver.dispatcher.Operation;

/** The skew angle of a page of a blob. */
public class FindSkewOperation extends Operation<WRendBlob, Double, FindSkewOperation.Config> {

    public static final String OP_ID = FindSkewOperation.class.getSimpleName();

    public static class Config {
        public final int pgIdx;
        /**
         * These values are only carried here; this class reads none of the Config fields.
         */
        public final boolean forceCPU;
        public final WPageBlob wrBlobSideEffect;

        public Config(int pgIdx, boolean forceCPU, WPageBlob wrBlobSideEffect) {
            this.pgIdx = pgIdx;
            this.forceCPU = forceCPU;
            this.wrBlobSideEffect = wrBlobSideEffect;
        }
    }

    public FindSkewOperation(WRendBlob input, Config config) {
        super(OP_ID, input, config);
    }
}
