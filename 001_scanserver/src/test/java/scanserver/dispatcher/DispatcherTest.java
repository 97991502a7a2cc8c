/*
 * Tests the Dispatcher end to end with real worker JVMs. Before each test, a dispatcher starts one
 * worker whose helper supplies the test's own class path, a small heap and TestHandler; the
 * dispatcher is stopped after each test. Operations are sent by id and run in the worker, and
 * their outputs or OperationExceptions come back to the caller. The tests cover the worker's
 * process id, a hard timeout that replaces the worker, priority order and cancelling among queued
 * asynchronous calls, permits for a licensed resource from ResourceSemaphore, and a worker that
 * fails its start handshake.
 */
package scanserver.dispatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.ResourceSemaphore;
import scanserver.licensing.ResourceSemaphoreImpl;

/** Operations run in a worker JVM that the dispatcher starts with the helper's class path. */
class DispatcherTest {

    /** In the worker: "pid" answers the worker's process id, "sleep" sleeps its input in ms, "fail" throws. */
    public static class TestHandler implements WorkerHandler {
        @Override
        public void initialize() {
        }

        @Override
        public void shutdown() {
        }

        @Override
        public Object executeOperation(Operation op) throws OperationException {
            // Dispatches on the operation id; any other id throws with a message that the first
            // test compares word for word.
            switch (op.getId()) {
                case "pid":
                    // The worker's process id, which differs from the test JVM's only if the
                    // operation really ran in another process.
                    return ProcessHandle.current().pid();
                case "sleep":
                    try {
                        // The input is the sleep time in ms and is returned unchanged, so each
                        // result shows which sleep finished.
                        Thread.sleep((Integer) op.getInput());
                    } catch (InterruptedException e) {
                        throw new OperationException("interrupted", e, false);
                    }
                    return op.getInput();
                default:
                    throw new OperationException("Unknown operation: " + op.getId(), false);
            }
        }
    }

    public static class TestHelper implements WorkerHelper {
        @Override
        public Set<String> getClasspath() {
            // The worker gets exactly the test JVM's class path entries, so TestHandler and this
            // helper can be loaded there as well.
            return new HashSet<>(Arrays.asList(System.getProperty("java.class.path").split(java.io.File.pathSeparator)));
        }

        @Override
        public Set<String> getJnaLibraryPath() {
            return Collections.emptySet();
        }

        @Override
        public Set<String> getJvmOptions() {
            return Collections.singleton("-Xmx64m");
        }

        @Override
        public String getHandlerClassName() {
            return TestHandler.class.getName();
        }
    }

    /** Its worker JVM prints its version on the standard output before the handshake. */
    public static class VersionPrintingHelper extends TestHelper {
        @Override
        public Set<String> getJvmOptions() {
            // Replaces -Xmx64m rather than adding to it, because the whole option set is
            // overridden.
            return Collections.singleton("--show-version");
        }
    }

    private Dispatcher dispatcher;

    @BeforeEach
    void start() throws Exception {
        Properties props = new Properties();
        props.setProperty("dispatcher.worker.helper", TestHelper.class.getName());
        // With one worker, operations run one at a time, which the queue and timeout tests depend
        // on.
        props.setProperty("dispatcher.workers", "1");
        dispatcher = new Dispatcher(props);
        dispatcher.start();
    }

    @AfterEach
    void stop() {
        dispatcher.stop();
    }

    @Test
    void operationRunsInAWorkerProcessAndItsFailureComesBack() {
        // The synchronous call blocks and returns the worker's pid as the operation's output.
        long workerPid = dispatcher.executeOperation(new Operation<Void, Long, Void>("pid", null, null), "client", OperationPriority.Normal);
        assertNotEquals(ProcessHandle.current().pid(), workerPid);

        OperationException e = assertThrows(OperationException.class,
            () -> dispatcher.executeOperation(new Operation<Void, Object, Void>("nothing", null, null), "client", OperationPriority.Normal));
        // The message thrown in the worker arrives unchanged in the test JVM.
        assertEquals("Unknown operation: nothing", e.getMessage());
    }

    @Test
    void hardTimeoutEndsTheWorkerAndTheNextOperationGetsANewOne() {
        long before = dispatcher.executeOperation(new Operation<Void, Long, Void>("pid", null, null), "client", OperationPriority.Normal);
        Operation<Integer, Integer, Void> slow = new Operation<>("sleep", 60000, null);
        // A 60 s sleep against a 300 ms hard timeout, so the call throws long before the sleep
        // would end.
        slow.setHardTimeoutMs(300);
        assertThrows(OperationHardTimeoutException.class, () -> dispatcher.executeOperation(slow, "client", OperationPriority.Normal));

        // A different pid shows that the timed-out worker was ended and that a new process ran
        // this operation.
        long after = dispatcher.executeOperation(new Operation<Void, Long, Void>("pid", null, null), "client", OperationPriority.Normal);
        assertNotEquals(before, after);
    }

    @Test
    void queuedOperationCanBeCanceledAndHigherPriorityRunsFirst() throws Exception {
        // busy occupies the only worker for 500 ms, so the four calls that follow wait in the
        // queue.
        OperationResult<Integer> busy = dispatcher.executeOperationAsync(new Operation<>("sleep", 500, null), "client", OperationPriority.Normal);
        Operation<Integer, Integer, Void> canceled = new Operation<>("sleep", 1, null);
        OperationResult<Integer> low = dispatcher.executeOperationAsync(new Operation<>("sleep", 300, null), "client", OperationPriority.Low);
        OperationResult<Integer> dropped = dispatcher.executeOperationAsync(canceled, "client", OperationPriority.Normal);
        OperationResult<Integer> high = dispatcher.executeOperationAsync(new Operation<>("sleep", 3, null), "client", OperationPriority.High);

        // Cancelling while the call is still queued returns true, and its result then throws
        // OperationCanceledException instead of giving an output.
        assertTrue(dispatcher.cancelOperation(canceled));
        assertThrows(OperationCanceledException.class, dropped::getOutput);
        assertEquals(500, busy.getOutput());
        assertEquals(3, high.getOutput());
        // Once high's 3 ms sleep has returned, low's 300 ms sleep is still not done. So high ran
        // before low, although it was queued later.
        assertFalse(low.isDone());
        assertEquals(300, low.getOutput());
    }

    @Test
    void operationNeedingALicensedResourceRunsOnlyWithAPermit() {
        Operation<Void, Long, Void> nuance = new Operation<>("pid", null, null);
        // Marks the operation as needing the resource named by the attribute's id.
        nuance.setRequiredResource(LicenseAttribute.NUANCE_MAX_USERS.getId());
        ResourceSemaphore.registerForAttribute(LicenseAttribute.NUANCE_MAX_USERS, null);
        // With no semaphore registered for the attribute, the operation is refused with an
        // OperationException.
        assertThrows(OperationException.class, () -> dispatcher.executeOperation(nuance, "client", OperationPriority.Normal));

        // A single permit, so the check below can only succeed if the dispatcher gave it back
        // after the call.
        ResourceSemaphoreImpl permits = new ResourceSemaphoreImpl(LicenseAttribute.NUANCE_MAX_USERS, 1);
        ResourceSemaphore.registerForAttribute(LicenseAttribute.NUANCE_MAX_USERS, permits);
        try {
            Operation<Void, Long, Void> licensed = new Operation<>("pid", null, null);
            licensed.setRequiredResource(LicenseAttribute.NUANCE_MAX_USERS.getId());
            dispatcher.executeOperation(licensed, "client", OperationPriority.Normal);
            // tryAcquire with 0 as its last argument succeeds here only while the single permit is
            // free.
            assertTrue(permits.tryAcquire("after", "after", 0), "the permit was given back");
        } finally {
            // The registry is static, so the attribute is unregistered again even if the test
            // fails, leaving other tests unaffected.
            ResourceSemaphore.registerForAttribute(LicenseAttribute.NUANCE_MAX_USERS, null);
        }
    }

    @Test
    void workerThatFailsItsHandshakeIsEnded() throws Exception {
        // Child processes that existed before the start, so that only the workers of this failing
        // dispatcher are waited on.
        Set<ProcessHandle> running = ProcessHandle.current().children().collect(Collectors.toSet());
        Properties props = new Properties();
        props.setProperty("dispatcher.worker.helper", VersionPrintingHelper.class.getName());
        props.setProperty("dispatcher.workers", "1");
        // The failed handshake reaches the caller as a RemoteException from start().
        assertThrows(RemoteException.class, () -> new Dispatcher(props).start());
        // Each new child must exit within 10 s; otherwise get throws TimeoutException and the test
        // fails.
        for (ProcessHandle worker : ProcessHandle.current().children().filter(w -> !running.contains(w)).toArray(ProcessHandle[]::new))
            worker.onExit().get(10, TimeUnit.SECONDS);
    }
}
