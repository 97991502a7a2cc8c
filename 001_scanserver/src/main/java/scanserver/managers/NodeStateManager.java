package scanserver.managers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import persistence.HbUtil;

import scanclient.comm.NodeUploadInfo;
import scanclient.model.Batch;

/**
 * Upload state of the client-server environment: takes the batches that users send to the core service, hands them
 * to the upload worker through the upload folder and the database, and knows which batches are still uploading.
 */
public class NodeStateManager {
    private static volatile NodeStateManager instance;

    private final Object uploadLock = new Object();
    /** the nodes and batches whose upload has not ended */
    private final Set<Long> uploading = ConcurrentHashMap.newKeySet();
    private volatile String sessionId;
    private UploadWorker worker;

    public static void initialize() {
        instance = new NodeStateManager();
    }

    public static NodeStateManager getInstance() {
        return instance;
    }

    public static void shutdown() {
        NodeStateManager manager = instance;
        if (manager != null && manager.worker != null) {
            manager.worker.shutdown();
            manager.notifyChanged();
        }
    }

    /** Starts the upload worker, with the uploads left in the database. */
    public void start() {
        refresh();
        worker = new UploadWorker(uploadLock);
    }

    /** The core service session that the last upload was sent under; null while there is none. */
    public String getSessionId() {
        return sessionId;
    }

    public boolean isUploading(long id) {
        return uploading.contains(id);
    }

    /** Moves the batch's folder into the upload folder and records its upload for the worker. */
    public void uploadBatch(Batch batch, boolean suspend, File batchDir, String userUuid, String userSessionId) throws IOException {
        NodeUploadInfo upload = new NodeUploadInfo(batch, suspend, userUuid, userSessionId,
                InetAddress.getLocalHost().getHostName(), InetAddress.getLocalHost().getHostName());
        File uploadDir = new File(AppFolders.getInstance().getUploadFolder(), upload.getUuid());
        Files.move(batchDir.toPath(), uploadDir.toPath(), StandardCopyOption.ATOMIC_MOVE);
        HbUtil.doWork(session -> { session.save(upload); });
        sessionId = userSessionId;
        uploading.add(upload.getNodeId());
        uploading.add(upload.getBatchId());
        notifyChanged();
    }

    /** Reloads the uploads that have not ended from the database. */
    @SuppressWarnings("unchecked")
    public void refresh() {
        List<NodeUploadInfo> pending = HbUtil.doWork(session -> (List<NodeUploadInfo>) session
                .createQuery("from NodeUploadInfo where uploaded = :uploaded and permanentFailure = :failed")
                .setBoolean("uploaded", false).setBoolean("failed", false).list());
        Set<Long> ids = ConcurrentHashMap.newKeySet();
        pending.forEach(upload -> { ids.add(upload.getNodeId()); ids.add(upload.getBatchId()); });
        uploading.retainAll(ids);
        uploading.addAll(ids);
    }

    /** An upload changed: the uploading set follows the database and the worker wakes up. */
    public void notifyChanged() {
        refresh();
        synchronized (uploadLock) {
            uploadLock.notifyAll();
        }
    }
}
