/*
 * The fake install folder holds tools/installation.properties, a version.properties giving 3.1.4,
 * an outdated log4j jar under server and an unrelated jar under client. Each test picks the
 * working directory and the text to send. It then checks stdout, stderr, the exit status and which
 * jars remain. run returns 0 on success and 255 for every failure tried here.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs LibsCleanup as its users do: a JVM started in an install folder, answering its prompt. */
class LibsCleanupTest {
    @TempDir
    Path root;
    /**
     * These are reset for each test; out and err hold the last run's streams and are valid only
     * after run.
     */
    Path inst;
    Path oldJar;
    Path otherJar;
    String out;
    String err;

    @BeforeEach
    void layOutInstallFolder() throws Exception {
        inst = root.resolve("capture");
        // The branding value is what the tool prints as the product name in "Found Capture
        // version".
        write(inst.resolve("tools/installation.properties"), "branding=Capture\n");
        // Major, minor and patch 3, 1 and 4 give the "3.1.4" in the output.
        write(inst.resolve("version.properties"), "scanapp.version.major=3\nscanapp.version.minor=1\nscanapp.version.patch=4\n");
        // This outdated log4j jar must be deleted on yes, while other.jar below must stay.
        oldJar = write(inst.resolve("server/WEB-INF/lib/log4j-core-2.9.1.jar"), "x");
        otherJar = write(inst.resolve("client/lib/other.jar"), "x");
    }

    @Test
    void deletesTheOutdatedJarsOnYes() throws Exception {
        // A second log4j jar under client, so 2 files are listed.
        Path clientJar = write(inst.resolve("client/lib/log4j-api-2.13.3.jar"), "x");
        assertEquals(0, run(inst.resolve("tools"), "Y\n"));
        // Started in tools, the tool reports the install folder relative to there, as "..".
        assertTrue(out.contains("Found Capture version 3.1.4 in \"..\""), out);
        assertTrue(out.contains("The following 2 files are going to be deleted"), out);
        assertFalse(Files.exists(oldJar));
        assertFalse(Files.exists(clientJar));
        assertTrue(Files.exists(otherJar));
    }

    @Test
    void findsTheSettingsUnderToolsFromTheInstallFolder() throws Exception {
        // A matching jar outside the install folder, which must survive.
        Path outside = write(root.resolve("client/lib/log4j-core-2.9.1.jar"), "x");
        assertEquals(0, run(inst, "y\n"));
        // Started in the install folder, the tool reads its settings under tools, so the install
        // folder is reported as tools followed by "..".
        assertTrue(out.contains("Found Capture version 3.1.4 in \"tools" + File.separator + "..\""), out);
        assertTrue(out.contains("The following 1 files are going to be deleted"), out);
        assertFalse(Files.exists(oldJar));
        assertTrue(Files.exists(outside));
    }

    @Test
    void anyOtherAnswerKeepsTheFiles() throws Exception {
        // Only a yes answer goes ahead: "n" and an empty line both abort with exit status 255 and
        // keep the jar.
        assertEquals(255, run(inst.resolve("tools"), "n\n"));
        assertTrue(err.contains("Execution failed: User aborted execution"), err);
        assertEquals(255, run(inst.resolve("tools"), "\n"));
        assertTrue(err.contains("Execution failed: User aborted execution"), err);
        assertTrue(Files.exists(oldJar));
    }

    @Test
    void failsWhenNothingIsFound() throws Exception {
        Files.delete(oldJar);
        // With no outdated jar left the tool fails before its prompt, so no answer is sent.
        assertEquals(255, run(inst.resolve("tools"), ""));
        assertTrue(err.contains("No files to delete, exiting."), err);
    }

    @Test
    void failsWithoutInstallFolderOrSettings() throws Exception {
        // install.dir names the install folder explicitly; a path that does not exist must fail.
        write(inst.resolve("tools/installation.properties"), "install.dir=" + inst.resolve("missing") + "\n");
        assertEquals(255, run(inst.resolve("tools"), ""));
        assertTrue(err.contains("Installation dir " + inst.resolve("missing") + " does not exist"), err);

        // From client/lib no installation.properties is found.
        assertEquals(255, run(inst.resolve("client/lib"), ""));
        assertTrue(err.contains("Cannot find \"installation.properties\" file."), err);

        Files.delete(inst.resolve("version.properties"));
        assertEquals(255, run(inst.resolve("tools"), ""));
        assertTrue(err.contains("Cannot find \"version.properties\" file."), err);
    }

    private int run(Path workDir, String answer) throws Exception {
        // Locates the folder or jar that holds the compiled LibsCleanup class and uses it as the
        // child JVM's class path.
        String classes = new File(LibsCleanup.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Uses the java launcher of the running JVM.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process p = new ProcessBuilder(java, "-cp", classes, "LibsCleanup").directory(workDir.toFile()).start();
        // The answer is written and stdin closed before waiting, so the prompt reads either the
        // line or end of input.
        p.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        // Fails if the child runs longer than 60 seconds; out and err are read only after it has
        // exited.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        return p.exitValue();
    }

    /**
     * Creates the parent folders first and returns the written path.
     */
    private static Path write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }
}
