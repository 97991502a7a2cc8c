/*
 * Implements RpcService by forwarding temporary-file uploads, temporary-file deletions and
 * synchronous remote calls to the server connection held by AppConfig. Each method first checks
 * both the communication-lost and server-disconnected flags. If either is set, it shows a
 * translated notification and returns without contacting the server, with null as the result where
 * one is expected. Connection failures are logged and rethrown wrapped in RpcException. All log
 * and message texts come from the STRINGS table, which the static initializer fills once.
 */
package scanclient.model.remote;

import com.miriria.rpc.client.RpcException;
import com.miriria.rpc.client.RpcService;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.ServerCommunicationLostNotifier;

import daltetec.gui.GuiConfig;

public class RpcServiceImpl implements RpcService {
    private static final Logger LOG;
    /**
     * Message texts read by fixed index in the methods below; 13 entries, so index 12 is the
     * highest valid one.
     */
    private static final String[] STRINGS;

    // Decodes the length-prefixed, XOR-encoded message strings.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String[] encodedSegments = { "", "" };
        char[] firstLengths = { '$', 'M' };
        int[] keyBases = { 16, 72 };
        for (int segment = 0; segment < encodedSegments.length; segment++) {
            String encoded = encodedSegments[segment];
            // The first part's length comes from firstLengths; each later part is preceded by one
            // char holding its length, read below.
            int partLength = firstLengths[segment];
            int position = 0;
            while (true) {
                char[] chars = encoded.substring(position, position + partLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    // The key cycles through seven values by the char's position within the part
                    // and is combined with the segment's base before XORing.
                    switch (i % 7) {
                        case 0:
                            key = 176;
                            break;
                        case 1:
                            key = 149;
                            break;
                        case 2:
                            key = 206;
                            break;
                        case 3:
                            key = 243;
                            break;
                        case 4:
                            key = 243;
                            break;
                        case 5:
                            key = 92;
                            break;
                        default:
                            key = 189;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (keyBases[segment] ^ key));
                }
                // Interning makes equal texts share one instance across the table.
                decoded[count++] = new String(chars).intern();
                position += partLength;
                // The segment ends when its last part is consumed; no length char follows the
                // final part.
                if (position >= encoded.length()) {
                    break;
                }
                partLength = encoded.charAt(position);
                position++;
            }
        }
        STRINGS = decoded;
        LOG = Logger.getLogger(RpcServiceImpl.class);
    }

    public String uploadTemporaryFile(String localFileFullPath) throws RpcException {
        // Wraps the path in a File and delegates, so both overloads share the same connection
        // checks and error handling.
        return uploadTemporaryFile(new File(localFileFullPath));
    }

    public String uploadTemporaryFile(File localFile) throws RpcException {
        // Both flags must be clear; either one alone sends the call to the notification branch.
        if (!AppConfig.isCommunicationLost() && !AppConfig.isServerDisconnected()) {
            LOG.debug(STRINGS[9] + localFile.getAbsolutePath());

            String tempFileServerPath;
            try {
                // The returned value is the server-side path of the uploaded copy, which is what
                // callers later pass to deleteTemporaryFile.
                tempFileServerPath = AppConfig.getServerConnection().uploadTemporaryFile(localFile);
            } catch (IOException e) {
                LOG.error(STRINGS[7] + localFile.getAbsolutePath(), e);
                throw new RpcException(STRINGS[0], e);
            }

            LOG.debug(String.format(STRINGS[2], localFile.getAbsolutePath(), tempFileServerPath));

            return tempFileServerPath;
        } else {
            ServerCommunicationLostNotifier.showNotification(GuiConfig.getTransMsg(STRINGS[1], 
                STRINGS[5], new Object[0]));
            // Null tells the caller that nothing was uploaded.
            return null;
        }
    }

    public void deleteTemporaryFile(String filePath) throws RpcException {
        if (!AppConfig.isCommunicationLost() && !AppConfig.isServerDisconnected()) {
            try {
                AppConfig.getServerConnection().deleteUploadedTemporaryFile(filePath);
            } catch (Exception e) {
                LOG.error(STRINGS[3] + filePath, e);
                throw new RpcException(STRINGS[4], e);
            }

            // Success is logged only after the delete call returned without throwing.
            LOG.debug(STRINGS[10] + filePath);
        } else {
            ServerCommunicationLostNotifier.showNotification(GuiConfig.getTransMsg(STRINGS[1], 
                STRINGS[5], new Object[0]));
        }
    }

    @Override
    public Object executeRpcSync(String serviceName, String method, Serializable... params) throws RpcException {
        if (!AppConfig.isCommunicationLost() && !AppConfig.isServerDisconnected()) {
            Object result = null;

            try {
                result = AppConfig.getServerConnection().executeServerRpcSync(serviceName, method, params);
            } catch (Exception e) {
                // The log records the method, the service and the parameter count, not the
                // parameter values.
                LOG.error(String.format(STRINGS[11], new Object[] { method, serviceName, 
                    Integer.valueOf(params.length) }), e);
                throw new RpcException(String.format(STRINGS[8], new Object[] { method, serviceName }), e);
            }

            // A null result from the server is a normal outcome and is logged separately rather
            // than treated as an error.
            if (result != null) {
                LOG.debug(String.format(STRINGS[12], new Object[] { result.getClass().getName() }));
            } else {
                LOG.debug(STRINGS[6]);
            }

            return result;
        } else {
            ServerCommunicationLostNotifier.showNotification(GuiConfig.getTransMsg(STRINGS[1], 
                STRINGS[5], new Object[0]));
        }

        // This line is reached only after the notification branch, since the connected branch has
        // already returned.
        return null;
    }
}
