/*
 * Tracks held permits as a map from lease id to expiry time, which every grant and every wait
 * reads and changes under the object's lock. tryAcquire first drops expired leases, then grants
 * when the lease is already held or fewer than max are held. acquire retries tryAcquire, waiting
 * until the earliest expiry or until release, cancelAcquire or shutdown wakes it.
 */
package scanserver.licensing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.ResourceSemaphore;

/**
 * A semaphore over a licensed number of users of a resource (e.g. Nuance OCR): each holder keeps a
 * lease that ends when released or when its lease time passes without a renewal, so a holder that
 * died gives its permit back. A lease time of 0 or less never ends by itself.
 */
public class ResourceSemaphoreImpl extends ResourceSemaphore {

    private final LicenseAttribute<?> attribute;
    private final int max;
    /**
     * Holds absolute expiry times in ms, with Long.MAX_VALUE for leases that never end; the number
     * of entries is the number of permits in use.
     */
    private final Map<String, Long> leases = new HashMap<>();
    /**
     * Holds the ids flagged by cancelAcquire, which the waiting acquire of that id removes.
     */
    private final Set<String> canceledRequests = new HashSet<>();
    private boolean shutdown;

    public ResourceSemaphoreImpl(LicenseAttribute<?> attribute, int max) {
        this.attribute = attribute;
        this.max = max;
    }

    @Override
    public synchronized boolean tryAcquire(String requestId, String lease, int leaseTime) {
        if (shutdown)
            return false;
        expireLeases();
        // A lease already present is granted again with a fresh expiry, so it never takes a second
        // permit.
        if (!leases.containsKey(lease) && leases.size() >= max)
            return false;
        leases.put(lease, expiry(leaseTime));
        return true;
    }

    @Override
    public synchronized void acquire(String requestId, String lease, int leaseTime) {
        while (!tryAcquire(requestId, lease, leaseTime)) {
            if (shutdown)
                throw new IllegalStateException("Semaphore of " + attribute.getId() + " is shut down");
            if (canceledRequests.remove(requestId))
                throw new CancellationException("Request " + requestId + " for " + attribute.getId() + " canceled");
            try {
                // Waits at least 1 ms, because wait(0) would wait with no limit; with the next
                // expiry 250 ms away, it waits 250 ms.
                wait(Math.max(1, nextExpiry() - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CancellationException("Request " + requestId + " interrupted");
            }
        }
        // Drops a cancel that came after the last check, so a later request with the same id is
        // not failed.
        canceledRequests.remove(requestId);
    }

    @Override
    public synchronized void cancelAcquire(String requestId, String lease) {
        canceledRequests.add(requestId);
        notifyAll();
    }

    @Override
    public synchronized void renew(String requestId, String lease, int leaseTime) {
        // A lease that is not in the map is not brought back.
        if (leases.containsKey(lease))
            leases.put(lease, expiry(leaseTime));
    }

    @Override
    public synchronized void release(String requestId, String lease) {
        leases.remove(lease);
        notifyAll();
    }

    /** Ends all leases; waiting and later requests fail. */
    public synchronized void shutdown() {
        shutdown = true;
        leases.clear();
        notifyAll();
    }

    private static long expiry(int leaseTime) {
        return leaseTime > 0 ? System.currentTimeMillis() + leaseTime : Long.MAX_VALUE;
    }

    private long nextExpiry() {
        long next = Long.MAX_VALUE;
        for (long expiry : leases.values())
            next = Math.min(next, expiry);
        // When no lease expires by itself, waiters check again after 60 s.
        return next == Long.MAX_VALUE ? System.currentTimeMillis() + 60000 : next;
    }

    private void expireLeases() {
        long now = System.currentTimeMillis();
        for (Iterator<Long> it = leases.values().iterator(); it.hasNext();)
            if (it.next() <= now)
                it.remove();
    }
}
