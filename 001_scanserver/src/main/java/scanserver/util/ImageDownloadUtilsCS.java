/*
 * Builds Consumer<File> callbacks that download a batch image from the core service into a local
 * file. The two context-based overloads read the batch id and file name from the request and the
 * token from the scan client session, then hand off to the (batchId, token, fileName) overload.
 * That overload calls downloadBatchImageFromITServer, which builds the URL, and
 * downloadFileFromITServer does the HTTP GET-style transfer. The first byte of the response
 * decides whether the data goes to the main file or the snapshot file.
 */
package scanserver.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileUtils;

import daltetec.util.Errors;
import daltetec.util.ImagesServletNames;
import daltetec.util.SafeMethods;

import scanserver.AppScope;
import scanserver.HttpException;
import scanserver.ItwRestCallContext;
import scanserver.restapi.itw.WebApi;

public class ImageDownloadUtilsCS {
    private static final Logger logger = LogManager.getLogger(ImageDownloadUtilsCS.class);
    private static final String[] strings;

    protected static String getCoreServiceUrl() {
        return AppScope.getCoreServiceUrl();
    }

    public static Consumer<File> getImageFetcher(final ItwRestCallContext context, final Supplier<String> fileNameSupplier) {
        // The lambda body can throw checked IOException and HttpException, so it is passed through
        // Errors.rethrow().wrap to become a Consumer.
        return Errors.rethrow().wrap(file -> {
            long batchId = WebApi.Params.batchId.readLong(context, 0L);
            String fileName = fileNameSupplier.get();
            // A missing batch id reads as the default 0L, and the callback then returns without
            // touching the file.
            if (batchId == 0 || fileName == null) return;
            String token = context.getScanClientApi().getSessionId();
            // Without a session id there is no token for the request header, so nothing is
            // downloaded.
            if (token == null || fileName == null) return;

            getImageFetcher(batchId, token, fileName).accept(file);
        });
    }

    public static Consumer<File> getImageFetcher(final ItwRestCallContext context) {
        return file -> {
            // The supplier defers reading the file name parameter until the consumer is actually
            // invoked.
            getImageFetcher(context, ()->WebApi.Params.fileName.read(context)).accept(file);
        };
    }

    public static Consumer<File> getImageFetcher(long batchId, String token, String fileName) {
        return Errors.rethrow().wrap(file -> {
            if (batchId == 0 || fileName == null) return;

            // Passes null for the container id and for the snapshot file, so only the main file is
            // a target here.
            downloadBatchImageFromITServer(batchId, token, fileName, null, file, null);
        });
    }

    /**
     * Скачивание содержимого указанного файла пакета из ITW
     */
    public static boolean downloadBatchImageFromITServer(long batchId, String token, String fileName, String warpedContainerId,
            File file, File snapShotFile) throws IOException, HttpException {

        // The download address is the core service base URL followed by the URI from
        // ImagesServletNames for this batch, file and container.
        String downloadUrl = getCoreServiceUrl() + ImagesServletNames.getImageDownloadUri(batchId, fileName, warpedContainerId);
        logger.debug(strings[8], fileName, warpedContainerId);
        return ImageDownloadUtilsCS.downloadFileFromITServer(downloadUrl, token, file, snapShotFile);
    }
    
    
    /**
     * Скачивание файла из ITW
     */
    private static boolean downloadFileFromITServer(String downloadUrl, String token, File file, File snapShotFile)
            throws IOException, HttpException {
        logger.debug(strings[1], downloadUrl);
        HttpURLConnection httpConnection = (HttpURLConnection) (new URL(downloadUrl).openConnection());
        httpConnection.setRequestMethod(strings[5]);
        // 60 * 1000 = 60,000 ms connect timeout; no read timeout is set.
        httpConnection.setConnectTimeout(60*1000);
        // The header value is a fixed prefix followed directly by the session token.
        httpConnection.setRequestProperty(strings[6], strings[9]+token);
        httpConnection.connect();
        int code = httpConnection.getResponseCode();
        String message = httpConnection.getResponseMessage();
        // Any code other than 200, including other 2xx codes, is turned into an HttpException
        // carrying that code.
        if (code != HttpURLConnection.HTTP_OK) {
            logger.debug(strings[3], code, message != null ? message : ""); //$NON-NLS-1$
            throw new HttpException(strings[4] + code + " " + message, code); //$NON-NLS-1$
        }

        InputStream in = new BufferedInputStream(httpConnection.getInputStream());
        BufferedOutputStream out = null;
        try {
            // the first byte of the response selects the target file
            int isSnapShot = in.read();
            // A first byte of 1 selects snapShotFile; any other value, including -1 for an empty
            // body, selects file.
            File targetFile = isSnapShot == 1 ? snapShotFile : file;
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            // Copies only the bytes after the flag byte, so the flag itself is never written to
            // the target.
            FileUtils.copyStream(in, out);

            logger.debug(strings[7],
                    isSnapShot == 1 ? strings[2] : strings[0], targetFile.getAbsolutePath());

            // Returns true when the data went to the main file and false when it went to the
            // snapshot file.
            return isSnapShot != 1;
        } finally {
            // Closes the output before the input and then disconnects, each through SafeMethods,
            // so one failure does not skip the rest.
            SafeMethods.close(out);
            SafeMethods.close(in);
            SafeMethods.invoke(httpConnection::disconnect);
        }
    }

    static {
        // decodes the string table: two packed blocks of length-prefixed chunks, each with its own key
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\t';
        int offset = -1;
        int key = 113;
        boolean lastPart = false;
        while (true) {
            offset++;
            // The first chunk starts at offset 0 with the initial length; each later chunk's
            // length is the char right after the previous chunk.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 100;
                        break;
                    case 4:
                        mask = 55;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 111;
                        break;
                }
                // Each char is XORed with key ^ mask, where the mask repeats every seven
                // positions.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // After the first block ends, the loop switches to the second block with its own
            // length and key, and stops when that block ends too.
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '9';
            offset = -1;
            key = 52;
            lastPart = true;
        }
        strings = decoded;
    }

}
