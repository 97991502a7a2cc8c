/*
 * Runs MicrosoftOcrEngine against a local HTTP server that is started once for the class and
 * accepts only KEY. The tests check authentication, whole-text OCR in printed and handwritten
 * modes, per-word OCR with boxes, a blank page and a refused key. Each page is drawn with AWT as
 * an 8-bit grey image and wrapped as an NImage at 300 dpi. Each call gets a config built from the
 * shared host, a key and a mode.
 */
package daltetec.microsoft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miriria.tc.model.object.MicrosoftOcrConfig;
import com.miriria.tc.model.object.MicrosoftOcrConfig.TextRecognitionMode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import scanclient.model.ExtractionData;

import daltetec.graphics.NImage;
import daltetec.model.ocr.OcrWord;
import daltetec.ocr.OcrException;
import standin.azureread.AzureReadStandIn;

class MicrosoftOcrEngineTest {

    /**
     * The key that the local server accepts; it refuses any other key with a message containing
     * "Access denied".
     */
    private static final String KEY = "standin-test-key";
    /**
     * Set once before all tests and shared by every config.
     */
    private static String host;
    private final MicrosoftOcrEngine engine = new MicrosoftOcrEngine();

    @BeforeAll
    static void startStandIn() throws Exception {
        // Port 0 lets the system choose a free port, and getLocalPort reads that port back into
        // the http URL.
        host = "http://localhost:" + AzureReadStandIn.start(0, KEY).getLocalPort();
        // initialize runs once on a fresh instance, not on the per-test engine field.
        new MicrosoftOcrEngine().initialize();
    }

    private static MicrosoftOcrConfig config(String key, TextRecognitionMode mode) {
        MicrosoftOcrConfig config = new MicrosoftOcrConfig();
        config.setHost(host);
        config.setKey(key);
        config.setTextRecognitionMode(mode);
        return config;
    }

    /** An 8-bit grey page with the lines of text in large black letters on white. */
    private static NImage draw(String... lines) {
        // A 100-pixel margin plus 100 per line: one line gives a 900 x 200 page, and no lines give
        // 900 x 100.
        int height = 100 + 100 * lines.length;
        BufferedImage image = new BufferedImage(900, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, height);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 60, 130 + 100 * i);
        g.dispose();
        // A TYPE_BYTE_GRAY raster stores one byte per pixel, so the row stride passed below equals
        // the width, 900.
        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        return NImage.createFromByteBuffer(pixels, 900, height, 900, 8, 300);
    }

    @Test
    void authenticateAcceptsTheKeyAndRefusesAnotherOne() throws Exception {
        engine.authenticate(host, KEY);
        OcrException refused = assertThrows(OcrException.class, () -> engine.authenticate(host, "wrong-key"));
        assertTrue(refused.getMessage().contains("Access denied"), refused.getMessage());
    }

    @Test
    void doOcrReadsPrintedText() {
        ExtractionData data = engine.doOCR(draw("HELLO WORLD"), config(KEY, TextRecognitionMode.Printed));

        assertEquals("HELLO WORLD", data.getValue());
        assertTrue(data.getConfidence() > 0.5 && data.getConfidence() <= 1, "confidence " + data.getConfidence());
        Rectangle2D rect = data.getRect();
        // The rect is checked as page fractions. For the 900 x 200 page the text starts at x 60
        // (60 / 900 is about 0.067, over 0.03), and the baseline at 130 keeps the bottom near
        // 0.65, under 0.8.
        assertTrue(rect.getX() > 0.03 && rect.getY() > 0.2 && rect.getMaxX() < 0.95 && rect.getMaxY() < 0.8, "rect " + rect);

        // Two drawn lines come back as one value joined by a single space.
        assertEquals("Quick brown fox jumps over 2024",
                engine.doOCR(draw("Quick brown fox", "jumps over 2024"), config(KEY, TextRecognitionMode.Printed)).getValue());
    }

    @Test
    void aBlankPrintedZoneGivesNoTextAtNoConfidence() {
        ExtractionData data = engine.doOCR(draw(), config(KEY, TextRecognitionMode.Printed));

        assertEquals("", data.getValue());
        // A delta of 0.0 requires the confidence to be exactly zero.
        assertEquals(0.0, data.getConfidence(), 0.0);
    }

    @Test
    void doOcrReadsHandwrittenModeThroughTheBatchRead() {
        ExtractionData data = engine.doOCR(draw("HELLO WORLD"), config(KEY, TextRecognitionMode.Handwritten));

        assertEquals("HELLO WORLD", data.getValue());
        // In handwritten mode the confidence is expected to be exactly 1.0.
        assertEquals(1.0, data.getConfidence(), 0.0);
        assertTrue(data.getRect().getX() > 0.03 && data.getRect().getMaxX() < 0.95, "rect " + data.getRect());
    }

    @Test
    void doMultiOcrGivesEachPrintedWordWithItsBox() {
        List<OcrWord> words = engine.doMultiOCR(draw("HELLO WORLD"), config(KEY, TextRecognitionMode.Printed));

        assertEquals(List.of("HELLO", "WORLD"), words.stream().map(OcrWord::getAsString).toList());
        // The words come in reading order, and their boxes do not overlap: HELLO ends before WORLD
        // begins.
        assertTrue(words.get(0).getbBox().getMaxX() < words.get(1).getbBox().getX());
        assertTrue(words.get(0).getConfidence() > 0.5);
    }

    @Test
    void doMultiOcrGivesEachHandwrittenModeWordWithItsBox() {
        List<OcrWord> words = engine.doMultiOCR(draw("HELLO WORLD"), config(KEY, TextRecognitionMode.Handwritten));

        assertEquals(List.of("HELLO", "WORLD"), words.stream().map(OcrWord::getAsString).toList());
        assertTrue(words.get(0).getbBox().getMaxX() < words.get(1).getbBox().getX());
    }

    @Test
    void aRefusedKeyFailsTheJobWithTheServiceError() {
        OcrException failed = assertThrows(OcrException.class,
                () -> engine.doOCR(draw("HELLO"), config("wrong-key", TextRecognitionMode.Printed)));
        assertTrue(failed.getMessage().contains("Access denied"), failed.getMessage());
    }
}
