/*
 * Builds lookup lists of file extensions at class load. The image list comes from ImageIO's reader
 * suffixes, and the document list is "pdf" plus the Office entries. The combined list copies both.
 * Static initializers run in textual order, so each list is filled before a later one copies it.
 */
package scanclient.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class FileExtension {
    public static final List<String> SUPPORTED_IMAGE_EXTENSIONS = Collections.synchronizedList(new ArrayList<String>());
    static {
        for(String suffix : ImageIO.getReaderFileSuffixes()) {
            // Suffixes that are blank after trimming are skipped, but the others are stored
            // untrimmed.
            if(suffix.trim().length() > 0) {
                SUPPORTED_IMAGE_EXTENSIONS.add(suffix);
            }
        }
    }

    public static final List<String> SUPPORTED_MSOFFICE_EXTENSIONS = Collections.synchronizedList(
            Arrays.asList("", "", "", "", "", "", "", "", ""));

    public static final List<String> SUPPORTED_DOCUMENT_EXTENSIONS = Collections.synchronizedList(new ArrayList<String>());
    static {
        SUPPORTED_DOCUMENT_EXTENSIONS.add("pdf");
        SUPPORTED_DOCUMENT_EXTENSIONS.addAll(SUPPORTED_MSOFFICE_EXTENSIONS);
    }

    public static final List<String> SUPPORTED_FILE_EXTENSIONS =
            Collections.synchronizedList(new ArrayList<String>());
    static {
        // Takes a copy at class load, so later changes to the image or document lists do not show
        // up here.
        SUPPORTED_FILE_EXTENSIONS.addAll(SUPPORTED_IMAGE_EXTENSIONS);
        SUPPORTED_FILE_EXTENSIONS.addAll(SUPPORTED_DOCUMENT_EXTENSIONS);
    }
}
