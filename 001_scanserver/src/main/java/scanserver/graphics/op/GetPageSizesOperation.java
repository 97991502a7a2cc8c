package scanserver.graphics.op;

import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.util.List;

import scanclient.util.FileType;

import scanserver.dispatcher.Operation;

/** The size of each page of a file: a PDF, an image or an Office document paginated at the page size. */
public class GetPageSizesOperation extends Operation<File, List<? extends RenditionInfo>, GetPageSizesOperation.Config> {

    public static final String OP_ID = GetPageSizesOperation.class.getSimpleName();

    public static class Config {
        public final FileType fileType;
        /** the password of the file, as its blob hands it on */
        public final String password;
        public final PageSize pageSize;
        public final PageOrientation pageOrient;

        public Config(FileType fileType, String password, PageSize pageSize, PageOrientation pageOrient) {
            this.fileType = fileType;
            this.password = password;
            this.pageSize = pageSize;
            this.pageOrient = pageOrient;
        }
    }

    public GetPageSizesOperation(File file, Config config) {
        super(OP_ID, file, config);
    }
}
