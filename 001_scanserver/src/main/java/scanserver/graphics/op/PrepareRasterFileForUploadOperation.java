/*
 * Data for preparing one raster page for upload: the source file as input, and a Conf naming the
 * page, colour mode, border tolerance, temp folder, destination and two force flags.
 */
package scanserver.graphics.op;

import com.miriria.tc.model.object.ImageColorMode;

import java.io.File;

import scanserver.dispatcher.Operation;

/** A page of a raster file, in the colour mode and without its border, written for upload. */
public class PrepareRasterFileForUploadOperation extends Operation<File, Void, PrepareRasterFileForUploadOperation.Conf> {

    public static final String OP_ID = PrepareRasterFileForUploadOperation.class.getSimpleName();

    public static class Conf {
        public final int pgIdx;
        public final ImageColorMode colorMode;
        /**
         * A float tolerance for the border removal; this class sets no range on it.
         */
        public final float deborderTol;
        public final File tmpDir;
        public final File dstFile;
        /**
         * These two flags are only stored, and the constructor rejects no combination of them.
         */
        public final boolean forceMergeDst;
        public final boolean forceConvert;

        public Conf(int pgIdx, ImageColorMode colorMode, float deborderTol, File tmpDir, File dstFile, boolean forceMergeDst, boolean forceConvert) {
            this.pgIdx = pgIdx;
            this.colorMode = colorMode;
            this.deborderTol = deborderTol;
            this.tmpDir = tmpDir;
            this.dstFile = dstFile;
            this.forceMergeDst = forceMergeDst;
            this.forceConvert = forceConvert;
        }
    }

    public PrepareRasterFileForUploadOperation(File input, Conf config) {
        super(OP_ID, input, config);
    }
}
