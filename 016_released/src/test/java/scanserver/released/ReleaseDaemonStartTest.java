/*
 * Runs the daemon as a separate process on a fresh installation per test and checks what it does
 * across starts and stops: refusing a database of another schema version, resuming a batch whose
 * PROCESSING state outlived a killed daemon, handing a batch from a killed cluster member to its
 * sibling, and ending a release thread after its destination fails to reconfigure. The scripted
 * release and the test share the marker files held in the fields. Each test ends its daemons in
 * finally, so none outlives the test.
 */
package scanserver.released;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static scanserver.released.ReleaseDaemonTest.awaitRun;
import static scanserver.released.ReleaseDaemonTest.log;
import static scanserver.released.ReleaseDaemonTest.param;
import static scanserver.released.ReleaseDaemonTest.startDaemon;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ScriptingReleaseCommon;

/**
 * The checks of the daemon's start (the schema version, the batches it had locked), a cluster of two daemons, and a
 * destination reconfigured while it releases.
 */
class ReleaseDaemonStartTest {

    /**
     * A fresh folder per test, so every test gets its own installation and database.
     */
    @TempDir
    File dir;

    /**
     * Polls the condition every 100 ms for up to 600 tries, about a minute, and fails with the
     * daemon's log attached so that a timeout shows why.
     */
    private static void await(String what, java.util.concurrent.Callable<Boolean> done, ReleaseHome h) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (done.call())
                return;
            Thread.sleep(100);
        }
        throw new AssertionError(what + "; the daemon's log: " + log(h));
    }

    /**
     * Set by hangingOnceRelease: the marker file that the release creates, and the file it writes
     * when it runs a second time.
     */
    private File started, out;

    /**
     * A scripting destination that allows one concurrent release thread and whose lifecycle
     * functions do nothing.
     */
    private static ReleaseDestination hangingOnce() {
        ReleaseDestination dest = ScriptingReleaseCommon.createScriptingReleaseDestination();
        dest.setParameters(Arrays.asList(param("ScriptInit", "function configure(cfg, log) {}\n"
                + "function getMaxConcurrentThreads() { return 1; }\nfunction start() {}\nfunction stop() {}")));
        return dest;
    }

    /** The first release hangs until its daemon is ended; the next one writes "resumed". */
    private String hangingOnceRelease() {
        // The marker decides the branch: the first run creates it and sleeps 600000 ms, ten
        // minutes, longer than any wait in these tests; every later run finds it and writes
        // "resumed".
        started = new File(dir, "started");
        out = new File(dir, "out.txt");
        return "function release(ctx) {"
                + " var started = new java.io.File('" + started.getAbsolutePath() + "');"
                + " if (!started.exists()) { started.createNewFile(); java.lang.Thread.sleep(600000); }"
                + " var w = new java.io.FileWriter('" + out.getAbsolutePath() + "'); w.write('resumed'); w.close(); }";
    }

    @Test
    void aDatabaseOfAnotherSchemaVersionIsNotUsed() throws Exception {
        ReleaseHome h = new ReleaseHome(dir);
        h.update("update DatabaseInfo set version = ?", "1.0");
        Process daemon = startDaemon(h);
        try {
            // Waits on the log line rather than on an exit, then checks that no instance row was
            // written.
            await("no version check", () -> log(h).contains("Incompatible Schema version: '1.0'"), h);
            assertEquals("0", h.query("select count(*) from ComponentInstances").toString());
        } finally {
            daemon.destroy();
            daemon.waitFor();
        }
    }

    @Test
    void aBatchLockedByAnEndedDaemonIsResumedAtItsNextStart() throws Exception {
        ReleaseHome h = new ReleaseHome(dir);
        long batchId = h.addBatch(hangingOnce(), param("ScriptRelease", hangingOnceRelease()));
        Process first = startDaemon(h);
        await("release not started", started::exists, h);
        // destroyForcibly gives the daemon no chance to run its shutdown code, so the batch stays
        // marked PROCESSING, as the next assertion confirms.
        first.destroyForcibly();
        first.waitFor();
        assertEquals("PROCESSING", h.query("select stepState from WFProcesses where nodeId = ?", batchId));

        Process second = startDaemon(h);
        try {
            awaitRun(h, batchId, "Y", 1);
            assertTrue(log(h).contains("Resuming release of 1 locked items"));
            // Only a run that finds the marker writes this, so it proves that the release ran
            // again and did not just go on from the first run.
            assertEquals("resumed", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
            // stopped as by Ctrl-C, the daemon logs its stop to the end
            second.destroy();
            second.waitFor();
            assertTrue(log(h).contains("Release Daemon stopped."), log(h));
        } finally {
            // Stops the daemon again on the path where an assertion failed before the stop above.
            second.destroy();
            second.waitFor();
        }
    }

    @Test
    void theBatchOfAClusterMemberThatStopsIsTakenOverByItsSibling() throws Exception {
        // Short cluster settings, so that a missing member is noticed within the await's timeout.
        ReleaseHome h = new ReleaseHome(dir, "released.cluster.name", "cluster", "released.cluster.interval", "1",
                "released.cluster.failheartbeats", "3");
        long batchId = h.addBatch(hangingOnce(), param("ScriptRelease", hangingOnceRelease()));
        File[] homes = { h.home, h.secondHome() };
        Process[] daemons = { startDaemon(homes[0]), null };
        try {
            await("first member not started", () -> log(homes[0]).contains("successfully initialized"), h);
            // Started after the first member has initialized; either member may still end up
            // holding the batch, which is why the holder is looked up below.
            daemons[1] = startDaemon(homes[1]);
            await("release not started", started::exists, h);
            // the member that holds the batch stops without a word; the other one goes on with it
            Object holder = h.query("select i.uuid from ComponentInstances i join BatchReleaseRuns r on r.releaseInstanceId = i.id"
                    + " where r.nodeId = ?", batchId);
            // Index 0 when the first home's uuid.properties holds that uuid as a value, else 1;
            // the other index is the member that must take over.
            int failed = new String(Files.readAllBytes(new File(homes[0], "uuid.properties").toPath()), StandardCharsets.UTF_8)
                    .contains("=" + holder) ? 0 : 1;
            daemons[failed].destroyForcibly();
            daemons[failed].waitFor();
            await("not taken over", () -> log(homes[1 - failed]).contains("Took over release of 1 items"), h);
            awaitRun(h, batchId, "Y", 1);
            assertEquals("resumed", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        } finally {
            // The second slot is still null if the test failed before that member was started.
            for (Process d : daemons) {
                if (d != null) {
                    d.destroy();
                    d.waitFor();
                }
            }
        }
    }

    @Test
    void aReleaseThreadThatOutlivesTheStopOfItsDestinationEndsWhenTheDestinationFails() throws Exception {
        ReleaseHome h = new ReleaseHome(dir);
        started = new File(dir, "started");
        File go = new File(dir, "go");
        // the release ignores the interrupt of the stop, so its thread outlives the stop's timeout
        ReleaseDestination dest = hangingOnce();
        // The release marks its start, then loops until the go file appears, catching the
        // exception that a sleep throws on interrupt, so a stop's interrupt does not end it.
        long batchId = h.addBatch(dest, param("ScriptRelease", "function release(ctx) {"
                + " new java.io.File('" + started.getAbsolutePath() + "').createNewFile();"
                + " while (!new java.io.File('" + go.getAbsolutePath() + "').exists()) {"
                + " try { java.lang.Thread.sleep(50); } catch (e) {} } }"));
        Process daemon = startDaemon(h);
        try {
            await("release not started", started::exists, h);
            // a new version of the destination whose class can't be loaded: stopped, then left in ERROR
            dest.setReleaseHandlerClass("no.such.Release");
            h.addBatch(dest, param("ScriptRelease", "function release(ctx) {}"));
            await("not reconfigured", () -> log(h).contains("Error while configuring Release Destination"), h);
            // Lets the old release thread leave its loop and finish the first batch.
            go.createNewFile();
            awaitRun(h, batchId, "Y", 1);
            // Gives the ended thread time to log anything it does after its destination went to
            // ERROR.
            Thread.sleep(2000);
            assertFalse(log(h).contains("Unchecked exception / error"), "a release thread goes on in the ERROR state");
        } finally {
            daemon.destroy();
            daemon.waitFor();
        }
    }
}
