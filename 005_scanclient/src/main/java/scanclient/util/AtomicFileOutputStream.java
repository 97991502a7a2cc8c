/*
 * Sends all bytes to a temporary file created next to the target, and close renames that file onto
 * the target. The public constructor creates the temporary file before the private one opens the
 * superclass's stream on it.
 */
package scanclient.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Writes to a temporary file beside the target and moves it onto the target when closed, so
 * readers never see a half-written file.
 */
public class AtomicFileOutputStream extends FilterOutputStream {
    private final File target;
    private final File temp;
    private boolean closed;

    public AtomicFileOutputStream(File target) throws IOException {
        // Creating the temporary file in the target's directory matters, because an atomic move
        // across file systems fails with AtomicMoveNotSupportedException.
        this(target, File.createTempFile(target.getName(), ".tmp", target.getAbsoluteFile().getParentFile()));
    }

    private AtomicFileOutputStream(File target, File temp) throws IOException {
        super(new FileOutputStream(temp));
        this.target = target;
        this.temp = temp;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Passes the whole slice through at once, instead of FilterOutputStream's one byte at a
        // time.
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // Set before closing, so a second close returns at once even if the move failed.
        closed = true;
        super.close();
        Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
