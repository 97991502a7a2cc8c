package scanserver.released;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.util.ObjUtils;

import daltetec.model.release.CsvReleaseCommon;
import daltetec.model.release.ImagesReleaseCommon;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;
import daltetec.model.release.ScriptingReleaseCommon;

/**
 * The release daemon started as the README starts it, on an installation made for the run: each
 * destination releases a batch that stands in the release step of its job.
 */
class ReleaseDaemonTest {

    @TempDir
    static File dir;

    static ReleaseHome home;
    static Process daemon;

    @BeforeAll
    static void start() throws Exception {
        home = new ReleaseHome(new File(dir, "install"), "released.batch.release.max.attempts", "2",
                "released.tesseract.base.dir", tesseractData());
        daemon = startDaemon(home);
    }

    /** The language data of the machine's tesseract (Debian's tesseract-ocr package). */
    static String tesseractData() {
        for (File version : new File("/usr/share/tesseract-ocr").listFiles())
            if (new File(version, "tessdata").isDirectory())
                return version.getPath();
        return null;
    }

    @AfterAll
    static void stop() throws Exception {
        daemon.destroy();
        daemon.waitFor();
    }

    /** java -Dreleased.home=... scanserver.released.Main, as the README gives it. */
    static Process startDaemon(ReleaseHome h) throws Exception {
        return startDaemon(h.home);
    }

    static Process startDaemon(File home) throws Exception {
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Dreleased.home=" + home.getAbsolutePath(), Main.class.getName())
            .directory(home).redirectErrorStream(true).redirectOutput(new File(home, "released.out")).start();
    }

    static ReleaseParam param(String name, String value) {
        return new ReleaseParam(name, name, value, true, false);
    }

    static String log(ReleaseHome h) throws Exception {
        return log(h.home);
    }

    static String log(File home) throws Exception {
        File log = new File(home, "logs/released.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Waits for the batch's release run to end as given ("Y" finished, "N" not) and returns its attempts. */
    static int awaitRun(ReleaseHome h, long batchId, String finished, int attempts) throws Exception {
        for (int i = 0; i < 600; i++) {
            Object[] run = (Object[]) h.query("select finished, attempts from BatchReleaseRuns where nodeId = ? and finished = ?"
                    + " and attempts >= ? order by id desc limit 1", batchId, finished, attempts);
            if (run != null && h.query("select count(*) from WFProcesses where nodeId = ? and stepState = 'PROCESSING'", batchId)
                    .toString().equals("0"))
                return ((Number) run[1]).intValue();
            Thread.sleep(100);
        }
        throw new AssertionError("batch " + batchId + " not released; the daemon's log: " + log(h));
    }

    @Test
    void csvReleaseAppendsTheLinesOfTheBatchsDocuments() throws Exception {
        File out = new File(dir, "csv");
        long batchId = home.addBatch(CsvReleaseCommon.createCsvReleaseDestination(), param("OutputDirectory", out.getPath()),
                param("OutputFilename", "batches.csv"), param("ExistingFileAction", "APPEND"),
                param("OutputFields", ObjUtils.objToXml(new ArrayList<>(Arrays.asList("${BatchID}", "${BatchName}")))));
        awaitRun(home, batchId, "Y", 1);
        List<String> lines = Files.readAllLines(new File(out, "batches.csv").toPath());
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).startsWith(batchId + ";Batch "), lines.get(0));
    }

    @Test
    void imagesReleaseWritesTheDocumentsPagesAsOneTiff() throws Exception {
        File out = new File(dir, "images");
        long batchId = home.addBatch(ImagesReleaseCommon.createImagesReleaseDestination(false), param("OutputDirectory", out.getPath()),
                param("OutputFilename", "doc"));
        awaitRun(home, batchId, "Y", 1);
        File tiff = new File(out, "doc.tif");
        try (ImageInputStream in = ImageIO.createImageInputStream(tiff)) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            assertEquals(1, reader.getNumImages(true));
            assertEquals(600, reader.read(0).getWidth());
        }
    }

    @Test
    void imagesReleaseWritesASearchablePdfThroughTesseract() throws Exception {
        File out = new File(dir, "pdf");
        long batchId = home.addBatch(ImagesReleaseCommon.createImagesReleaseDestination(false), param("OutputDirectory", out.getPath()),
                param("OutputFilename", "doc"), param("ImageFormat", "PDFplusTEXT_TESSERACT"));
        awaitRun(home, batchId, "Y", 1);
        try (PDDocument pdf = PDDocument.load(new File(out, "doc.pdf"))) {
            assertEquals(1, pdf.getNumberOfPages());
            assertTrue(new PDFTextStripper().getText(pdf).contains("RELEASED"));
        }
    }

    @Test
    void diskReleaseWritesTheVelocityTemplateForTheBatch() throws Exception {
        File template = new File(dir, "batch.vm");
        Files.write(template.toPath(), "<batch id=\"$batch.getId()\" pages=\"$batch.getPageCount()\"/>".getBytes(StandardCharsets.UTF_8));
        File out = new File(dir, "disk");
        long batchId = home.addBatch(new ReleaseDestination("Text file", "scanserver.released.dests.DiskRelease"),
                param("Template", template.getAbsolutePath()), param("OutputDirectory", out.getPath()));
        awaitRun(home, batchId, "Y", 1);
        assertEquals("<batch id=\"" + batchId + "\" pages=\"1\"/>",
                new String(Files.readAllBytes(new File(out, batchId + ".xml").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void fileMoveReleaseMovesTheNamedFile() throws Exception {
        File from = new File(dir, "in.txt");
        Files.write(from.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        File to = new File(dir, "moved/${BatchID}.txt");
        long batchId = home.addBatch(new ReleaseDestination("Move", "scanserver.released.dests.FileMoveRelease"),
                param("FileToMove", from.getAbsolutePath()), param("MoveTo", to.getAbsolutePath()));
        awaitRun(home, batchId, "Y", 1);
        assertFalse(from.exists());
        assertTrue(new File(dir, "moved/" + batchId + ".txt").exists());
    }

    @Test
    void scriptingReleaseRunsTheJavaScriptReleaseFunction() throws Exception {
        File out = new File(dir, "script.txt");
        ReleaseDestination dest = ScriptingReleaseCommon.createScriptingReleaseDestination();
        dest.setParameters(Arrays.asList(param("ScriptInit", "function configure(cfg, log) {}\n"
                + "function getMaxConcurrentThreads() { return 1; }\nfunction start() {}\nfunction stop() {}")));
        long batchId = home.addBatch(dest, param("ScriptRelease", "function release(ctx) {"
                + " var w = new java.io.FileWriter('" + out.getAbsolutePath() + "');"
                + " w.write('released ' + ctx.getReleaseItem().getId()); w.close(); }"));
        awaitRun(home, batchId, "Y", 1);
        assertEquals("released " + batchId, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void aFailingReleaseIsTriedUpToTheMaximumAttempts() throws Exception {
        File notADir = new File(dir, "plain-file");
        Files.write(notADir.toPath(), new byte[] { 1 });
        long batchId = home.addBatch(CsvReleaseCommon.createCsvReleaseDestination(), param("OutputDirectory", notADir.getPath()));
        assertEquals(2, awaitRun(home, batchId, "N", 2));
        Thread.sleep(3000);
        assertEquals("2", home.query("select max(attempts) from BatchReleaseRuns where nodeId = ?", batchId).toString());
        assertEquals("ERROR", home.query("select stepState from WFProcesses where nodeId = ?", batchId));
    }
}
