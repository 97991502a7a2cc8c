/*
 * Runs PdfRedactor.processPage on a single A4 page copied into a target document. The first case
 * draws the same white image twice, redacts part of only the first placement, then parses the
 * resulting content to see which images are drawn. The second case gives the source a bookmark and
 * an open action that point at its page, and checks that after processPage and copyDocInfo both
 * point at the redacted page in the target.
 */
package daltetec.pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.PDFCloneUtility;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.jupiter.api.Test;

class PdfRedactorTest {

    /**
     * Counts pixels whose RGB value is exactly black; the 0xffffff mask ignores alpha.
     */
    private static int blackPixels(PDXObject img) throws Exception {
        BufferedImage bi = ((PDImageXObject) img).getImage();
        int n = 0;
        for (int y = 0; y < bi.getHeight(); y++)
            for (int x = 0; x < bi.getWidth(); x++)
                if ((bi.getRGB(x, y) & 0xffffff) == 0) n++;
        return n;
    }

    @Test
    void redactedPlacementOfAnImageDrawnTwiceStaysRedacted() throws Exception {
        try (PDDocument doc = new PDDocument(); PDDocument target = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            // The image starts fully white, so any black pixel found later was added by redaction.
            BufferedImage white = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 20; y++)
                for (int x = 0; x < 20; x++)
                    white.setRGB(x, y, 0xffffff);
            PDImageXObject img = LosslessFactory.createFromImage(doc, white);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                // Each placement stretches the 20x20 image to 100x100 points, so one pixel covers
                // 5x5 points.
                cs.drawImage(img, 0, 0, 100, 100);
                cs.drawImage(img, 300, 300, 100, 100);
            }
            PdfRedactor.RedactionOptions opts = new PdfRedactor.RedactionOptions();
            opts.compressContentStream = false;
            // the lower left quarter of the first placement only
            PDPage redacted = new PdfRedactor(opts).processPage(page, null, target, new PDFCloneUtility(target),
                    new Area(new Rectangle2D.Double(0, 0, 50, 50)), new HashSet<>());

            // Pairs each Do operator with the name token just before it, giving the drawn images
            // in drawing order.
            PDFStreamParser parser = new PDFStreamParser(redacted);
            parser.parse();
            List<Object> tokens = parser.getTokens();
            List<COSName> drawn = new ArrayList<>();
            for (int i = 1; i < tokens.size(); i++) {
                if (tokens.get(i) instanceof Operator && ((Operator) tokens.get(i)).getName().equals("Do")) {
                    drawn.add((COSName) tokens.get(i - 1));
                }
            }
            // The 50x50-point area covers one quarter of the first placement: at 5 points per
            // pixel that is 10x10 = 100 pixels turned black. The second placement must still draw
            // an all-white image, so the two placements now use different images.
            assertEquals(2, drawn.size());
            assertEquals(100, blackPixels(redacted.getResources().getXObject(drawn.get(0))));
            assertEquals(0, blackPixels(redacted.getResources().getXObject(drawn.get(1))));
        }
    }

    @Test
    void bookmarksAndOpenActionOfTheRedactedDocumentPointAtItsOwnPages() throws Exception {
        try (PDDocument doc = new PDDocument(); PDDocument target = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            // The bookmark's destination and, below, the open action both refer to the source
            // page.
            PDPageFitDestination dest = new PDPageFitDestination();
            dest.setPage(page);
            PDOutlineItem bookmark = new PDOutlineItem();
            bookmark.setDestination(dest);
            PDDocumentOutline outline = new PDDocumentOutline();
            outline.addLast(bookmark);
            doc.getDocumentCatalog().setDocumentOutline(outline);
            PDPageFitDestination openDest = new PDPageFitDestination();
            openDest.setPage(page);
            PDActionGoTo open = new PDActionGoTo();
            open.setDestination(openDest);
            doc.getDocumentCatalog().setOpenAction(open);

            PDPage redacted = new PdfRedactor(new PdfRedactor.RedactionOptions()).processPage(page, null, target,
                    new PDFCloneUtility(target), null, new HashSet<>());
            // The assertions below require the copied bookmark and open action to refer to the
            // target's redacted page, not the source page.
            PdfRedactor.copyDocInfo(doc, target, new PdfRedactor.RedactionOptions());

            PDOutlineItem copied = target.getDocumentCatalog().getDocumentOutline().getFirstChild();
            // assertSame on the underlying dictionaries checks that it is the very same object,
            // not just equal content.
            assertSame(redacted.getCOSObject(), ((PDPageDestination) copied.getDestination()).getPage().getCOSObject());
            PDActionGoTo copiedOpen = (PDActionGoTo) target.getDocumentCatalog().getOpenAction();
            assertSame(redacted.getCOSObject(), ((PDPageDestination) copiedOpen.getDestination()).getPage().getCOSObject());
        }
    }
}
