package SevenZip.Archive;

import java.io.IOException;

import SevenZip.ArchiveExtractCallback;
import SevenZip.RandomAccessFile7z;

/**
 * Stand-in for the J7Zip archive interface: open, list and extract a .7z archive.
 */
public interface IInArchive {
    int Open(RandomAccessFile7z file) throws IOException;

    int size();

    SevenZipEntry getEntry(int index);

    /**
     * Extracts the entries of the indices (all when indices is null); 0 on success.
     */
    int Extract(int[] indices, int count, int testMode, ArchiveExtractCallback callback) throws IOException;

    void close() throws IOException;
}
