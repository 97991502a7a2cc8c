/*
 * Tests how the form designer's request handler resolves a path. It looks in the zip bundle first
 * and then in the designer folder. A path that climbs out of the folder yields null, as does a
 * file found in neither place.
 */
package scanclient.gui.formdesigner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VDRequestHandlerTest {

    @Test
    void servesTheBundleFirstThenTheFolderAndNothingOutsideIt(@TempDir Path tmp) throws Exception {
        // The bundle holds app/index.html with different content from the folder copy, so the
        // bytes returned show which source answered.
        Path bundle = tmp.resolve("ui.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundle.toFile()))) {
            zip.putNextEntry(new ZipEntry("app/index.html"));
            zip.write("bundle".getBytes());
        }
        Path dir = Files.createDirectories(tmp.resolve("designer"));
        Files.createDirectories(dir.resolve("app"));
        Files.write(dir.resolve("app/index.html"), "folder".getBytes());
        Files.write(dir.resolve("form.json"), "{}".getBytes());
        // secret.txt sits beside the designer folder, not inside it, so the handler can reach it
        // only by following "..".
        Files.write(tmp.resolve("secret.txt"), "x".getBytes());
        VDRequestHandler handler = new VDRequestHandler(bundle.toString(), dir);

        // The bundle copy wins even though the folder holds a file with the same name.
        assertArrayEquals("bundle".getBytes(), handler.load("app/index.html"));
        // form.json is not in the bundle, so the folder answers.
        assertArrayEquals("{}".getBytes(), handler.load("form.json"));
        assertNull(handler.load("../secret.txt"));
        // With an empty bundle path and no such file in the folder, the handler gives null rather
        // than throwing.
        assertNull(new VDRequestHandler("", dir).load("missing.js"));
    }
}
