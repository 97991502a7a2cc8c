/*
 * Exercises the batch model: a job with one document class creates batches whose documents hold
 * pages and index field rows, which the tests then split, duplicate, validate, save, reload and
 * edit. Before every test, setUp gives BatchPersistConst the per-test temporary folder for all
 * three of its paths. It then builds a job with one class, "Invoice", which holds one required
 * integer field and one form type. Tests reach the same objects through the job, invoices and
 * amount fields.
 */
package scanclient.model;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FormType;

class BatchTreeTest {
    @TempDir
    Path dir;

    Job job;
    DocumentClass invoices;
    Field amount;

    @BeforeEach
    void setUp() {
        // Runs before any batch is created, so each test starts with settings that point at its
        // own temporary directory.
        BatchPersistConst.init(dir.toString(), dir.toString(), dir.toString(), false);
        job = new Job();
        job.setName("Invoices");
        invoices = new DocumentClass();
        invoices.setName("Invoice");
        amount = new Field();
        amount.setName("Amount");
        FieldType t = new FieldType();
        // The field is an integer and is required, so requiredEmptyOrInvalidFieldsAreFound can
        // fail it both for having no value and for "abc".
        t.setDataType(FieldType.FieldDataType.INTEGER);
        amount.setType(t);
        amount.setRequired(true);
        invoices.addField(amount);
        // The class has exactly one form type, and the first test's getIndexClass check relies on
        // a new batch's document taking that type.
        invoices.addFormType(new FormType("Standard", ""));
        job.setDocumentClasses(new HashSet<DocumentClass>(Collections.singleton(invoices)));
    }

    /**
     * Builds a bare page that knows only its file name; it has no parent until it is added to a
     * document.
     */
    private static Page page(String name) {
        Page p = new Page();
        p.setFileName(name);
        return p;
    }

    @Test
    void newBatchGetsOneDocumentOfTheOnlyFormTypeAndPagesSplitIntoANewDocument() {
        Batch batch = job.createBatch();
        assertEquals("Batch 1", batch.getName());
        Document doc = batch.getLastDocument();
        assertNotNull(doc);
        assertTrue(doc.indexingRequired());
        assertSame(invoices, doc.getIndexClass());

        for (String n : Arrays.asList("a.tif", "b.tif", "c.tif")) {
            doc.add(page(n));
        }
        assertEquals(3, batch.getPageCount());
        // Index 1 is "b.tif", the middle page. Splitting there moves it and every later page into
        // a new document, so 3 pages become 1 + 2 and the old document keeps only "a.tif".
        Page b = batch.getPages().get(1);

        Document second = b.splitDocument();
        assertEquals(2, batch.getDocumentCount());
        assertEquals(1, doc.getPageCount());
        assertEquals(Arrays.asList("b.tif", "c.tif"), Arrays.asList(second.getPages().get(0).getFileName(),
                second.getPages().get(1).getFileName()));
        // After the split, the page's nearest Document ancestor is the new document, while its
        // batch stays the same.
        assertSame(second, b.getParentOfClass(Document.class));
        assertSame(batch, b.getBatch());
    }

    @Test
    void duplicateCopiesPagesAndKeepsOrDropsIndexData() {
        Batch batch = job.createBatch();
        Document doc = batch.getLastDocument();
        doc.indexingRequired();
        doc.add(page("a.tif"));
        doc.setFieldValueAt(amount, 0, "42");

        // duplicate(true) carries the field value "42" over, and duplicate(false) leaves amount
        // empty. The kept copy gets new page objects and a UUID of its own.
        Document kept = doc.duplicate(true);
        Document dropped = doc.duplicate(false);
        assertEquals("42", kept.getFieldValue(amount));
        assertEquals("", dropped.getFieldValue(amount));
        assertEquals(1, kept.getPageCount());
        assertNotSame(doc.getPages().get(0), kept.getPages().get(0));
        assertNotEquals(doc.getUuid(), kept.getUuid());
    }

    @Test
    void fieldRowsAreInsertedAndDeletedTogether() {
        Document doc = job.createBatch().getLastDocument();
        doc.setFieldValueAt(amount, 0, "1");
        doc.setFieldValueAt(amount, 1, "2");
        // Inserting at row 1 pushes "2" down, so rows ["1","2"] become ["1","","2"]; deleting row
        // 0 then leaves ["","2"].
        doc.insertRow(amount, 1);
        assertEquals(3, doc.getFieldRowCount(amount));
        assertArrayEquals(new String[] { "1", "", "2" }, doc.getFieldValues(amount));
        doc.deleteRow(amount, 0);
        assertArrayEquals(new String[] { "", "2" }, doc.getFieldValues(amount));
    }

    @Test
    void requiredEmptyOrInvalidFieldsAreFound() {
        Document doc = job.createBatch().getLastDocument();
        doc.indexingRequired();
        // The required integer field is tried in three states: no value and the non-number "abc"
        // both count as empty or invalid, and only "12" passes.
        assertTrue(doc.isAtLeastOneFieldEmptyOrInvalid(false));
        doc.setFieldValueAt(amount, 0, "abc");
        assertTrue(doc.isAtLeastOneFieldEmptyOrInvalid(false));
        doc.setFieldValueAt(amount, 0, "12");
        assertFalse(doc.isAtLeastOneFieldEmptyOrInvalid(false));
    }

    @Test
    void changingTheDocumentClassDropsTheIndexData() {
        Document doc = job.createBatch().getLastDocument();
        doc.indexingRequired();
        doc.setFieldValueAt(amount, 0, "12");
        DocumentClass other = new DocumentClass();
        other.addFormType(new FormType("Other", ""));
        // The new form type belongs to a different class, so switching to it clears the amount
        // that was entered under the old class.
        doc.setFormType(other.getFormTypes().get(0));
        assertEquals("", doc.getFieldValue(amount));
    }

    @Test
    void aBatchSplitOffALoadedBatchIsSavedInItsOwnFolder() throws Exception {
        Batch batch = job.createBatch();
        batch.getLastDocument().add(page("a.tif"));
        // A second document with its own page, so the batch has two documents to save and split.
        Document second = batch.createDocument();
        batch.add(second);
        second.add(page("b.tif"));
        batch.saveToLocalFile();

        Batch loaded = Batch.loadFromLocalFolder(batch.getBatchFolder());
        // Splitting the second document off the reloaded batch gives a new batch. Saving that one
        // must not rewrite the original folder, which still holds both pages when it is read
        // again.
        loaded.split(Collections.singletonList(loaded.getDocuments().get(1))).saveToLocalFile();
        assertEquals(2, Batch.loadFromLocalFolder(batch.getBatchFolder()).getPageCount());
    }

    @Test
    void aPropertyRecordedAfterASaveIsWritten() throws Exception {
        File file = dir.resolve("batch.props.xml").toFile();
        BatchPersistHelper helper = new BatchPersistHelper(file);
        Page p = page("a.tif");
        // A reason is recorded, the recorded properties are cleared, and another reason is
        // recorded; only the one recorded after the clear, "torn", may end up in the file.
        helper.persistUuidProperty(p, BatchPersistHelper.Property.WNode_rejectReason, "blurred");
        helper.deleteUuidProperties();
        helper.persistUuidProperty(p, BatchPersistHelper.Property.WNode_rejectReason, "torn");

        Object stored = null;
        // The file is polled instead of read once: up to 60 reads 100 ms apart, about 6 seconds,
        // stopping as soon as "torn" appears.
        for (int i = 0; i < 60 && !"torn".equals(stored); i++) {
            Thread.sleep(100);
            List<BatchPersistHelper.PropertyHolder> l = BatchPersistHelper.loadPropsFromFile(file).get(p.getUuid());
            // A page with no stored properties gives null from the map, so stored stays null and
            // the loop tries again.
            stored = l == null ? null : l.get(0).value;
        }
        assertEquals("torn", stored);
    }

    @Test
    void aBilevelPageIsInverted() throws Exception {
        Batch batch = job.createBatch();
        Page p = page("a.tif");
        batch.getLastDocument().add(p);
        // A new, unsaved batch may have no folder yet, so the folder is created before the image
        // is written to the page's full path.
        new File(batch.getBatchFolder()).mkdirs();
        // A fresh TYPE_BYTE_BINARY image has all bits zero, which reads back as black.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_BINARY), "tif", new File(p.getFullPath()));
        p.invert();
        // After invert, pixel (0,0) reads as opaque white, which is 0xFFFFFFFF in ARGB.
        assertEquals(0xFFFFFFFF, ImageIO.read(new File(p.getFullPath())).getRGB(0, 0));
    }
}
