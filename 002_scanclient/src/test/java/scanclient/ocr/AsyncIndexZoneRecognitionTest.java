/*
 * Sets up a job with one document class whose form type has a single sample page carrying one OCR
 * zone bound to the field Number, and puts a drawn page under that form in a new batch. Background
 * recognition then runs on the batch. A callback on the recognition singleton completes a future
 * when the result for that document and field arrives. The test checks the value read, its zone
 * and the stored result, and then that clearing the Tesseract results removes it.
 */
package scanclient.ocr;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miriria.tc.model.object.RecognitionEngine;

import scanclient.model.Batch;
import scanclient.model.BatchPersistConst;
import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexZone;
import scanclient.model.index.OCRProfile;
import scanclient.model.index.SamplePage;
import scanclient.model.index.Zone;

import daltetec.ocr.TesseractEngineHelper;

class AsyncIndexZoneRecognitionTest {
    @TempDir
    Path dir;

    @Test
    void queuedBatchReadsTheEmptyFieldFromItsZoneAndTellsTheCallback() throws Exception {
        BatchPersistConst.init(dir.toString(), dir.toString(), dir.toString(), false);
        try (Stream<Path> versions = Files.list(Path.of("/usr/share/tesseract-ocr"))) {
            // Tesseract is initialised from the first entry listed under /usr/share/tesseract-ocr,
            // so the test needs that folder to hold at least one entry.
            TesseractEngineHelper.initialize(versions.findFirst().get().toFile());
        }
        Field number = new Field();
        number.setName("Number");
        number.setType(new FieldType());
        Field other = new Field();
        other.setName("Other");
        other.setType(new FieldType());
        OCRProfile profile = new OCRProfile();
        profile.setEngine(RecognitionEngine.OCR_TESSERACT);
        IndexZone zone = new IndexZone();
        zone.setField(number);
        zone.setRecognitionProfile(profile);
        // The zone is given as fractions of the page: full width, top half.
        zone.setRectD(new Zone.RectD(0, 0, 1, 0.5));
        SamplePage sample = new SamplePage("first");
        sample.setPageNumber(1);
        sample.addIndexZone(zone);
        FormType form = new FormType("Standard", "");
        form.addSamplePage(sample);
        DocumentClass invoices = new DocumentClass();
        invoices.setName("Invoice");
        invoices.addField(number);
        invoices.addField(other);
        invoices.addFormType(form);
        Job job = new Job();
        job.setDocumentClasses(new HashSet<DocumentClass>(Collections.singleton(invoices)));
        Batch batch = job.createBatch();
        Document doc = batch.getLastDocument();
        doc.setFormType(form);
        Page page = new Page();
        page.setFileName("p1.png");
        doc.add(page);
        // the zone covers the upper half: only the number there is read
        BufferedImage img = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 200);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
        // The baselines at y 70 and 170 put the first number in the top 100 rows, inside the zone,
        // and the second number below it.
        g.drawString("4711", 40, 70);
        g.drawString("9999", 40, 170);
        g.dispose();
        new File(page.getBaseFolder()).mkdirs();
        ImageIO.write(img, "png", new File(page.getFullPath()));

        // Only Number has a zone, so only it needs extraction; Other belongs to the class but has
        // no zone.
        assertTrue(AsyncIndexZoneRecognition.fieldNeedsExtraction(doc, number));
        assertFalse(AsyncIndexZoneRecognition.fieldNeedsExtraction(doc, other));

        CompletableFuture<ExtractionData> done = new CompletableFuture<>();
        AsyncIndexZoneRecognition recognition = AsyncIndexZoneRecognition.getInstance();
        // Results for other documents or fields can also reach the callback, so it checks the
        // identities of doc and number before completing.
        recognition.setCallback((d, f, all, best) -> {
            if (d == doc && f == number) {
                done.complete(best);
            }
        });
        recognition.performRecognitionOnNode(batch);
        // Waits at most 60 seconds for the background recognition.
        ExtractionData best = done.get(60, TimeUnit.SECONDS);
        assertEquals("4711", best.getValue());
        assertSame(zone, best.getZone());
        assertSame(best, recognition.getIndexFieldResult(doc, number, false));

        // Clearing by engine drops the stored result, so the lookup then answers null.
        recognition.clearResults(Collections.singletonList(RecognitionEngine.OCR_TESSERACT));
        assertNull(recognition.getIndexFieldExtractedData(doc, number, false));
    }
}
