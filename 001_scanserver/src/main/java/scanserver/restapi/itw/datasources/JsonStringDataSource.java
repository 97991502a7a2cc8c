/*
 * Wraps a JSON string as a DataSource whose bytes are produced on the first getInputStream call.
 * They are either gzip-compressed into memory or encoded on the fly from the string, using charset
 * names from the lookup table. The resulting stream is cached in the is field, so later calls
 * return that same instance. Writing through this source is not supported.
 */
package scanserver.restapi.itw.datasources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.zip.GZIPOutputStream;

import javax.activation.DataSource;

import org.apache.commons.io.input.ReaderInputStream;

public class JsonStringDataSource implements DataSource {
   protected final String json;
   protected InputStream is = null;
   protected final boolean gzipCompressed;
   
    private static final String[] lookupStrings = {
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern(),
    };

   public JsonStringDataSource(final String jsonData, final boolean compress) {
       json = jsonData;
       gzipCompressed = compress;
   }


    @Override
    public InputStream getInputStream() throws IOException {
        try {
            
            // The else below pairs with the gzip test, so both branches run only while no stream
            // has been cached yet.
            if (is == null )
            if ( gzipCompressed ) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // The whole compressed payload is built in memory before any of it can be read.
                GZIPOutputStream gzip = new GZIPOutputStream(buffer);
                gzip.write(json.getBytes(lookupStrings[2]));
                // finish writes the gzip trailer into the buffer without closing it, so
                // toByteArray below sees a complete gzip stream.
                gzip.finish();

                is = new ByteArrayInputStream(buffer.toByteArray());
            } else is = new ReaderInputStream(new StringReader(json), lookupStrings[3]);
            return is;
        } catch (IOException e) {
            throw wrapException(e);
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException   {
        throw new UnsupportedOperationException(lookupStrings[4]);
    }

    @Override
    public String getContentType() {
        return lookupStrings[1];
    }

    @Override
    public String getName() {
        return lookupStrings[0];
    }

    private static IOException wrapException(IOException e) {
        return e;
    }

}
