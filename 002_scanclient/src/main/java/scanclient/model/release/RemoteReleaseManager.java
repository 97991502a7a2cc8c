package scanclient.model.release;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.SwingPropertyChangeSupport;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.model.Batch;
import scanclient.model.BatchPersistConst;
import scanclient.model.remote.OfflineSessionManager;

/**
 * Releases the closed batches to the server in the background while the client is connected:
 * one after the other, each goes up with its pages (Remote.uploadBatch) and then leaves the
 * client's batch folder. A batch whose upload fails stays pending and is tried again after a
 * while. When it starts, it takes the closed batches that the batch folder still holds
 * (ClosedBatchFolderFilter). The listeners are told on the event thread whether an upload runs
 * ("uploading") and how many pending batches failed their last upload ("uploadErrors").
 */
public class RemoteReleaseManager implements Runnable
{
    private static final Logger logger = Logger.getLogger(RemoteReleaseManager.class);

    private static final long WAIT_INTERVAL = 60000;
    private static final long RETRY_INTERVAL = 20000;

    /** A batch waiting for its upload. */
    private static class PendingBatch
    {
        final Batch batch;
        /** When a failed upload is tried again; 0 while none failed. */
        long retryAfterTime;

        PendingBatch(Batch batch)
        {
            this.batch = batch;
        }
    }

    private final List<PendingBatch> queue = new ArrayList<PendingBatch>();
    private final Object uploadLock = new Object();
    private final SwingPropertyChangeSupport pcs = new SwingPropertyChangeSupport(this, true);
    private volatile Thread worker;
    private volatile Exception lastError;

    public RemoteReleaseManager()
    {
        ReleaseConnectionListener onConnection = new ReleaseConnectionListener(this);
        AppConfig.addConnectionStateChangeListener(onConnection);
        AppConfig.addSessionStateChangeListener(new ReleaseSessionListener(this));
        // made after the sign-in: the connection is up already
        if (!AppConfig.isDisconnected())
            onConnection.connectionStateChanged(false, true);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        pcs.addPropertyChangeListener(listener);
    }

    /** Starts the uploads, unless they run. */
    public synchronized void start()
    {
        if (worker != null)
            return;
        worker = new Thread(this, "batch release");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Stops the uploads after the one going on; interrupt wakes the worker at once. The batches
     * not uploaded stay pending for the next start.
     */
    public synchronized void terminate(boolean interrupt)
    {
        Thread stopping = worker;
        worker = null;
        if (stopping != null && interrupt)
            stopping.interrupt();
    }

    /** Queues the closed batch for its upload, unless it waits already. */
    public void enqueueBatch(Batch batch)
    {
        synchronized (queue)
        {
            for (PendingBatch pending : queue)
                if (pending.batch.getUuid().equals(batch.getUuid()))
                    return;
            queue.add(new PendingBatch(batch));
            queue.notifyAll();
        }
    }

    /** Queues the batches of the offline session, which go to the server now that it is back. */
    public void enqueueOfflineBatches()
    {
        for (Batch batch : OfflineSessionManager.getBatches())
            enqueueBatch(batch);
    }

    /** The batches not yet uploaded, the one going up included. */
    public int getPendingBatchesCount()
    {
        synchronized (queue)
        {
            return queue.size();
        }
    }

    /** Why the last upload failed; null while none has. */
    public Exception getLastError()
    {
        return lastError;
    }

    @Override
    public void run()
    {
        enqueueClosedBatchesOfFolder();
        while (worker == Thread.currentThread())
        {
            PendingBatch next = nextDue();
            if (next != null)
                upload(next);
        }
    }

    private void enqueueClosedBatchesOfFolder()
    {
        try
        {
            File[] folders = new File(BatchPersistConst.getBatchesDir()).listFiles(new ClosedBatchFolderFilter(this));
            if (folders != null)
                for (File folder : folders)
                {
                    try
                    {
                        enqueueBatch(Batch.loadFromLocalFolder(folder.getPath() + File.separator));
                    }
                    catch (Throwable t)
                    {
                        logger.error("The closed batch " + folder.getPath() + " could not be read", t);
                    }
                }
        }
        catch (Throwable t)
        {
            logger.error("The closed batches of the batch folder could not be read", t);
        }
    }

    /** The first pending batch due for its upload; null after waiting for one in vain. */
    private PendingBatch nextDue()
    {
        synchronized (queue)
        {
            long now = System.currentTimeMillis();
            long wait = WAIT_INTERVAL;
            for (PendingBatch pending : queue)
            {
                if (pending.retryAfterTime <= now)
                    return pending;
                wait = Math.min(wait, pending.retryAfterTime - now);
            }
            try
            {
                queue.wait(wait);
            }
            catch (InterruptedException e)
            {
                // terminated
            }
            return null;
        }
    }

    private void upload(PendingBatch pending)
    {
        synchronized (uploadLock)
        {
            synchronized (queue)
            {
                if (!queue.contains(pending))
                    return;
            }
            int errors = getErrorCount();
            pcs.firePropertyChange("uploading", false, true);
            try
            {
                logger.info("Uploading batch " + pending.batch.getName() + " (" + pending.batch.getUuid() + ")");
                AppConfig.getServerConnection().uploadBatch(pending.batch);
                synchronized (queue)
                {
                    queue.remove(pending);
                }
                pending.batch.deleteFromLocalFolder();
            }
            catch (Exception e)
            {
                logger.error("Upload of batch " + pending.batch.getUuid() + " failed", e);
                lastError = e;
                pending.retryAfterTime = System.currentTimeMillis() + RETRY_INTERVAL;
            }
            pcs.firePropertyChange("uploading", true, false);
            pcs.firePropertyChange("uploadErrors", errors, getErrorCount());
        }
    }

    private int getErrorCount()
    {
        int count = 0;
        synchronized (queue)
        {
            for (PendingBatch pending : queue)
                if (pending.retryAfterTime != 0)
                    count++;
        }
        return count;
    }
}
