/*
 * Checks AmazonOcrEngine against the endpoint that AwsStandIn.config starts once and points the
 * SDK at. The configs differ only in their access key id, and the pages come from AwsStandIn.draw:
 * text drawn on a 900x200 grey image at x 60, with its baseline at 130. JUnit makes a new test
 * object for each test method, so each test gets a fresh engine from the field.
 */
package daltetec.amazon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.util.List;

import org.junit.jupiter.api.Test;

import scanclient.model.ExtractionData;

import daltetec.model.ocr.OcrWord;
import daltetec.ocr.OcrException;

class AmazonOcrEngineTest {

    private final AmazonOcrEngine engine = new AmazonOcrEngine();

    @Test
    void authenticateAcceptsTheKeyAndRefusesAnUnknownOne() throws Exception {
        engine.authenticate(AwsStandIn.config(AwsStandIn.KEY_ID));
        // Any key id other than KEY_ID is refused, and the message must carry the service's error
        // code.
        OcrException refused = assertThrows(OcrException.class, () -> engine.authenticate(AwsStandIn.config("AKIDUNKNOWN")));
        assertTrue(refused.getMessage().contains("UnrecognizedClientException"), refused.getMessage());
    }

    @Test
    void authenticateRefusesAnEmptyKeyAfterAnEarlierSuccess() throws Exception {
        engine.authenticate(AwsStandIn.config(AwsStandIn.KEY_ID));
        // An empty key id must fail even after the same engine authenticated, so an earlier
        // success does not carry over.
        assertThrows(OcrException.class, () -> engine.authenticate(AwsStandIn.config("")));
    }

    @Test
    void doOcrReadsTheLineOfAZone() throws Exception {
        engine.authenticate(AwsStandIn.config(AwsStandIn.KEY_ID));
        // doOCR takes the config again next to the image.
        ExtractionData data = engine.doOCR(AwsStandIn.draw("HELLO WORLD"), AwsStandIn.config(AwsStandIn.KEY_ID));

        assertEquals("HELLO WORLD", data.getValue());
        // Confidence must lie in (0.5, 1].
        assertTrue(data.getConfidence() > 0.5 && data.getConfidence() <= 1, "confidence " + data.getConfidence());
        Rectangle2D rect = data.getRect();
        // The rect is relative to the page. The text starts at x 60 of 900 (about 0.067) and its
        // baseline is at 130 of 200 (0.65), so the bounds are kept loose around the drawn line.
        assertTrue(rect.getX() > 0.03 && rect.getY() > 0.2 && rect.getMaxX() < 0.95 && rect.getMaxY() < 0.8, "rect " + rect);
    }

    @Test
    void doMultiOcrGivesEachWordWithItsBox() throws Exception {
        engine.authenticate(AwsStandIn.config(AwsStandIn.KEY_ID));
        List<OcrWord> words = engine.doMultiOCR(AwsStandIn.draw("HELLO WORLD"), AwsStandIn.config(AwsStandIn.KEY_ID));

        assertEquals(List.of("HELLO", "WORLD"), words.stream().map(OcrWord::getAsString).toList());
        // HELLO's box must end left of where WORLD's begins, so the words come in reading order
        // with boxes that do not overlap.
        assertTrue(words.get(0).getbBox().getMaxX() < words.get(1).getbBox().getX());
        assertTrue(words.get(0).getConfidence() > 0.5);
    }

    @Test
    void aRefusedKeyFailsTheJobWithTheServiceError() throws Exception {
        assertThrows(OcrException.class, () -> engine.authenticate(AwsStandIn.config("AKIDUNKNOWN")));
        OcrException failed = assertThrows(OcrException.class,
                () -> engine.doOCR(AwsStandIn.draw("HELLO"), AwsStandIn.config("AKIDUNKNOWN")));
        assertTrue(failed.getMessage().contains("UnrecognizedClientException"), failed.getMessage());
    }
}
