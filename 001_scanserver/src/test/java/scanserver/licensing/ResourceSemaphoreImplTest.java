/*
 * Tests ResourceSemaphoreImpl with a single permit for a licensed attribute. Each lease is
 * identified by a request id and a holder. The third argument of tryAcquire, acquire and renew is
 * a time in ms: b's 200 ms lease returns its permit on its own once it lapses, and renewing
 * extends a lease. A blocking acquire waits until the permit frees or the request is canceled.
 */
package scanserver.licensing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import daltetec.licensing.LicenseAttribute;

/** Licensed users of a resource: at most the licensed number of leases, given back on release or expiry. */
class ResourceSemaphoreImplTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts with its own unused
     * permit.
     */
    private final ResourceSemaphoreImpl sem = new ResourceSemaphoreImpl(LicenseAttribute.NUANCE_MAX_USERS, 1);

    @Test
    void leaseBeyondTheLicensedNumberWaitsUntilTheHolderReleasesOrItsLeaseRunsOut() throws Exception {
        assertTrue(sem.tryAcquire("r1", "a", 0));
        // a holds the only permit, so b is refused at once.
        assertFalse(sem.tryAcquire("r2", "b", 0));
        sem.release("r1", "a");
        assertTrue(sem.tryAcquire("r2", "b", 200));

        long start = System.currentTimeMillis();
        // b's 200 ms lease began just before this call, so acquire can only succeed once that
        // lease lapses; the check uses 150 ms to leave slack for timing.
        sem.acquire("r3", "c", 0);
        assertTrue(System.currentTimeMillis() - start >= 150, "the expired lease of b made room");
        assertFalse(sem.tryAcquire("r4", "d", 0));
    }

    @Test
    void renewedLeaseStaysAndCanceledRequestStopsWaiting() throws Exception {
        assertTrue(sem.tryAcquire("r1", "a", 300));
        // Runs the blocking acquire on a common-pool thread so the test can renew and cancel in
        // the meantime.
        CompletableFuture<Void> waiting = CompletableFuture.runAsync(() -> sem.acquire("r2", "b", 0));
        Thread.sleep(200);
        // Renewed after about 200 ms for another 300 ms. At about 400 ms the original lease would
        // have lapsed, but the permit is still held.
        sem.renew("r1", "a", 300);
        Thread.sleep(200);
        assertFalse(waiting.isDone(), "the renewed lease still holds the permit");

        sem.cancelAcquire("r2", "b");
        // The test expects the canceled acquire to end with CancellationException, which get
        // reports as the cause of an ExecutionException.
        ExecutionException e = assertThrows(ExecutionException.class, () -> waiting.get(5, TimeUnit.SECONDS));
        assertTrue(e.getCause() instanceof CancellationException);
    }
}
