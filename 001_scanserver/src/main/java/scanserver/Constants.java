package scanserver;

import scanclient.util.FileUtils;

/** Endings of the files that lie beside the files of a batch or a data transaction and are none of them. */
final class Constants {

    /** The MD5 hash of a file, beside it. */
    static final String MD5 = FileUtils.MD5_SUFFIX;

    /** A file still being written ({@link scanclient.util.AtomicFileOutputStream} moves it onto its name when done). */
    static final String TMP_SUFFIX = ".tmp";

    private Constants() {
    }
}
