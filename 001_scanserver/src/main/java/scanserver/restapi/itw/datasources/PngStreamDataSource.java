/*
 * Serves an in-memory PNG byte array as a named DataSource whose content type comes from a shared
 * constant. The ByteArrayInputStream over the array is created on the first getInputStream call
 * and cached, so repeated calls return the same instance.
 */
package scanserver.restapi.itw.datasources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class PngStreamDataSource implements DataSource {
    final String name;
     final byte[] pngData;
    InputStream is = null;
    
    private static final String contentType = "".intern();
    
    public PngStreamDataSource(final String fileName, byte[] pngBytes)  throws IOException   {
        name = fileName;
        pngData = pngBytes;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if ( is == null ) is = new ByteArrayInputStream(pngData);
        return is;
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
        return name;
    }
}
