package SevenZip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import SevenZip.Archive.IInArchive;

/**
 * Stand-in for the J7Zip extraction callback: where entries go, which were written, and how many
 * failed.
 */
public class ArchiveExtractCallback {
    public int NumErrors;
    private final File outDir;
    private final List<File> extracted = new ArrayList<File>();
    private String lastExtractedFileName;

    public ArchiveExtractCallback(File outDir) {
        this.outDir = outDir;
    }

    public void Init(IInArchive archive) {
        NumErrors = 0;
        extracted.clear();
    }

    /** The file an entry is written to, below the output folder. */
    public File fileFor(String entryName) {
        return new File(outDir, entryName);
    }

    public void extracted(String entryName, File file) {
        lastExtractedFileName = entryName;
        extracted.add(file);
    }

    public String getLastExtractedFileName() {
        return lastExtractedFileName;
    }

    public List<File> getExtractedFiles() {
        return extracted;
    }
}
