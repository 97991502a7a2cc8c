/*
 * Checks ObjUtils serialization. A job setup survives XML together with its back references, and a
 * batch tree survives the minimal JSON form. Malformed XML is refused with a RuntimeException.
 */
package scanclient.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;

class ObjUtilsTest {

    @Test
    void jobSetupSurvivesXmlAndTreeSurvivesJson() {
        Job job = new Job();
        job.setName("Setup");
        DocumentClass dc = new DocumentClass();
        dc.setName("Letter");
        dc.addFormType(new FormType("Plain", "plain letters"));
        job.setDocumentClasses(new HashSet<DocumentClass>(Collections.singleton(dc)));

        Job back = (Job) ObjUtils.objFromXml(ObjUtils.objToXml(job));
        assertEquals("Setup", back.getName());
        DocumentClass dcBack = back.getDocumentClasses().iterator().next();
        assertEquals("Letter", dcBack.getName());
        // The form type points back to the very class object that was read, so the back reference
        // is rebuilt and not duplicated.
        assertSame(dcBack, dcBack.getFormTypes().get(0).getDocClass());

        Batch batch = new Batch();
        batch.setName("B");
        job.add(batch);
        Document d = new Document();
        batch.add(d);
        Page p = new Page();
        p.setFileName("p.tif");
        d.add(p);
        // the server's batch upload reads the batch's job
        Batch b2 = ((Job) ObjUtils.objFromJson(ObjUtils.batchToJsonMinimal(batch, true))).getBatch();
        assertEquals("B", b2.getName());
        assertEquals("p.tif", b2.getPages().get(0).getFileName());
        // After parsing, the page's getBatch is the new batch, so parent links are restored down
        // to the pages.
        assertSame(b2, b2.getPages().get(0).getBatch());
    }

    @Test
    void brokenXmlIsRefused() {
        // The XML stops inside an open element.
        assertThrows(RuntimeException.class, () -> ObjUtils.objFromXml("<scanclient.model.Job><name>"));
    }
}
