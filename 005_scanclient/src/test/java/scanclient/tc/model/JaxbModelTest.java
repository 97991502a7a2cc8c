/*
 * Tests conversion in both directions between the internal job and batch model and the generated
 * JAXB classes under the ImageTrust root. setUp builds a job with folder level on, a folder class
 * "Account" and a document class "Invoice" whose fields share one CHAR field type. batchOf hangs a
 * batch from that job with a folder, a document of the second form type, two field rows, a
 * property, two pages and an annotation. Reading back takes getModelObjects of the job, so class
 * and form type references resolve to the setup's own objects.
 */
package scanclient.tc.model;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.Batch;
import scanclient.model.BatchPersistConst;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.model.annotations.RectangleAnnotation;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FolderClass;
import scanclient.model.index.FormType;
import scanclient.tc.model.generated.ImageTrust;
import scanclient.tc.model.generated.XMLBatch;
import scanclient.tc.model.generated.XMLDocument;
import scanclient.tc.model.generated.XMLJob;

class JaxbModelTest {
    @TempDir
    Path dir;

    /**
     * These are rebuilt for each test; amount and number share the one FieldType text, which the
     * job setup round trip expects to come back as a single type.
     */
    Job job;
    FolderClass account;
    DocumentClass invoice;
    Field amount;
    Field number;

    @BeforeEach
    void setUp() {
        BatchPersistConst.init(dir.toString(), dir.toString(), dir.toString(), false);
        FieldType text = new FieldType();
        text.setName("Text");
        text.setDataType(FieldType.FieldDataType.CHAR);
        account = new FolderClass();
        account.setName("Account");
        number = new Field();
        number.setName("Number");
        number.setType(text);
        account.addField(number);
        invoice = new DocumentClass();
        invoice.setName("Invoice");
        // jobScript below is removed by the customization test, but this class script is expected
        // to survive it.
        invoice.setScript("secret()");
        amount = new Field();
        amount.setName("Amount");
        amount.setType(text);
        invoice.addField(amount);
        invoice.addFormType(new FormType("Standard", ""));
        // A second form type, so the document can use index 1 and the round trip must find that
        // type and not the first one.
        invoice.addFormType(new FormType("Short", ""));
        job = new Job();
        job.setId(7);
        job.setName("Invoices");
        job.setScript("jobScript()");
        job.setUseFolderLevel(true);
        job.getFolderClasses().add(account);
        job.getDocumentClasses().add(invoice);
    }

    private Batch batchOf(Job j) {
        Batch batch = new Batch();
        batch.setName("Batch 1");
        j.add(batch);
        Folder folder = new Folder();
        batch.add(folder);
        folder.setIndexClass(account);
        folder.setFieldValueAt(number, 0, "A-1");
        Document doc = new Document();
        folder.add(doc);
        doc.setFormType(invoice.getFormTypes().get(1));
        doc.setFieldValueAt(amount, 0, "12");
        // Two rows for amount, so the round trip must keep a multi-valued field in order.
        doc.setFieldValueAt(amount, 1, "30");
        doc.setProperty("origin", "mail");
        // The second file name carries a "|2" suffix, which must come back unchanged.
        for (String name : new String[] { "p1.tif", "p2.tif|2" }) {
            Page p = new Page();
            p.setFileName(name);
            p.setDpiX(300);
            doc.add(p);
        }
        RectangleAnnotation a = new RectangleAnnotation();
        a.setPosition(10, 5);
        a.setSize(40, 20);
        a.setComment("seen");
        // The annotation goes only on the second page, at x 10 with width 40, the values read back
        // later.
        doc.getPages().get(1).addAnnotation(a);
        return batch;
    }

    /** The import daemon's way: XML text through the JAXB context of the package. */
    private static ImageTrust throughText(ImageTrust root) throws Exception {
        JAXBContext ctx = JAXBContext.newInstance(JaxbConst.JAXB_PACKAGE);
        StringWriter w = new StringWriter();
        // The root is marshalled to a string and a new root is unmarshalled from it, so only what
        // the XML holds reaches the checks, not shared Java references.
        ctx.createMarshaller().marshal(root, w);
        return (ImageTrust) ctx.createUnmarshaller().unmarshal(new StringReader(w.toString()));
    }

    @Test
    void batchRoundTripKeepsTreeFieldsPagesAndAnnotations() throws Exception {
        Batch batch = batchOf(job);
        // The batch list goes in the second argument of convertModel; the other arguments are null
        // here.
        ImageTrust xml = throughText(InternalToJaxbModelConverter.convertModel(null, Arrays.asList(batch), null, null, null));

        List<Job> jobs = JaxbToInternalModelConverter.getBatches(xml, JaxbToInternalModelConverter.getModelObjects(job));
        Batch copy = jobs.get(0).getBatch();
        assertEquals("Batch 1", copy.getName());
        // The job id 7 comes back on the batch, taken from the job it was converted under.
        assertEquals(7, copy.getJobId());
        assertEquals(batch.getUuid(), copy.getUuid());
        Folder folder = copy.getFolders().get(0);
        // assertSame: the folder's class is the setup's own FolderClass object, not a copy built
        // from the XML.
        assertSame(account, folder.getIndexClass());
        assertEquals("A-1", folder.getFieldValue(number));
        Document doc = copy.getDocuments().get(0);
        assertSame(invoice.getFormTypes().get(1), doc.getFormType());
        assertArrayEquals(new String[] { "12", "30" }, doc.getFieldValues(amount));
        assertEquals("mail", doc.getProperty("origin"));
        assertEquals(Arrays.asList("p1.tif", "p2.tif|2"),
                Arrays.asList(doc.getPages().get(0).getFileName(), doc.getPages().get(1).getFileName()));
        assertEquals(300, doc.getPages().get(0).getDpiX());
        RectangleAnnotation a = (RectangleAnnotation) doc.getPages().get(1).getAnnotations().get(0);
        assertEquals(10, a.getX());
        assertEquals(40, a.getWidth());
        assertEquals("seen", a.getComment());
    }

    @Test
    void batchFollowsTheJobStructureAndNamesItsJob() throws Exception {
        ImageTrust xml = throughText(InternalToJaxbModelConverter.convertModel(null,
                Arrays.asList(batchOf(job)), null, null, null));
        // xb is the XML batch object itself, so the edits below change xml in place before each
        // new read.
        XMLBatch xb = xml.getBatch().get(0);

        // a job without folder level takes only the documents directly in the batch
        job.setUseFolderLevel(false);
        // With folder level off, the folder and the document inside it are skipped, so the batch
        // has no children.
        assertEquals(0, JaxbToInternalModelConverter.getBatches(xml, JaxbToInternalModelConverter.getModelObjects(job))
                .get(0).getBatch().getChildCount());
        XMLDocument xd = xb.getFolder().get(0).getDocument().get(0);
        xd.setDocumentClass("Invoice");
        // The folder's document is added directly to the batch with its class named "Invoice",
        // which gives the flat job a document; that document resolves to the invoice class object.
        xb.getDocument().add(xd);
        Batch flat = JaxbToInternalModelConverter.getBatches(xml, JaxbToInternalModelConverter.getModelObjects(job))
                .get(0).getBatch();
        assertSame(invoice, ((Document) flat.getChildAt(0)).getIndexClass());

        // the job is found by name when the UUID is not the job's
        xb.setJobUuid("other");
        // The UUID no longer matches, but the job name "Invoices" still does, so one batch comes
        // back; once the name is also unknown, reading fails with IllegalArgumentException.
        assertEquals(1, JaxbToInternalModelConverter.getBatches(xml, JaxbToInternalModelConverter.getModelObjects(job)).size());
        xb.setJobName("Unknown");
        assertThrows(IllegalArgumentException.class,
                () -> JaxbToInternalModelConverter.getBatches(xml, JaxbToInternalModelConverter.getModelObjects(job)));
    }

    @Test
    void jobSetupRoundTripJoinsClassesAndFieldTypes() throws Exception {
        ScanProfile profile = new ScanProfile();
        profile.setName("Duplex");
        job.addAllowedScanProfile(profile);
        // The job setup is written together with a global script and then read back into the
        // ModelObjects lists.
        String xml = JaxbUtil.jobsToXml(Collections.singletonList(job), "globalScript()");
        JaxbToInternalModelConverter.ModelObjects all = JaxbUtil.getAllDataFromXml(xml);

        assertEquals("globalScript()", all.globalScript);
        Job copy = all.JOBs.get(0);
        assertEquals("Invoices", copy.getName());
        assertEquals(job.getUuid(), copy.getUuid());
        assertTrue(copy.isUseFolderLevel());
        DocumentClass dc = all.DCs.get(0);
        assertEquals(invoice.getUuid(), dc.getUuid());
        // The job's class set holds the same DocumentClass object as the class list, so references
        // are joined, not copied.
        assertSame(dc, copy.getDocumentClasses().iterator().next());
        assertSame(all.FCs.get(0), copy.getFolderClasses().iterator().next());
        assertEquals(1, all.FTs.size());
        // The one FieldType shared by both fields comes back once, and both fields point to that
        // same object.
        assertSame(all.FTs.get(0), dc.getFieldByName("Amount").getType());
        assertSame(all.FTs.get(0), all.FCs.get(0).getFieldByName("Number").getType());
        // Form types keep their order, so index 1 is still "Short".
        assertEquals("Short", dc.getNonDeletedFormTypes().get(1).getName());
        assertEquals(profile.getUuid(), all.SPs.get(0).getUuid());
        assertSame(all.SPs.get(0), copy.getAllowedScanProfiles().get(0));
    }

    @Test
    void customizationLeavesOutAndChangesObjects() {
        // The job is passed in the first argument. shouldConvert leaves out every FolderClass, and
        // customConvert blanks the script of an XMLJob it is handed.
        ImageTrust xml = InternalToJaxbModelConverter.convertModel(Arrays.asList(job), null, null, null,
                new ConversionCustomization() {
                    @Override
                    public boolean shouldConvert(Object o) {
                        return !(o instanceof FolderClass);
                    }

                    @Override
                    public void customConvert(Object o) {
                        if (o instanceof XMLJob) {
                            ((XMLJob) o).setScript(null);
                        }
                    }
                });
        assertNull(xml.getJob().get(0).getScript());
        assertTrue(xml.getFolderClass().isEmpty());
        // The document class script is not touched, because only XMLJob scripts are cleared.
        assertEquals("secret()", xml.getDocumentClass().get(0).getScript());
    }
}
