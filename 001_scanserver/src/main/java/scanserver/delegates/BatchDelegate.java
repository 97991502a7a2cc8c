package scanserver.delegates;

import java.io.File;
import java.util.Optional;

import scanserver.AppScope;
import scanserver.ExceptionBuilder;
import scanserver.ItwRestCallContext;
import scanserver.ScanAppErrorCode;
import scanserver.itw.Environment;
import scanserver.itw.model.WSession;
import scanserver.model.ScanServerException;
import scanserver.restapi.itw.WebApi;

/**
 * The batches that a web session works on: each is a folder, named by the batch's uuid, in the
 * session's folder. One implementation for each environment.
 */
public abstract class BatchDelegate {

    /** Whether a batch can be worked on. */
    public enum BatchState {
        AVAILABLE,
        UPLOADING,
        UNAVAILABLE
    }

    private static volatile BatchDelegate instance;

    public static BatchDelegate get() {
        if (instance == null) {
            synchronized (BatchDelegate.class) {
                if (instance == null) {
                    if (AppScope.getActiveEnvironment() == Environment.CLIENTSERVER) {
                        instance = new BatchDelegateCS();
                    } else if (AppScope.getActiveEnvironment() == Environment.TRANSACTIONAL) {
                        instance = new BatchDelegateTC();
                    }
                }
            }
        }
        return instance;
    }

    public abstract BatchState getNodeState(WSession wSession, String batchUuid, String workNodeUuid, long batchId);

    /** The folder of the batch in the given parent folder. */
    public File getBatchDir(File parentDir, String batchUuid) {
        return new File(parentDir, batchUuid);
    }

    /** The batch's folder in the session's folder, when it is there. */
    public Optional<File> getActiveBatchDir(WSession wSession, String batchUuid) {
        File dir = getBatchDir(SessionDelegate.get().getSessionDir(wSession.getSessionId()), batchUuid);
        return dir.isDirectory() ? Optional.of(dir) : Optional.empty();
    }

    public File getActiveBatchDirOrThrow(WSession wSession, String batchUuid) throws ScanServerException {
        return getActiveBatchDir(wSession, batchUuid).orElseThrow(() -> new ExceptionBuilder()
            .errorCode(ScanAppErrorCode.INVALID_PAYLOAD).logStackTrace(false)
            .message("No active batch " + batchUuid).buildChecked());
    }

    public void createNewActiveBatch(String batchUuid, File sessDir) {
        getBatchDir(sessDir, batchUuid).mkdirs();
    }

    /** Deletes the folder of the batch named by the call's uuid parameter from the call's session. */
    public boolean deleteBatchFromSession(ItwRestCallContext callContext) throws ScanServerException {
        String batchUuid = WebApi.Params.uuid.readNotNull(callContext);
        File batchDir = getBatchDir(callContext.getSessDir(), batchUuid);
        if (".".equals(batchUuid) || "..".equals(batchUuid) || !batchUuid.equals(batchDir.getName())) {
            throw new ExceptionBuilder()
                .errorCode(ScanAppErrorCode.INVALID_PAYLOAD).logStackTrace(false)
                .message("Invalid batch " + batchUuid).buildChecked();
        }
        return deleteBatchFromDisk(batchDir);
    }

    /** Deletes what the batch's folder holds; true when all of it is gone. */
    public boolean deleteBatchFiles(File batchDir) {
        boolean deleted = true;
        File[] files = batchDir.listFiles();
        if (files != null)
            for (File file : files)
                deleted &= (!file.isDirectory() || deleteBatchFiles(file)) && file.delete();
        return deleted;
    }

    /** Deletes the batch's folder with all it holds. */
    public boolean deleteBatchFromDisk(File batchDir) {
        return deleteBatchFiles(batchDir) && (batchDir.delete() || !batchDir.exists());
    }
}
