/*
 * Holds key a while a second task asks for b and a in that order. While a is still held, it checks
 * that b alone can be taken within two seconds, which would time out if the second task had taken
 * b and then waited on a.
 */
package scanserver.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Keyed locks: callers holding several keys take them in one order, whatever order they name them in. */
class LocksTest {

    @Test
    void severalKeysNamedInAnotherOrderDoNotHoldOneKeyWhileWaitingForTheOther() throws Exception {
        Locks.LockKey a = new Locks.LockKey("a");
        Locks.LockKey b = new Locks.LockKey("b");
        CompletableFuture<Void> both = new CompletableFuture<>();
        Locks.doAtomically(a, () -> {
            CompletableFuture.runAsync(() -> Locks.doAtomically(List.of(b, a), locks -> {})).thenRun(() -> both.complete(null));
            try {
                // The pause gives the second task time to reach Locks before b is tried.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            CompletableFuture<Void> onlyB = CompletableFuture.runAsync(() -> Locks.doAtomically(b, () -> {}));
            assertDoesNotThrow(() -> onlyB.get(2, TimeUnit.SECONDS));
        });
        both.get(2, TimeUnit.SECONDS);
    }
}
