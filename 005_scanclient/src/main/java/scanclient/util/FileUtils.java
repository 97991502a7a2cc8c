package scanclient.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import daltetec.util.MSOfficeUtils;
import daltetec.util.PdfUtils;

/**
 * File helpers: names, copies, reading and writing, temporary folders, locks and MD5 hashes.
 */
public class FileUtils {
    private static final Logger logger = Logger.getLogger(FileUtils.class);

    /** The prefix of the temporary folders made here. */
    public static final String TEMP_DIR_PREFIX = "sc";
    /** The file beside a file that holds its MD5 hash. */
    public static final String MD5_SUFFIX = ".md5";

    /**
     * A move begun by startMoveFileTrx: the file is copied to the target, the source stays.
     */
    public static class MoveFileTrxHandle {
        public final File source;
        public final File target;

        public MoveFileTrxHandle(File source, File target) {
            this.source = source;
            this.target = target;
        }
    }

    // ------------------------------------------------------------------ names

    /** The extension without the dot, lower case; "" without one. */
    public static String extractFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** The name without folder and extension. */
    public static String extractFileBaseName(String fileName) {
        return removeFileExtension(new File(fileName).getName());
    }

    public static String removeFileExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return dot > sep ? fileName.substring(0, dot) : fileName;
    }

    private static final Pattern NUMBERED = Pattern.compile("^(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?$");

    /** "a.txt" gives "a(1).txt", "a(1).txt" gives "a(2).txt". */
    public static String appendNumberToFileName(String fileName) {
        Matcher m = NUMBERED.matcher(fileName);
        m.matches();
        int n = m.group(2) == null ? 1 : Integer.parseInt(m.group(2)) + 1;
        return m.group(1) + "(" + n + ")" + (m.group(3) == null ? "" : m.group(3));
    }

    /** The file, or the first numbered variant of its name that does not exist. */
    public static File uniqueFilename(File file) {
        File f = file;
        while (f.exists()) {
            f = new File(file.getParentFile(), appendNumberToFileName(f.getName()));
        }
        return f;
    }

    public static boolean isSubDirectory(File parent, File child) {
        try {
            File p = parent.getCanonicalFile();
            for (File c = child.getCanonicalFile(); c != null; c = c.getParentFile()) {
                if (c.equals(p)) {
                    return true;
                }
            }
        } catch (IOException e) {
            logger.debug("Cannot compare " + parent + " and " + child, e);
        }
        return false;
    }

    /** True for a file below the temporary folder. */
    public static boolean isBelowTmpDir(File file) {
        return isSubDirectory(new File(System.getProperty("java.io.tmpdir")), file) && !file.equals(new File(System.getProperty("java.io.tmpdir")));
    }

    /** The files of the folder and of all folders below it (accepted by the filter, if any). */
    public static File[] listFilesInAllSubdirs(File dir, FileFilter filter) {
        List<File> result = new ArrayList<File>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    for (File s : listFilesInAllSubdirs(f, filter)) {
                        result.add(s);
                    }
                } else if (filter == null || filter.accept(f)) {
                    result.add(f);
                }
            }
        }
        return result.toArray(new File[0]);
    }

    // ------------------------------------------------------------------ copies

    /** Copies the stream to the other and closes both. */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        try (in; out) {
            byte[] buf = new byte[65536];
            long total = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                total += n;
            }
            return total;
        }
    }

    /** Writes the stream to the file (and closes the stream). */
    public static void toFile(InputStream in, File file) throws IOException {
        try (InputStream i = in; OutputStream out = new FileOutputStream(file)) {
            copyStream(i, out);
        }
    }

    public static void copyInputStreamToFile(InputStream in, File file) throws IOException {
        toFile(in, file);
    }

    public static void copyURLToFile(URL url, File file) throws IOException {
        toFile(url.openStream(), file);
    }

    public static void copyFile(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Copies the folder and all in it to the target folder; a file is copied to the target file. */
    public static void copyDirectory(File from, File to) throws IOException {
        if (from.isFile()) {
            copyFile(from, to);
            return;
        }
        to.mkdirs();
        File[] files = from.listFiles();
        if (files != null) {
            for (File f : files) {
                File t = new File(to, f.getName());
                if (f.isDirectory()) {
                    copyDirectory(f, t);
                } else {
                    copyFile(f, t);
                }
            }
        }
    }

    /** Copies the file to the target; the handle names both. */
    public static MoveFileTrxHandle startMoveFileTrx(File source, File target) throws IOException {
        target.getParentFile().mkdirs();
        copyFile(source, target);
        return new MoveFileTrxHandle(source, target);
    }

    // ------------------------------------------------------------------ reading and writing

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copyStream(in, bos);
        return bos.toByteArray();
    }

    /** The lines of the file (UTF-8). */
    public static List<String> readFile(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    private static Charset charset(String name) {
        return name == null ? StandardCharsets.UTF_8 : Charset.forName(name);
    }

    public static String readFromFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static String readFromFile(String fileName) throws IOException {
        return readFromFile(new File(fileName));
    }

    /** The text of the file in the charset (null: UTF-8). */
    public static String readFromFile(String fileName, String charsetName) throws IOException {
        return new String(Files.readAllBytes(new File(fileName).toPath()), charset(charsetName));
    }

    /** The text of the stream in the charset (null: UTF-8); the stream is closed. */
    public static String readFromFile(InputStream in, String charsetName) throws IOException {
        try (InputStream i = in) {
            return new String(readBytes(i), charset(charsetName));
        }
    }

    public static void writeToFile(File file, String text) throws IOException {
        writeToFile(file, text, "UTF-8");
    }

    public static void writeToFile(File file, String text, String charsetName) throws IOException {
        writeToFile(file, text.getBytes(charset(charsetName)));
    }

    public static void writeToFile(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public static void writeToFileFast(File file, byte[] data) throws IOException {
        Files.write(file.toPath(), data);
    }

    /** Writes the lines (UTF-8), each ended by the line separator. */
    public static void writeFile(File file, List<String> lines) throws IOException {
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }

    /** Appends the lines joined by the line separator; the last is not ended by one. */
    public static void appendToFile(File file, List<String> lines, String charsetName) throws IOException {
        Files.write(file.toPath(), String.join(System.lineSeparator(), lines).getBytes(charset(charsetName)),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    // ------------------------------------------------------------------ folders

    public static File createTempDir() throws IOException {
        return createTempDir(TEMP_DIR_PREFIX);
    }

    public static File createTempDir(String prefix) throws IOException {
        return Files.createTempDirectory(prefix).toFile();
    }

    /** Deletes the folder and all in it; true when it is gone. */
    public static boolean deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f);
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }

    public static boolean deleteTempDir(File dir) {
        return dir != null && isBelowTmpDir(dir) && deleteDir(dir);
    }

    /** Deletes the temporary folders whose names start with the prefix. */
    public static void deleteTempDirs(String prefix) {
        File[] dirs = new File(System.getProperty("java.io.tmpdir")).listFiles(f -> f.isDirectory() && f.getName().startsWith(prefix));
        if (dirs != null) {
            for (File d : dirs) {
                deleteDir(d);
            }
        }
    }

    // ------------------------------------------------------------------ locks

    /**
     * Waits for an exclusive lock on the file (made if missing); unlockFile releases it.
     */
    public static Pair<FileLock, RandomAccessFile> lockFile(File file) throws IOException, InterruptedException {
        while (true) {
            Pair<FileLock, RandomAccessFile> lock = tryLockFile(file);
            if (lock != null) {
                return lock;
            }
            Thread.sleep(100);
        }
    }

    /** The exclusive lock on the file, or null when another holds it. */
    public static Pair<FileLock, RandomAccessFile> tryLockFile(File file) {
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                FileLock lock = raf.getChannel().tryLock();
                if (lock != null) {
                    return new Pair<FileLock, RandomAccessFile>(lock, raf);
                }
            } catch (OverlappingFileLockException e) {
                // held in this process
            }
            raf.close();
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void unlockFile(Pair<FileLock, RandomAccessFile> lock) {
        try {
            try {
                lock.getA().release();
            } finally {
                lock.getB().close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ------------------------------------------------------------------ hashes and encryption

    /**
     * The MD5 hash (hex) of the file, read from the file beside it (name + MD5_SUFFIX) when there
     * is one, else computed and written there.
     */
    public static String calculateOrReadMd5FileHash(File file) throws IOException {
        File hashFile = new File(file.getPath() + MD5_SUFFIX);
        if (hashFile.exists()) {
            return readFromFile(hashFile).trim();
        }
        String hash;
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            hash = sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try {
            writeToFile(hashFile, hash);
        } catch (IOException e) {
            logger.debug("Cannot store the hash of " + file, e);
        }
        return hash;
    }

    /** True for a PDF or an Office file that is encrypted. */
    public static boolean isEncryptedFile(File file) throws IOException {
        FileType type = FileType.detect(file);
        if (type == FileType.PDF) {
            return PdfUtils.isEncryptedPdf(file, null);
        }
        return type != FileType.EML && FileType.isSupportedMSODocument(type) && MSOfficeUtils.isEncryptedFile(file, file.getName());
    }

    /**
     * Writes the decrypted content of the PDF or Office file to the target.
     */
    public static void decryptFile(File source, FileType type, String sourceFileName, File target, byte[] key)
            throws IOException, WrongPasswordException, UnsupportedEncryptionException {
        if (type == FileType.PDF) {
            PdfUtils.decryptPdf(source, target, key);
        } else {
            MSOfficeUtils.decryptMSOfficeFile(source, sourceFileName, target, key, type);
        }
    }
}
