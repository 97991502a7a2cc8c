/*
 * Reads a .7z archive with Apache Commons Compress: Open records each entry's name and directory
 * flag, and Extract reopens the file, matches the wanted entries by name and writes each to the
 * file the callback gives, counting failed copies in NumErrors.
 */
package SevenZip.Archive.SevenZip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import SevenZip.ArchiveExtractCallback;
import SevenZip.RandomAccessFile7z;
import SevenZip.Archive.IInArchive;
import SevenZip.Archive.SevenZipEntry;

/**
 * Stand-in for the J7Zip .7z handler, reading the archive with Apache Commons Compress.
 */
public class Handler implements IInArchive {
    private File file;
    private final List<SevenZipEntry> entries = new ArrayList<SevenZipEntry>();

    @Override
    public int Open(RandomAccessFile7z raf) throws IOException {
        file = raf.getFile();
        entries.clear();
        try (SevenZFile z = new SevenZFile(file)) {
            for (SevenZArchiveEntry e : z.getEntries()) {
                entries.add(new SevenZipEntry(e.getName(), e.isDirectory()));
            }
        }
        return 0;
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public SevenZipEntry getEntry(int index) {
        return entries.get(index);
    }

    @Override
    public int Extract(int[] indices, int count, int testMode, ArchiveExtractCallback callback) throws IOException {
        List<String> wanted = null;
        if (indices != null) {
            wanted = new ArrayList<String>();
            for (int i = 0; i < count; i++) {
                wanted.add(entries.get(indices[i]).getName());
            }
        }
        try (SevenZFile z = new SevenZFile(file)) {
            SevenZArchiveEntry e;
            while ((e = z.getNextEntry()) != null) {
                if (wanted != null && !wanted.contains(e.getName())) {
                    continue;
                }
                File out = callback.fileFor(e.getName());
                if (e.isDirectory()) {
                    out.mkdirs();
                } else if (testMode == 0) {
                    out.getParentFile().mkdirs();
                    try (InputStream in = z.getInputStream(e); OutputStream os = new FileOutputStream(out)) {
                        in.transferTo(os);
                    } catch (IOException ex) {
                        callback.NumErrors++;
                        continue;
                    }
                }
                callback.extracted(e.getName(), out);
            }
        }
        return 0;
    }

    @Override
    public void close() {
        entries.clear();
    }
}
