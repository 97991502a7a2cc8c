/*
 * Builds a two-page PDF in memory with one word on each page. It checks that PdfConverter returns
 * one OcrPage per page and that each page holds only its own text.
 */
package daltetec.pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;

import daltetec.model.ocr.OcrPage;

class PdfConverterTest {

    @Test
    void eachPageKeepsItsOwnText() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (String text : new String[] { "First", "Second" }) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 12);
                    cs.newLineAtOffset(50, 700);
                    cs.showText(text);
                    cs.endText();
                }
            }
            List<OcrPage> pages = PdfConverter.getThreadLocalInstance().convert(doc, 0, 1);
            assertEquals(2, pages.size());
            assertTrue(pages.get(0).getAsString().contains("First"));
            // Checking that the first page lacks "Second" catches text from a later page leaking
            // into an earlier result.
            assertFalse(pages.get(0).getAsString().contains("Second"));
            assertTrue(pages.get(1).getAsString().contains("Second"));
        }
    }
}
