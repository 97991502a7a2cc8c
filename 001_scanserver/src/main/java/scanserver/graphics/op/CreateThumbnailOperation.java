package scanserver.graphics.op;

import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;

import java.io.File;

import scanclient.util.FileType;

import scanserver.dispatcher.Operation;

/** A JPEG thumbnail of a page of a file: a PDF, an Office document paginated at the page size, or an image. */
public class CreateThumbnailOperation extends Operation<File, Boolean, CreateThumbnailOperation.Config> {

    public static final String OP_ID = CreateThumbnailOperation.class.getSimpleName();

    public static class Config {
        public final String password;
        public final File dstFile;
        public final FileType fileType;
        public final int pageIdx;
        /** the longer edge of the thumbnail, in pixels */
        public final int thumbDim;
        public final PageSize pageSize;
        public final PageOrientation pageOrient;

        public Config(String password, File dstFile, FileType fileType, int pageIdx, int thumbDim, PageSize pageSize, PageOrientation pageOrient) {
            this.password = password;
            this.dstFile = dstFile;
            this.fileType = fileType;
            this.pageIdx = pageIdx;
            this.thumbDim = thumbDim;
            this.pageSize = pageSize;
            this.pageOrient = pageOrient;
        }
    }

    public CreateThumbnailOperation(File input, Config config) {
        super(OP_ID, input, config);
    }
}
