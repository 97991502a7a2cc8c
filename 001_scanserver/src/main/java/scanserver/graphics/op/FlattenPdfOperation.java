package scanserver.graphics.op;

import java.io.File;

import scanserver.dispatcher.Operation;

/** Flattens the form fields of a PDF into its pages; the flattened file keeps its name in the destination folder. */
public class FlattenPdfOperation extends Operation<File, Void, FlattenPdfOperation.Config> {

    public static final String OP_ID = FlattenPdfOperation.class.getSimpleName();

    public static class Config {
        public final String pdfPassword;
        public final File dstDir;

        public Config(String pdfPassword, File dstDir) {
            this.pdfPassword = pdfPassword;
            this.dstDir = dstDir;
        }
    }

    public FlattenPdfOperation(File file, Config config) {
        super(OP_ID, file, config);
    }
}
