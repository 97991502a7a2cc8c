/*
 * Switches job 42 to treating PDFs as page images, watches the whole watch folder for *.pdf, and
 * writes a two-page PDF with PDFBox, each page showing one line of text. After the daemon makes
 * the batch, each page image is read back with Tesseract. Each image is checked for its own page's
 * text, which confirms both the page count and the page order.
 */
package scanserver.importd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;

import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.util.ObjUtils;

import scanserver.importd.sources.FileSystemDocumentSourceConfiguration;

import standin.tesseract.Tesseract;

/**
 * A PDF file in a watched folder of a job that takes PDF files as page images: each of its pages,
 * rendered by Pdf2Tiff_PDFium, becomes a page image of the batch that shows the page's text.
 */
class PdfImportTest extends DaemonTestBase {

    @Test
    void pdfPagesBecomePageImages() throws Exception {
        // setUp wrote this job file. It is reloaded, changed and rewritten before the daemon
        // starts, so the daemon reads the new flag.
        File jobFile = new File(server.getBatchesFolder().getParentFile(), "jobs/Invoices.xml");
        Job job = (Job) ObjUtils.objFromXml(jobFile);
        job.setPdfsAsImages(true);
        ObjUtils.objToXml(job, jobFile);
        FileSystemDocumentSourceConfiguration c = new FileSystemDocumentSourceConfiguration();
        c.setName("pdfs");
        c.setJobInstanceId(42);
        c.setWatchDirectory(watch.getAbsolutePath());
        c.setFileMask("*.pdf");
        c.setPollPeriodSec(1);
        c.setModificationThreshold(1);
        ObjUtils.objToXml(c, new File(home, "conf/pdfs.xml"));
        File pdf = new File(watch, "invoice.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (String text : new String[] { "FIRST PAGE", "SECOND PAGE" }) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 24);
                    // 72, 600 are PDF points measured from the bottom-left corner, which places
                    // the 24 pt line in the upper part of a default page.
                    content.newLineAtOffset(72, 600);
                    content.showText(text);
                    content.endText();
                }
            }
            doc.save(pdf);
        }
        // Backdated past the one-second modification threshold, so the first poll takes the file.
        pdf.setLastModified(System.currentTimeMillis() - 60000);
        startDaemon();

        File[] batches = awaitBatches(1);
        Thread.sleep(2000);
        Main.stop(null);
        assertEquals(1, batches.length);
        List<Page> pages = ((Batch) ObjUtils.objFromXml(new File(batches[0], "batch.xml"))).getPages();
        assertEquals(2, pages.size());
        for (int i = 0; i < 2; i++) {
            // Page file names come from batch.xml and are resolved inside the batch folder.
            byte[] image = Files.readAllBytes(new File(batches[0], pages.get(i).getFileName()).toPath());
            String text = Tesseract.read(image).lines.stream().map(Tesseract.Line::text).collect(Collectors.joining("\n"));
            assertTrue(text.contains(i == 0 ? "FIRST PAGE" : "SECOND PAGE"), text);
        }
    }
}
