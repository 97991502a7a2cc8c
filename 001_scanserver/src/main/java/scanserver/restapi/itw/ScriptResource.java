/*
 * Stores and serves script payloads in the SQL key-value storage, each under a key made of a fixed
 * prefix plus a client-supplied hash. scriptify writes a payload with an expiry seven days ahead,
 * but only when no key for that hash exists yet; the check and the write run together under a lock
 * keyed by the hash. checkCache reports whether such a key exists, and loadScript returns the
 * first stored entry as a read-only DataSource. All message and key strings come from static
 * tables filled when the classes are initialized.
 */
package scanserver.restapi.itw;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.activation.DataSource;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanserver.ItwRestCallContext;
import scanserver.model.ScanServerException;
import scanserver.storage.ObjectStorage;
import scanserver.storage.StorageException;
import scanserver.storage.StorageFactory;
import scanserver.storage.StorageVO;
import scanserver.util.Locks;

@Path("script")
public class ScriptResource extends WebClientResource{

    /**
     * Declared first because static initializers run in textual order and STORAGE_PREFIX reads
     * STRINGS[0] on the next line.
     */
    private static final String[] STRINGS = decodeStrings();

    private static final String STORAGE_PREFIX = STRINGS[0];
    /**
     * Days added to the current time to form the expiry timestamp that scriptify passes to
     * storage.
     */
    private static final int KEEP_ALIVE_DAYS = 7;

    private static Logger logger = LogManager.getLogger(ScriptResource.class);

    @Path("exists/{hash}")
    @GET
    public void checkCache(ItwRestCallContext context) throws ScanServerException
    {
        String hash = WebApi.Params.hash.readNotNull(context);

        logger.debug(STRINGS[1], hash);

        try
        {
            // prefixedKeys matches every key that starts with prefix plus hash, so the result is
            // true when at least one such key exists.
            context.setReturnObject(StorageFactory.getStorage(StorageFactory.StorageType.SQL_KEY_VALUE).prefixedKeys(addEntryNamePrefix(hash)).size() > 0);
        } catch (StorageException e)
        {
            // Storage failures reach the caller only as ScanServerException.
            throw new ScanServerException(e);
        }
    }

    @Path("load/{hash}")
    @GET
    public void loadScript(ItwRestCallContext context) throws scanserver.model.ScanServerException {

        String scriptHash = WebApi.Params.hash.readNotNull(context);

        try
        {
            // read may return several entries; only the first one is served below.
            List<StorageVO> entries = StorageFactory.getStorage(StorageFactory.StorageType.SQL_KEY_VALUE).read(addEntryNamePrefix(scriptHash));

            // An empty list means nothing is stored for this hash, which is reported as an error
            // rather than an empty reply.
            if (entries.size() > 0)
                context.setReturnObject(new DataSource()
                {
                    @Override
                    public InputStream getInputStream() throws IOException
                    {
                        // Each call builds a fresh stream from the stored string, using the
                        // charset named in DataSourceStrings, so the source can be read more than
                        // once.
                        return new BufferedInputStream(new ByteArrayInputStream(entries.get(0).value.getBytes(Charset.forName(DataSourceStrings.VALUES[1]))));
                    }

                    @Override
                    public OutputStream getOutputStream() throws IOException
                    {
                        // The source is read-only and offers no output stream.
                        return null;
                    }

                    @Override
                    public String getContentType()
                    {
                        return DataSourceStrings.VALUES[0];
                    }

                    @Override
                    public String getName()
                    {
                        // The requested hash doubles as the data source name.
                        return scriptHash;
                    }
                });
            else
                throw new scanserver.model.ScanServerException(STRINGS[2]);
        } catch (StorageException e)
        {
            throw new scanserver.model.ScanServerException(e);
        }
    }

    @Path("scriptify")
    @POST
    public void scriptify(ItwRestCallContext context) throws scanserver.model.ScanServerException {

        String hash = WebApi.Params.hash.readNotNull(context);
        String payload = context.readPayloadAsString();

        try
        {
            // Computed before taking the lock: 7 days is 7 × 86,400,000 = 604,800,000 ms after
            // now.
            Timestamp timestamp = new Timestamp(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(KEEP_ALIVE_DAYS));

            // Locking on the hash makes the existence check and the store one step with respect to
            // other scriptify calls for the same hash.
            Locks.doAtomicallyExc(new Locks.LockKey(hash), () -> {
                ObjectStorage storage = StorageFactory.getStorage(StorageFactory.StorageType.SQL_KEY_VALUE);

                // The first payload for a hash wins; a later post with the same hash returns
                // without error and without overwriting.
                if (storage.prefixedKeys(addEntryNamePrefix(hash)).size() > 0)
                    return;

                storage.store(addEntryNamePrefix(hash), payload, "", Optional.of(timestamp));
            });
        } catch (StorageException e)
        {
            throw new scanserver.model.ScanServerException(e);
        }
    }

    private String addEntryNamePrefix(String hash)
    {
        // checkCache, loadScript and scriptify all build their keys here, so they always agree on
        // the key format.
        return STRINGS[3] + hash;
    }

    private static String[] decodeStrings()
    {
        int[] mask = {71, 14, 68, 20, 93, 70, 11};
        String[] strings = new String[4];
        // The first call fills slots from index 0 and returns the next free index; the second call
        // continues from there, so together they fill the array.
        int count = decodeInto(strings, 0, "", (char) 7, 15, mask);
        decodeInto(strings, count, "", (char) 37, 70, mask);
        return strings;
    }

    /**
     * Decodes the chunks of {@code encoded} into {@code target} starting at {@code index}.
     * Every chunk after the first is preceded by a char holding its length.
     *
     * @return the index after the last decoded string
     */
    private static int decodeInto(String[] target, int index, String encoded, char firstLength, int key, int[] mask)
    {
        // position walks through the encoded text; length is the size of the chunk being decoded.
        int position = 0;
        int length = firstLength;
        while (true)
        {
            char[] chars = encoded.substring(position, position + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % mask.length]));
            // Interning lets equal decoded strings share one instance.
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= encoded.length())
                return index;
            // The length char is read and then skipped, so the next substring starts at that
            // chunk's first char.
            length = encoded.charAt(position++);
        }
    }

    // Strings of the script data source, decoded on first use
    private static final class DataSourceStrings
    {
        /**
         * A holder class runs its static block only when VALUES is first used, in loadScript;
         * index 0 gives the content type and index 1 the charset name.
         */
        static final String[] VALUES = new String[2];

        static
        {
            decodeInto(VALUES, 0, "", (char) 22, 43, new int[] {70, 105, 105, 124, 116, 89, 92});
        }
    }
}
