/*
 * Each getInputStream call opens a new buffered stream on the file, so the data can be read many
 * times and the caller must close every stream it gets; writing always fails with an IOException.
 */
package scanserver.clientapi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/** A file that a REST call returns as it is, to be saved by the caller. */
public class FileAttachmentDataSource implements DataSource {
    private final File file;

    public FileAttachmentDataSource(File file) {
        this.file = file;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new BufferedInputStream(new FileInputStream(file));
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new IOException("Read-only data source: " + file.getName());
    }

    @Override
    public String getContentType() {
        // The type is generic binary whatever the file holds, and the name is the file's last path
        // component.
        return "application/octet-stream";
    }

    @Override
    public String getName() {
        return file.getName();
    }
}
