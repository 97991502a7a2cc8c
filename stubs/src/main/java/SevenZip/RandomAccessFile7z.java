package SevenZip;

import java.io.File;

/**
 * Stand-in for the J7Zip archive file handle: names the .7z file to open (the mode is not used).
 */
public class RandomAccessFile7z {
    private final File file;

    public RandomAccessFile7z(String path, String mode) {
        this.file = new File(path);
    }

    public File getFile() {
        return file;
    }
}
