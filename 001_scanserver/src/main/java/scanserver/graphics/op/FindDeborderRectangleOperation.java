/*
 * Data for one operation: the blob to search and, in its Config, which page. The constructor hands
 * both to Operation with a fixed ID.
 */
package scanserver.graphics.op;

import java.awt.Rectangle;
import java.util.Optional;

import scanserver.itw.model.WRendBlob;

import scanserver.dispatcher.Operation;

/** The rectangle of a page of a blob without its black border. */
public class FindDeborderRectangleOperation extends Operation<WRendBlob, Optional<Rectangle>, FindDeborderRectangleOperation.Config> {

    /**
     * The simple class name, so renaming the class changes this ID.
     */
    public static final String OP_ID = FindDeborderRectangleOperation.class.getSimpleName();

    public static class Config {
        public final int pgIdx;

        public Config(int pgIdx) {
            this.pgIdx = pgIdx;
        }
    }

    public FindDeborderRectangleOperation(WRendBlob input, Config config) {
        super(OP_ID, input, config);
    }
}
