package scanserver.released;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

/** The checks of the daemon's start: the schema version, and the batches it had locked when it ended. */
class ReleaseDaemonStartTest {

    @TempDir
    File dir;

    private static void await(String what, java.util.concurrent.Callable<Boolean> done, ReleaseHome h) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (done.call())
                return;
            Thread.sleep(100);
        }
        throw new AssertionError(what + "; the daemon's log: " + log(h));
    }

    @Test
    void aDatabaseOfAnotherSchemaVersionIsNotUsed() throws Exception {
        ReleaseHome h = new ReleaseHome(dir);
        h.update("update DatabaseInfo set version = ?", "1.0");
        Process daemon = startDaemon(h);
        try {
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
        File started = new File(dir, "started");
        File out = new File(dir, "out.txt");
        ReleaseDestination dest = ScriptingReleaseCommon.createScriptingReleaseDestination();
        dest.setParameters(Arrays.asList(param("ScriptInit", "function configure(cfg, log) {}\n"
                + "function getMaxConcurrentThreads() { return 1; }\nfunction start() {}\nfunction stop() {}")));
        // the first release hangs until the daemon is ended; the resumed one writes the file
        long batchId = h.addBatch(dest, param("ScriptRelease", "function release(ctx) {"
                + " var started = new java.io.File('" + started.getAbsolutePath() + "');"
                + " if (!started.exists()) { started.createNewFile(); java.lang.Thread.sleep(600000); }"
                + " var w = new java.io.FileWriter('" + out.getAbsolutePath() + "'); w.write('resumed'); w.close(); }"));
        Process first = startDaemon(h);
        await("release not started", started::exists, h);
        first.destroyForcibly();
        first.waitFor();
        assertEquals("PROCESSING", h.query("select stepState from WFProcesses where nodeId = ?", batchId));

        Process second = startDaemon(h);
        try {
            awaitRun(h, batchId, "Y", 1);
            assertTrue(log(h).contains("Resuming release of 1 locked items"));
            assertEquals("resumed", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        } finally {
            second.destroy();
            second.waitFor();
        }
    }
}
