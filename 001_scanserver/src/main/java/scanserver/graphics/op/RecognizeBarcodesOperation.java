/*
 * Data for one barcode recognition: the file as input, and a Config with language, file type,
 * page, fallback flag, page size and orientation, profiles and a rotation. All of it is handed to
 * Operation with a fixed ID.
 */
package scanserver.graphics.op;

import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;

import java.io.File;
import java.util.List;

import scanclient.model.index.RecognitionProfile;
import scanclient.util.FileType;

import scanserver.graphics.RecognitionResult;

import scanserver.dispatcher.Operation;

/** The barcodes of a page of a file, by the recognition profiles. */
public class RecognizeBarcodesOperation extends Operation<File, RecognitionResult, RecognizeBarcodesOperation.Config> {

    public static final String OP_ID = RecognizeBarcodesOperation.class.getSimpleName();

    public static class Config {
        public final String sourceLang;
        public final FileType fileType;
        public final int pageIndex;
        public final boolean useFallback;
        /**
         * Page size and orientation sit beside the file type, as in the thumbnail and page-size
         * operations.
         */
        public final PageSize pageSize;
        public final PageOrientation pageOrient;
        /**
         * The list is stored by reference, so later changes to the caller's list show through this
         * final field.
         */
        public final List<RecognitionProfile> profiles;
        /**
         * The rotation comes as an angle and a DPI, both doubles, which the Config neither checks
         * nor combines.
         */
        public final double rotateAngle;
        public final double rotateDpi;

        public Config(String sourceLang, FileType fileType, int pageIndex, boolean useFallback, PageSize pageSize, PageOrientation pageOrient, List<RecognitionProfile> profiles, double rotateAngle, double rotateDpi) {
            this.sourceLang = sourceLang;
            this.fileType = fileType;
            this.pageIndex = pageIndex;
            this.useFallback = useFallback;
            this.pageSize = pageSize;
            this.pageOrient = pageOrient;
            this.profiles = profiles;
            this.rotateAngle = rotateAngle;
            this.rotateDpi = rotateDpi;
        }
    }

    public RecognizeBarcodesOperation(File input, Config config) {
        super(OP_ID, input, config);
    }
}
