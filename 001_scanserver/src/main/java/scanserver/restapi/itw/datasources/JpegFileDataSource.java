/*
 * Exposes a file on disk as a javax.activation DataSource with a fixed content type taken from a
 * shared constant and the file's own name as its name. Each getInputStream call opens a fresh
 * buffered stream over the file.
 */
package scanserver.restapi.itw.datasources;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class JpegFileDataSource implements DataSource {
    final File file;
    
    private static final String contentType = "".intern();
    
    public JpegFileDataSource(final File f)  throws IOException   {
        file = f;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        try {
            // A new stream is opened on every call, so each reader starts at the first byte and
            // must close its own stream; a missing file surfaces here as an IOException, not in
            // the constructor.
            return new BufferedInputStream(new FileInputStream(file));
        } catch ( IOException e) {
            throw wrapException(e);
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return null;
    }

    @Override
    public String getContentType() {
            return contentType;
    }

    @Override
    public String getName() {
        return file.getName();
    }
  
    private static IOException wrapException(IOException e) {
        return e;
    }
}
