/*
 * Unpacks a 7z archive into a directory through the SevenZip Handler. decompress opens the archive
 * and passes it to extract. extract either selects entries by name or takes all of them, runs the
 * extraction callback, and returns the files it wrote. The handler is closed in finally on every
 * path.
 */
package scanclient.util;

import SevenZip.Archive.IInArchive;
import SevenZip.Archive.SevenZip.Handler;
import SevenZip.ArchiveExtractCallback;
import SevenZip.RandomAccessFile7z;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import scanclient.comm.ObfNoName;

@ObfNoName
public class FileUtils_7z {

    public static List<File> decompress (File file7z, File outDir) throws Exception {
        RandomAccessFile7z raf7z = new RandomAccessFile7z(file7z.getAbsolutePath(), "");
        IInArchive zf = new Handler();
        int res = 0;
        try {
            res = zf.Open(raf7z);

            // A non-zero result from Open means the archive could not be read.
            if(res != 0) {
                throw new RuntimeException("failed to open 7z file: " + file7z);
            }
            // An empty target list makes extract unpack every entry.
            return extract(outDir, zf, new ArrayList<String>(), 0);
        }
        finally {
            zf.close();
        }
    }


    static List<File> extract (File outdir, IInArchive zf, List<String> targetFiles, int testMode) throws Exception {
        ArchiveExtractCallback aec = new ArchiveExtractCallback(outdir);
        aec.Init(zf);

        int[] indices = null;
        int indexCount = 0;
        // Example: targets ["a.txt"] and entries 0 "b", 1 "a.txt" give indices [1] and indexCount
        // 1. If no target name matches, indexCount stays 0 and the whole archive is extracted.
        if(targetFiles.size() >= 1) {
            indices = new int[targetFiles.size()];
            for(int i = 0; i < zf.size(); i++) {
                if(targetFiles.contains(zf.getEntry(i).getName())) {
                    indices[indexCount++] = i;
                }
            }
        }

        int res = 0;
        if(indexCount == 0)
            res = zf.Extract(null, -1, testMode, aec);
        else
            res = zf.Extract(indices, indexCount, testMode, aec);

        if(res == 0) {
            // Even when Extract reports success, per-file errors counted by the callback still
            // make the call fail.
            if(aec.NumErrors != 0) {
                throw new RuntimeException(
                        String.format("Failed to extract some files: %d errors occured", aec.NumErrors));
            }
        } else {
            // On a failed extract, the last file written is copied to a unique name, the original
            // is deleted, and the copy is renamed back. The call throws only when that delete
            // succeeded. Otherwise it returns the files extracted so far.
            File oldFile = new File(outdir, aec.getLastExtractedFileName());
            if(oldFile.exists()) {
                File newFile = FileUtils.uniqueFilename(oldFile);
                FileUtils.copyFile(oldFile, newFile);
                boolean deleted = oldFile.delete();

                newFile.renameTo(oldFile);
                newFile.delete();

                if(deleted) {
                    throw new RuntimeException("Unexpected error");
                }
            }
        }

        return aec.getExtractedFiles();
    }

    public static void main(String[] args) throws Exception {
        // Runs decompress twice on the same archive and output folder and prints each returned
        // file with its directory flag.
        File file = new File("c:/temp/new folder/a.7z");
        File outdir = new File("c:/temp/new folder/extract");

        for(File f : FileUtils_7z.decompress(file, outdir)) {
            System.out.println(f.isDirectory() + ": " + f);
        }

        for(File f : FileUtils_7z.decompress(
                file, outdir)) {
            System.out.println(f.isDirectory() + ": " + f);
        }
    }
}
