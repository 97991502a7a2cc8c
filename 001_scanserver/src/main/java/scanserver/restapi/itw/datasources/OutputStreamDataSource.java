/*
 * Turns a serializer callback into a DataSource. On the first getInputStream call the Consumer
 * writes into an in-memory buffer, optionally through a gzip stream, and the captured bytes are
 * then served from a cached ByteArrayInputStream. Later calls return that same stream object.
 * Writing through this source is not supported.
 */
package scanserver.restapi.itw.datasources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

import javax.activation.DataSource;

public class OutputStreamDataSource implements DataSource {
    final private Consumer<OutputStream> serialize;
    final private boolean gzipCompressed;
    
    protected InputStream is = null;
 
    private static final String[] lookupStrings = {
        "".intern(),
        "".intern(),
        "".intern()
    };

    public OutputStreamDataSource(final Consumer<OutputStream> osSerializer, boolean isGzipCompressed) {
       serialize = osSerializer;
       gzipCompressed = isGzipCompressed;
    }


    @Override
    public InputStream getInputStream() throws IOException {
        
            if (is == null ) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                if ( gzipCompressed ) {
                    // 4096 is the gzip output buffer size in bytes; the compressed data only
                    // reaches os once finish is called.
                    GZIPOutputStream gos = new GZIPOutputStream(os, 4096);
                    // Consumer cannot throw checked exceptions, so a failing serializer throws
                    // unchecked; in that case is stays null and the next call runs the callback
                    // again.
                    serialize.accept(gos);
                    // Flushes the remaining compressed data and the gzip trailer into os before
                    // the bytes are copied out.
                    gos.finish();
                }
                else serialize.accept(os);
                is = new ByteArrayInputStream(os.toByteArray());
            }
            return is;
    }

    @Override
    public OutputStream getOutputStream() throws IOException   {
        throw new UnsupportedOperationException(lookupStrings[1]);
    }

    @Override
    public String getContentType() {
        return lookupStrings[2];
    }

    @Override
    public String getName() {
        return lookupStrings[0];
    }
}
