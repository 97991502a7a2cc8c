/*
 * Tests PdfBoxUtils on a password-protected one-page PDF generated into a temporary folder:
 * detecting encryption, decrypting with the user password and refusing a wrong password. It also
 * checks that a grayscale image becomes inline image data with its sample values unchanged.
 */
package daltetec.pdf.pdfbox;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.util.WrongPasswordException;

class PdfBoxUtilsTest {
    @TempDir
    Path dir;

    /**
     * Protects the file with owner password "owner", user password "pw" and default permissions.
     * The known page text lets decryption be checked by extracting it again.
     */
    private File encryptedPdf() throws Exception {
        File f = dir.resolve("secret.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA, 12);
                cs.newLineAtOffset(50, 700);
                cs.showText("Invoice 4711");
                cs.endText();
            }
            doc.protect(new StandardProtectionPolicy("owner", "pw", new AccessPermission()));
            doc.save(f);
        }
        return f;
    }

    @Test
    void encryptedPdfIsDetectedAndDecryptedWithItsPassword() throws Exception {
        File f = encryptedPdf();
        assertTrue(PdfBoxUtils.isEncryptedPdf(f, null));
        File plain = dir.resolve("plain.pdf").toFile();
        // Decrypting with the user password must produce a file that is no longer encrypted and
        // whose text can still be extracted.
        PdfBoxUtils.decryptPdf(f, plain, "pw".getBytes(StandardCharsets.UTF_8));
        assertFalse(PdfBoxUtils.isEncryptedPdf(plain, null));
        try (PDDocument doc = PDDocument.load(plain)) {
            assertTrue(new PDFTextStripper().getText(doc).contains("Invoice 4711"));
        }
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        File f = encryptedPdf();
        assertThrows(WrongPasswordException.class,
                () -> PdfBoxUtils.decryptPdf(f, dir.resolve("x.pdf").toFile(), "nope".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void grayImageKeepsItsLevelsAsInlineImage() throws Exception {
        // Two gray samples, 100 and 200, one per pixel, in a 2x1 image.
        BufferedImage gray = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_GRAY);
        gray.getRaster().setSample(0, 0, 0, 100);
        gray.getRaster().setSample(1, 0, 0, 200);
        byte[] data = PdfBoxUtils.getInlineImage(gray, new PDResources(), null).getData();
        // 200 does not fit a signed Java byte, so it is written as (byte) 200, which is -56. The
        // data must hold exactly these two samples, one byte each, in pixel order.
        assertArrayEquals(new byte[] { 100, (byte) 200 }, data);
    }
}
