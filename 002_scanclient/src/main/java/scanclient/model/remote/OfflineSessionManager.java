package scanclient.model.remote;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import scanclient.model.Batch;

/**
 * The offline session: the batches that the client holds while it works without the server,
 * and until when the server keeps them for it.
 */
public final class OfflineSessionManager
{
    /** Why the server no longer keeps the offline session. */
    public enum InvalidationCause
    {
        NoSystemSupport, NotFoundOnServer, UserNotCapable
    }

    private static String sessionId;
    private static long expiresAt;
    private static final List<Batch> batches = new CopyOnWriteArrayList<>();

    private OfflineSessionManager()
    {
    }

    /** Starts with no offline session. */
    public static void initialize()
    {
        sessionId = null;
        expiresAt = 0;
        batches.clear();
    }

    public static boolean isInOfflineSession()
    {
        return sessionId != null;
    }

    /** Whether there is an offline session and it has not expired. */
    public static boolean isOfflineSessionValid()
    {
        return isInOfflineSession() && System.currentTimeMillis() < expiresAt;
    }

    /** When the offline session expires (milliseconds since 1970). */
    public static long getExpiresAt()
    {
        return expiresAt;
    }

    /** The batches held in the offline session. */
    public static List<Batch> getBatches()
    {
        return batches;
    }
}
