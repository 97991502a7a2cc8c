package scanserver.importd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

import com.miriria.importd.sources.DocumentSourceConfiguration;

import scanclient.model.Batch;
import scanclient.util.ObjUtils;

import scanserver.importd.sources.XmlDocumentSourceConfiguration;
import scanserver.importd.sources.providers.BatchProviderException;
import scanserver.importd.sources.providers.XmlDocumentSourceBatchProvider;

/**
 * Batch XML files (XmlDocumentSource), read as they are or through a batch provider plug-in.
 */
class XmlImportTest extends DaemonTestBase {
    /** A plug-in (registered for the ServiceLoader among the test resources): "name;page;page…" lines. */
    public static class LineBatchProvider implements XmlDocumentSourceBatchProvider {
        public String getName() { return "lines"; }
        public Map<String, String> getProperties() { return new java.util.HashMap<String, String>(); }
        public void start(Map<String, Object> props, Logger logger) { }
        public void stop() { }
        public Object getBatchAsXmlFileOrString(File file) throws BatchProviderException {
            try {
                String[] parts = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim().split(";");
                return batchXml(parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
            } catch (java.io.IOException e) {
                throw new BatchProviderException(e);
            }
        }
    }

    static String batchXml(String name, String... pages) {
        StringBuilder xml = new StringBuilder("<ImageTrust><batch><name>" + name + "</name><jobName>Invoices</jobName><folder><document>");
        for (String p : pages)
            xml.append("<page><fileName>").append(p).append("</fileName></page>");
        return xml.append("</document></folder></batch></ImageTrust>").toString();
    }

    private XmlDocumentSourceConfiguration xmlFolder(String name, String mask) throws Exception {
        XmlDocumentSourceConfiguration c = new XmlDocumentSourceConfiguration();
        c.setName(name);
        c.setJobInstanceId(42);
        c.setWatchDirectory(new File(watch, name).getAbsolutePath());
        c.setFileMask(mask);
        c.setPollPeriodSec(1);
        c.setModificationThreshold(1);
        ObjUtils.objToXml(c, new File(home, "conf/" + name + ".xml"));
        return c;
    }

    private void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        f.setLastModified(System.currentTimeMillis() - 60000);
    }

    /**
     * One batch from an XML file with two pages, whose files are moved whole to the done folder, one
     * from a plug-in's file; a file naming a missing page fails and is moved to the failure folder.
     */
    @Test
    void batchFilesBecomeBatches() throws Exception {
        XmlDocumentSourceConfiguration xml = xmlFolder("xml", "*.xml");
        File done = new File(home, "done"), failed = new File(home, "failed");
        done.mkdirs();
        failed.mkdirs();
        xml.setSuccessAction(DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory);
        xml.setSuccessMoveToFolder(done.getAbsolutePath());
        xml.setFailureAction(DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory);
        xml.setFailureMoveToFolder(failed.getAbsolutePath());
        xml.setMaxRetries(0);
        ObjUtils.objToXml(xml, new File(home, "conf/xml.xml"));
        XmlDocumentSourceConfiguration provided = xmlFolder("provided", "*.txt");
        provided.setBatchProviderImplClassName(LineBatchProvider.class.getName());
        ObjUtils.objToXml(provided, new File(home, "conf/provided.xml"));
        page(new File(watch, "xml/a.png"));
        page(new File(watch, "xml/b.png"));
        write(new File(watch, "xml/batch.xml"), batchXml("From XML", "a.png", "b.png"));
        write(new File(watch, "xml/missing.xml"), batchXml("Missing page", "nowhere.png"));
        byte[] a = Files.readAllBytes(new File(watch, "xml/a.png").toPath());
        byte[] missing = Files.readAllBytes(new File(watch, "xml/missing.xml").toPath());
        page(new File(watch, "provided/c.png"));
        write(new File(watch, "provided/batch.txt"), "From plug-in;c.png");
        startDaemon();

        File[] batches = awaitBatches(2);
        Thread.sleep(2000);
        Main.stop(null);
        assertEquals(2, server.getBatchesFolder().list().length, "a file naming a missing page makes none");
        TreeSet<String> names = new TreeSet<String>();
        int pages = 0;
        for (File b : batches) {
            Batch batch = (Batch) ObjUtils.objFromXml(new File(b, "batch.xml"));
            names.add(batch.getName());
            pages += batch.getPageCount();
            assertEquals(batch.getPageCount() + 1, b.list().length, "batch.xml and every page image");
        }
        assertEquals("[From XML, From plug-in]", names.toString());
        assertEquals(3, pages);
        for (String f : new String[] { "xml/batch.xml", "xml/a.png", "xml/b.png", "provided/batch.txt", "provided/c.png" })
            assertFalse(new File(watch, f).exists(), "imported files are moved or deleted: " + f);
        assertEquals("[a.png, b.png, batch.xml]", new TreeSet<String>(java.util.Arrays.asList(done.list())).toString());
        assertArrayEquals(a, Files.readAllBytes(new File(done, "a.png").toPath()), "a moved file keeps its bytes");
        assertArrayEquals(missing, Files.readAllBytes(new File(failed, "missing.xml").toPath()), "a failed file is moved whole");
    }
}
