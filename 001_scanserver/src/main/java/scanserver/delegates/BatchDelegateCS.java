package scanserver.delegates;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.Batch;
import scanclient.model.WNode;

import scanserver.ExceptionBuilder;
import scanserver.ItwRestCallContext;
import scanserver.ScanAppErrorCode;
import scanserver.itw.model.WSession;
import scanserver.managers.NodeStateManager;
import scanserver.model.ScanServerException;
import scanserver.restapi.itw.WebApi;
import scanserver.util.Locks;

public class BatchDelegateCS extends BatchDelegate {

    private static final Logger logger = LogManager.getLogger(BatchDelegateCS.class);

    private static final String[] Strings;

    // Decodes the obfuscated string table, stored in two packed parts with different keys
    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '7';
        int pos = -1;
        int key = 43;
        boolean secondPart = false;
        while (true) {
            pos++;
            decoded[count++] = decodeString(key, packed.substring(pos, pos + partLength).toCharArray());
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            partLength = ' ';
            pos = -1;
            key = 93;
        }
        Strings = decoded;
    }

    /** Delete batch from session.
     * Fails with {@link ScanAppErrorCode#ASYNC_STATE_ERROR} while the batch is being uploaded;
     * otherwise the default deletion is done while holding the batch's lock.
     * @return result of the default deletion
     * @throws ScanServerException if the batch is being uploaded or the deletion failed
     */
    @Override
    public boolean deleteBatchFromSession(ItwRestCallContext callContext) throws ScanServerException  {
        String batchUuid = WebApi.Params.uuid.readNotNull(callContext);
        final long batchId = WebApi.Params.batchId.readLongNotNull(callContext);
        return Locks.doAtomicallyExc(
                new Locks.LockKeyBuilder().combineBatchUuid(batchUuid).buildKey(),
                () -> {
                    boolean runningProcess = NodeStateManager.getInstance().isUploading(batchId);
                    if(runningProcess) {
                        throw new ExceptionBuilder()
                                .message(Strings[0])
                                .errorCode(ScanAppErrorCode.ASYNC_STATE_ERROR)
                                .buildChecked();
                    }
                    return super.deleteBatchFromSession(callContext);
                }
        );
    }

    /** Uploads the batch while holding the batch's lock, so the same batch
     * is not uploaded concurrently.
     * @throws ScanServerException if the batch directory is missing or the upload failed
     */
    public void uploadBatch(Batch batch, boolean collectionDownload, File batchUploadDir, String collectionId, String projectId) throws ScanServerException {
        String batchUuid = batch.getUuid();
        Locks.doAtomicallyExc(
                new Locks.LockKeyBuilder().combineBatchUuid(batchUuid).buildKey(),
                lock -> {
                    WNode workNode = batch.getWorkNode();
                    logger.debug(String.format(Strings[2],
                            workNode.getId(),
                            workNode.getUuid(),
                            batch.getId(),
                            batchUuid,
                            batch.getProcess() != null ? batch.getProcess().getId() : -1L,
                            collectionDownload));
                    final File batchDir = BatchDelegate.get().getBatchDir(batchUploadDir, batchUuid);
                    if(!batchDir.exists()) {
                        logger.debug(Strings[3], batchDir.getAbsolutePath());
                        boolean runningProcess = NodeStateManager.getInstance().isUploading(batch.getWorkNode().getId());
                        /* an upload is already running for the node, so there is nothing left to do */
                        if(runningProcess) {
                            logger.debug(Strings[5]);
                            return;
                        }
                        throw new ExceptionBuilder()
                                .message(Strings[1])
                                .errorCode(ScanAppErrorCode.ASYNC_STATE_ERROR)
                                .buildChecked();
                    }
                    try {
                        NodeStateManager.getInstance().uploadBatch(batch, collectionDownload, batchDir, collectionId, projectId);
                    } catch (IOException e) {
                        logger.error(Strings[6], e);
                        throw new ExceptionBuilder().message(Strings[4]).cause(e).buildChecked();
                    }
                }
        );
    }

    /** Besides an active batch directory, also reports a batch that is currently being uploaded.
     * @param batchUuid The uuid of given batch
     * @param batchId The ID of given batch
     */
    @Override
    public BatchState getNodeState(WSession wSession, String batchUuid, String workNodeUuid, long batchId) {
        if(get().getActiveBatchDir(wSession, batchUuid).isPresent()) {
            return BatchState.AVAILABLE;
        }

        /* is the batch currently uploading? */
        if(NodeStateManager.getInstance().isUploading(batchId)) {
            return BatchState.UPLOADING;
        }

        return BatchState.UNAVAILABLE;
    }

    private static String decodeString(int key, char[] chars) {
        int index = 0;
        while (chars.length > index) {
            int slot = index % 7;
            int mask = slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 21 : 121 : 121 : 15 : 12 : 11 : 97;
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        }
        return new String(chars).intern();
    }
}
