/*
 * Starts one daemon process for the whole class on an installation under a shared temporary
 * folder. Each test adds a batch for one destination, waits through awaitRun until its release run
 * ends, and checks the destination's output: a CSV file, a TIFF, an OCR'd PDF, a Velocity
 * template's output, a moved file, a script's file, a local collection server's folder, and a CMIS
 * repository served from an embedded Tomcat. The last test checks the retries against
 * released.batch.release.max.attempts. The other test classes reuse the static helpers here for
 * starting daemons, reading their log and waiting on runs.
 */
package scanserver.released;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.catalina.startup.Tomcat;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.oasis.cmis.ws10.CmisException;
import org.oasis.cmis.ws10.CmisObjectInFolderType;
import org.oasis.cmis.ws10.CmisProperty;
import org.oasis.cmis.ws10.CmisPropertyInteger;
import org.oasis.cmis.ws10.EnumServiceException;

import scanclient.util.ObjUtils;

import scanserver.util.cmis.CmisConnector;
import scanserver.util.cmis.CmisProperties;

import standin.cyvaren.CollectionServer;

import daltetec.model.release.CmisReleaseCommon;
import daltetec.model.release.CsvReleaseCommon;
import daltetec.model.release.CyvarenReleaseCommon;
import daltetec.model.release.ImagesReleaseCommon;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;
import daltetec.model.release.ScriptingReleaseCommon;
import daltetec.model.release.idxmapping.IndexClassMapping;
import daltetec.model.release.idxmapping.SingleValueOption;
import daltetec.model.release.idxmapping.ValueOption;

/**
 * The release daemon started as the README starts it, on an installation made for the run: each
 * destination releases a batch that stands in the release step of its job.
 */
class ReleaseDaemonTest {

    /**
     * Static, so the single daemon and all the tests share one installation; each test writes to
     * its own subfolder.
     */
    @TempDir
    static File dir;

    static ReleaseHome home;
    static Process daemon;

    @BeforeAll
    static void start() throws Exception {
        // Two attempts per batch keep the failing tests short; tesseract's data folder is needed
        // by the searchable PDF test.
        home = new ReleaseHome(new File(dir, "install"), "released.batch.release.max.attempts", "2",
                "released.tesseract.base.dir", tesseractData());
        daemon = startDaemon(home);
    }

    /** The language data of the machine's tesseract (Debian's tesseract-ocr package). */
    static String tesseractData() {
        // Picks the first version folder, in listFiles order, that has a tessdata subfolder;
        // returns null when none has.
        for (File version : new File("/usr/share/tesseract-ocr").listFiles())
            if (new File(version, "tessdata").isDirectory())
                return version.getPath();
        return null;
    }

    @AfterAll
    static void stop() throws Exception {
        // waitFor makes sure the process has ended before the temporary folder is removed.
        daemon.destroy();
        daemon.waitFor();
    }

    /** java -Dreleased.home=... scanserver.released.Main, as the README gives it. */
    static Process startDaemon(ReleaseHome h) throws Exception {
        return startDaemon(h.home);
    }

    /** Log4j is told that this is no web app, as in an installation: the tests' class path holds a servlet API (Tomcat). */
    static Process startDaemon(File home) throws Exception {
        // Runs the test's own Java and class path with the home as the working folder; stdout and
        // stderr go together into released.out in the home, apart from the daemon's log under
        // logs/.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Dlog4j2.is.webapp=false", "-Dreleased.home=" + home.getAbsolutePath(), Main.class.getName())
            .directory(home).redirectErrorStream(true).redirectOutput(new File(home, "released.out")).start();
    }

    static ReleaseParam param(String name, String value) {
        // The name is passed twice, as the constructor's first two arguments.
        return new ReleaseParam(name, name, value, true, false);
    }

    static String log(ReleaseHome h) throws Exception {
        return log(h.home);
    }

    static String log(File home) throws Exception {
        File log = new File(home, "logs/released.log");
        // An empty string before the log exists, so a poll that calls contains() just sees no
        // match.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Waits for the batch's release run to end as given ("Y" finished, "N" not) and returns its attempts. */
    static int awaitRun(ReleaseHome h, long batchId, String finished, int attempts) throws Exception {
        for (int i = 0; i < 600; i++) {
            // Takes the newest run with the wanted finished flag and at least the wanted number of
            // attempts; a query of two columns comes back as an Object[].
            Object[] run = (Object[]) h.query("select finished, attempts from BatchReleaseRuns where nodeId = ? and finished = ?"
                    + " and attempts >= ? order by id desc limit 1", batchId, finished, attempts);
            // Also waits until the batch's workflow process is no longer PROCESSING, so the daemon
            // has let go of it; count(*) is compared as text because its numeric type depends on
            // the database.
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
        List<Long> batchIds = new ArrayList<>();
        for (int i = 0; i < 2; i++) { // the second batch appends to the file that the first one wrote
            // Each pass adds a new job and a new CSV destination but names the same file, with
            // APPEND as the action for an existing file.
            long batchId = home.addBatch(CsvReleaseCommon.createCsvReleaseDestination(), param("OutputDirectory", out.getPath()),
                    param("OutputFilename", "batches.csv"), param("ExistingFileAction", "APPEND"),
                    param("OutputFields", ObjUtils.objToXml(new ArrayList<>(Arrays.asList("${BatchID}", "${BatchName}")))));
            awaitRun(home, batchId, "Y", 1);
            batchIds.add(batchId);
        }
        List<String> lines = Files.readAllLines(new File(out, "batches.csv").toPath());
        // Two batches of one document each give exactly two lines.
        assertEquals(2, lines.size(), "no empty line between the batches: " + lines);
        // Each line starts with the batch id and the batch's name, separated by ';', in the order
        // of the output fields.
        for (int i = 0; i < 2; i++)
            assertTrue(lines.get(i).startsWith(batchIds.get(i) + ";Batch "), lines.get(i));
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
            // One page gives one image; 600 is the width of the page that ReleaseHome.addBatch
            // draws.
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
            // The text layer must hold the word drawn on the page, which only the OCR can have put
            // there.
            assertTrue(new PDFTextStripper().getText(pdf).contains("RELEASED"));
        }
    }

    @Test
    void diskReleaseWritesTheVelocityTemplateForTheBatch() throws Exception {
        File template = new File(dir, "batch.vm");
        // The template calls the batch's getters, so its output shows that the daemon passed the
        // batch in as $batch.
        Files.write(template.toPath(), "<batch id=\"$batch.getId()\" pages=\"$batch.getPageCount()\"/>".getBytes(StandardCharsets.UTF_8));
        File out = new File(dir, "disk");
        long batchId = home.addBatch(new ReleaseDestination("Text file", "scanserver.released.dests.DiskRelease"),
                param("Template", template.getAbsolutePath()), param("OutputDirectory", out.getPath()));
        awaitRun(home, batchId, "Y", 1);
        // The file is named after the batch id; the page count is 1 because addBatch makes one
        // page.
        assertEquals("<batch id=\"" + batchId + "\" pages=\"1\"/>",
                new String(Files.readAllBytes(new File(out, batchId + ".xml").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void fileMoveReleaseMovesTheNamedFile() throws Exception {
        File from = new File(dir, "in.txt");
        Files.write(from.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // ${BatchID} in the target path is replaced by the batch's id, as the check of the moved
        // file below expects.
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
        // The lifecycle functions go on the destination, the release function on the batch's
        // configuration.
        dest.setParameters(Arrays.asList(param("ScriptInit", "function configure(cfg, log) {}\n"
                + "function getMaxConcurrentThreads() { return 1; }\nfunction start() {}\nfunction stop() {}")));
        long batchId = home.addBatch(dest, param("ScriptRelease", "function release(ctx) {"
                + " var w = new java.io.FileWriter('" + out.getAbsolutePath() + "');"
                + " w.write('released ' + ctx.getReleaseItem().getId()); w.close(); }"));
        awaitRun(home, batchId, "Y", 1);
        // ctx.getReleaseItem().getId() must be the batch id for the written text to match.
        assertEquals("released " + batchId, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void cyvarenReleaseSendsTheBatchToTheCollectionServer() throws Exception {
        File folder = new File(dir, "cyvaren");
        // Port 0 lets the server take a free port, which is read back through getPort().
        CollectionServer server = new CollectionServer(folder, 0);
        try {
            long batchId = home.addBatch(new ReleaseDestination("Cyvaren", "scanserver.released.dests.CyvarenBatchRelease"),
                    param(CyvarenReleaseCommon.PARAM_URL, "http://127.0.0.1:" + server.getPort() + CollectionServer.PATH),
                    param(CyvarenReleaseCommon.PARAM_USERNAME, "release"));
            awaitRun(home, batchId, "Y", 1);
            File[] batches = new File(folder, "batches").listFiles();
            // The server keeps one folder per received batch under batches/.
            assertEquals(1, batches.length);
            String xml = new String(Files.readAllBytes(new File(batches[0], "batch.xml").toPath()), StandardCharsets.UTF_8);
            // The description comes from addBatch; the page's file name and its bytes must arrive
            // unchanged.
            assertTrue(xml.contains("Description=\"Made for the test\"") && xml.contains("ImportFileName=\"p1.png\""), xml);
            assertArrayEquals(Files.readAllBytes(new File(home.images, batchId + "/p1.png").toPath()),
                    Files.readAllBytes(new File(batches[0], "p1.png").toPath()));
        } finally {
            server.stop();
        }
    }

    @Test
    void cmisReleaseFilesTheImagesInAFolderOfTheRepository() throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(new File(dir, "tomcat").getPath());
        tomcat.setPort(0);
        // Calling getConnector() before start gives the server its HTTP connector; port 0 takes a
        // free port, read back with getLocalPort().
        tomcat.getConnector();
        // The CMIS webapp is read from target/cmis/inmemory, relative to the working folder.
        tomcat.addWebapp("/inmemory", new File("target/cmis/inmemory").getAbsolutePath());
        tomcat.start();
        try {
            String url = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/inmemory/services";
            CmisConnector cmis = new CmisConnector(url, null, null);
            String root = cmis.getRepositoryInfo("A1").getRootFolderId();
            File out = new File(dir, "cmis");
            ReleaseDestination dest = CmisReleaseCommon.newReleaseDestination();
            dest.setParameters(Arrays.asList(param(CmisReleaseCommon.PARAM_THREADS, "1"), param(CmisReleaseCommon.PARAM_CMIS_URL, url)));
            // The images are first written to out, then filed into the repository by the CMIS
            // configuration.
            long batchId = addCmisBatch(dest, out, root);
            awaitRun(home, batchId, "Y", 1);
            // The sub-folder mapping names the folder after the batch, and the document mapping
            // names the document scan.tif.
            CmisProperties folder = child(cmis, root, "Batch " + batchId);
            CmisProperties doc = child(cmis, folder.getObjectId(), "scan.tif");
            assertEquals("cmis:document", doc.getBaseTypeId());
            Long length = null;
            for (CmisProperty p : doc.getProperties().getProperty())
                if (p.getPropertyDefinitionId().equals("cmis:contentStreamLength"))
                    length = ((CmisPropertyInteger) p).getValue().get(0).longValue();
            // The repository's content length must equal the size of the TIFF that the images
            // release wrote.
            assertEquals((Long) new File(out, "doc.tif").length(), length);

            // a release that the repository refuses keeps the repository's fault in the run
            long failedId = addCmisBatch(dest, out, "no-such-folder");
            // With the maximum at 2 attempts, the run ends unfinished after its second try.
            awaitRun(home, failedId, "N", 2);
            byte[] error = (byte[]) home.query("select error from BatchReleaseRuns where nodeId = ? order by id desc limit 1", failedId);
            // The error column holds the run's exception in Java serialized form; the loop follows
            // the cause chain down to the repository's CmisException.
            Throwable fault = (Throwable) new ObjectInputStream(new ByteArrayInputStream(error)).readObject();
            while (fault != null && !(fault instanceof CmisException))
                fault = fault.getCause();
            // OBJECT_NOT_FOUND is the repository's answer for a folder id that does not exist.
            assertEquals(EnumServiceException.OBJECT_NOT_FOUND, ((CmisException) fault).getFaultInfo().getType());
        } finally {
            tomcat.stop();
            tomcat.destroy();
        }
    }

    /** A batch released as images into the folder, then filed in a sub-folder "Batch <id>" of the repository's folder. */
    static long addCmisBatch(ReleaseDestination dest, File out, String folderId) throws Exception {
        // Two configurations on one batch class, run in this order: the images destination writes
        // doc.tif, then the CMIS one files it.
        return home.addBatch(
                ReleaseHome.config(ImagesReleaseCommon.createImagesReleaseDestination(false), param("OutputDirectory", out.getPath()),
                        param("OutputFilename", "doc")),
                ReleaseHome.config(dest, param(CmisReleaseCommon.PARAM_CMIS_REPOSITORY, CmisReleaseCommon.encodeRepositoryInfo("A1", "A1")),
                        param(CmisReleaseCommon.PARAM_CMIS_DEST_FOLDER, CmisReleaseCommon.encodeFolderInfo(folderId, "/")),
                        param(CmisReleaseCommon.PARAM_EXPORT_FOLDERS, "false"),
                        param(CmisReleaseCommon.PARAM_SUB_FOLDER_MAPPING, mapping("cmis:folder", ValueOption.newExpressionValueOption("Batch ${BatchID}"))),
                        param(CmisReleaseCommon.PARAM_DOC_CLASS_MAPPING, mapping("cmis:document", ValueOption.newChoiceValueOption("scan.tif")))));
    }

    /** A type mapping for objects without index class: the type, and the value of the object's name. */
    static String mapping(String typeId, SingleValueOption name) {
        // The option is typed STRING, and its value becomes the object's cmis:name.
        name.setPropertyType("STRING");
        Map<String, ValueOption> values = new HashMap<>();
        values.put("cmis:name", name);
        // The mapping reaches the destination in encoded form, as a parameter string.
        return IndexClassMapping.encodeTypeMappings(new IndexClassMapping(typeId, typeId, null, values));
    }

    static CmisProperties child(CmisConnector cmis, String folderId, String name) throws Exception {
        // Searches only the folder's direct children by name; the AssertionError names the object
        // and the folder when none matches.
        for (CmisObjectInFolderType child : cmis.getFolderChildren("A1", folderId)) {
            CmisProperties props = new CmisProperties(child.getObject().getProperties().getProperty());
            if (name.equals(props.getName()))
                return props;
        }
        throw new AssertionError(name + " not in folder " + folderId);
    }

    @Test
    void aFailingReleaseIsTriedUpToTheMaximumAttempts() throws Exception {
        File notADir = new File(dir, "plain-file");
        // A regular file where the CSV release expects its output directory.
        Files.write(notADir.toPath(), new byte[] { 1 });
        long batchId = home.addBatch(CsvReleaseCommon.createCsvReleaseDestination(), param("OutputDirectory", notADir.getPath()));
        // Two attempts, the configured maximum, both failing.
        assertEquals(2, awaitRun(home, batchId, "N", 2));
        // The wait leaves room for the polls that could start a third attempt, which the next
        // check rules out.
        Thread.sleep(3000);
        assertEquals("2", home.query("select max(attempts) from BatchReleaseRuns where nodeId = ?", batchId).toString());
        // After the last failed attempt the batch's workflow process is left in ERROR.
        assertEquals("ERROR", home.query("select stepState from WFProcesses where nodeId = ?", batchId));
    }
}
