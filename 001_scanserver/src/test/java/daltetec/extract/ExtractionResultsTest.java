/*
 * Checks when extraction results treat a field's recognition on a document as complete, using one
 * field with five zones on two sample pages. The document has a single page, so the zone on the
 * second sample page is left out. On the first page, only zones that are read, through an OCR
 * profile or by copying another zone's value, must have a result.
 */
package daltetec.extract;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.BatchPersistConst;
import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.Page;
import scanclient.model.index.Field;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexZone;
import scanclient.model.index.OCRProfile;
import scanclient.model.index.SamplePage;

class ExtractionResultsTest {
    @TempDir
    Path dir;

    /**
     * Adds a zone for the field to the sample page and returns it for further setup.
     */
    private static IndexZone zone(Field field, SamplePage sample) {
        IndexZone zone = new IndexZone();
        zone.setField(field);
        sample.addIndexZone(zone);
        return zone;
    }

    private static ExtractionData data(String value, float confidence) {
        ExtractionData data = new ExtractionData();
        data.setValue(value);
        data.setConfidence(confidence);
        return data;
    }

    @Test
    void aFieldIsCompleteOnceEachOfItsReadZonesOnTheDocumentHasAResult() {
        // Points the persistence folders at the temporary directory.
        BatchPersistConst.init(dir.toString(), dir.toString(), dir.toString(), false);
        Field number = new Field();
        number.setName("Number");
        SamplePage first = new SamplePage("first");
        first.setPageNumber(1);
        SamplePage second = new SamplePage("second");
        second.setPageNumber(2);
        IndexZone left = zone(number, first);
        left.setRecognitionProfile(new OCRProfile());
        IndexZone right = zone(number, first);
        right.setRecognitionProfile(new OCRProfile());
        IndexZone copy = zone(number, first);
        copy.setUseValueFrom(left);
        zone(number, first); // not read: neither a profile nor a source zone
        zone(number, second).setRecognitionProfile(new OCRProfile()); // its page is missing from the document
        FormType form = new FormType("Standard", "");
        form.addSamplePage(first);
        form.addSamplePage(second);
        Document doc = new Document();
        doc.setFormType(form);
        Page page = new Page();
        doc.add(page);

        ExtractionResults results = new ExtractionResults(false);
        ExtractionData low = data("17", 0.4f);
        ExtractionData high = data("71", 0.8f);
        results.saveResult(new ExtractionTask(page, left), null, low);
        results.saveResult(new ExtractionTask(page, right), null, high);
        // Two of the three read zones have results, so the field is not yet complete.
        assertFalse(results.isIndexFieldRecognitionComplete(doc, number));
        // A null result still counts as the copy zone's result and completes the field.
        results.saveResult(new ExtractionTask(page, copy), null, null);
        assertTrue(results.isIndexFieldRecognitionComplete(doc, number));

        assertSame(low, results.getTaskResult(new ExtractionTask(page, left)));
        List<ExtractionData> extracted = results.getIndexFieldExtractedData(doc, number, true);
        // The copy zone's null result does not appear in the collected list.
        assertEquals(List.of(low, high), extracted);
        // 0.8 beats 0.4, so the highest-confidence result is the very object high.
        assertSame(high, ExtractionResults.getMaxConfidenceResult(extracted));
        // After the collecting call with true, the field no longer reads as complete, so that call
        // has consumed its results.
        assertFalse(results.isIndexFieldRecognitionComplete(doc, number));
    }
}
