/*
 * Supplies image files from one local base directory. An absolute path whose parent is not that
 * directory is copied into it under a new UUID name. A relative path is resolved against the
 * directory without copying. The result comes back in an already completed Future, so get() does
 * not block. The Future holds the file, or null when the file does not exist or the copy failed.
 */
package scanclient.gui.designer;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import scanclient.model.UuidUtil;
import scanclient.util.FileUtils;

public class LocalFileSystemFileProvider implements IFileProvider {
    Logger logger = LogManager.getLogger(LocalFileSystemFileProvider.class);
    File baseDir;
    private static final String[] strings;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0013';
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 173;
                        break;
                    case 2:
                        mask = 38;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (140 ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    public LocalFileSystemFileProvider(File baseDir) {
        this.baseDir = baseDir;
        // A null base directory stops construction here; every resolved path and every copy target
        // is built from it.
        if (baseDir == null) {
            throw new NullPointerException(strings[1]);
        }
    }

    @Override
    public Future<File> prepare(Component reference, String imagePath) {
        File tmpFile = new File(imagePath);
        if (tmpFile.isAbsolute()) {
            try {
                // Only the immediate parent is compared, and File.equals compares path forms
                // rather than canonical paths. A file in a subfolder of the base directory, or a
                // parent path spelled another way, is therefore still copied.
                if (!tmpFile.getParentFile().equals(this.baseDir)) {
                    // The copy's name is the UUID with the source extension from
                    // FileUtils.extractFileExtension appended directly. Repeated calls for the
                    // same source each produce a new copy.
                    File copy = new File(this.baseDir, UuidUtil.generateUuid() + "" + FileUtils.extractFileExtension(tmpFile.getName()));
                    FileUtils.copyFile(tmpFile, copy);
                    tmpFile = copy;
                }
            } catch (IOException e) {
                // After a failed copy the file is set to null, so the check below yields null
                // instead of falling back to the source.
                tmpFile = null;
                this.logger.error(strings[0], e);
            }
        } else {
            // Relative paths are neither copied nor checked against the directory, for example
            // "img/1.png" becomes baseDir/img/1.png.
            tmpFile = new File(this.baseDir, imagePath);
        }
        File result = null;
        // A missing file gives a null value in the Future rather than an exception.
        if (tmpFile != null && tmpFile.exists()) {
            result = tmpFile;
        }
        return CompletableFuture.completedFuture(result);
    }
}
