package daltetec.google;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import daltetec.graphics.NImage;
import daltetec.model.ocr.OcrWord;
import daltetec.ocr.OcrException;
import standin.googlevision.GoogleVisionStandIn;

/** The Google OCR reads words and their boxes through the Vision API (its stand-in on this machine) and refuses a wrong key. */
class GoogleOcrEngineTest {

    private static final String KEY = "standin-test-key";
    private final GoogleOcrEngine engine = new GoogleOcrEngine();

    @BeforeAll
    static void startStandIn() throws Exception {
        // Port 0 lets the system choose a free port; the property is set before the engine sends
        // any request.
        int port = GoogleVisionStandIn.start(0, KEY).getLocalPort();
        System.setProperty(GoogleOcrEngine.URL_PROPERTY, "http://localhost:" + port + GoogleVisionStandIn.PATH);
    }

    /**
     * This image type stores one byte per pixel, so each row is 900 bytes, which matches the
     * stride passed on.
     */
    private static NImage draw(String text) {
        BufferedImage image = new BufferedImage(900, 200, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 200);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString(text, 60, 130);
        g.dispose();
        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        return NImage.createFromByteBuffer(pixels, 900, 200, 900, 8, 300);
    }

    @Test
    void wordsComeBackWithTheirBoxesAndAWrongKeyIsRefused() throws Exception {
        GoogleOcrConfig config = new GoogleOcrConfig("project", KEY);
        engine.authenticate("project", KEY);
        assertThrows(OcrException.class, () -> engine.authenticate("project", "wrong-key"));

        List<OcrWord> words = engine.doMultiOCR(draw("HELLO WORLD"), config);
        assertEquals("HELLO WORLD", words.stream().map(OcrWord::getAsString).collect(Collectors.joining(" ")));
        assertTrue(words.get(0).getbBox().getX() < words.get(1).getbBox().getX(), "words in reading order");
        // Boxes are fractions of the page: the second word's right edge is at most 1, and the text
        // drawn near pixel 130 of 200 puts the first word's top above 0.2.
        assertTrue(words.get(1).getbBox().getMaxX() <= 1 && words.get(0).getbBox().getY() > 0.2, "boxes relative to the page");

        assertEquals("HELLO WORLD", engine.doOCR(draw("HELLO WORLD"), config).getValue());
    }
}
