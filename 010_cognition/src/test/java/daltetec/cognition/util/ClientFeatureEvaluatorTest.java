/*
 * Checks the shared ClientFeatureEvaluator in two ways. A keyword zone is read with Tesseract from
 * a drawn page and compared with a pattern, ignoring case. A barcode zone is matched by regex
 * against barcodes that were already read, where the match takes the rectangle and the confidence
 * of the first barcode with a value.
 */
package daltetec.cognition.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import com.miriria.tc.model.object.RecognitionEngine;

import scanclient.model.BarcodeData;
import scanclient.model.index.BarcodeZone;
import scanclient.model.index.FeatureZone;
import scanclient.model.index.KeywordZone;
import scanclient.model.index.OCRProfile;
import scanclient.model.index.Zone;

import daltetec.cognition.Drawn;
import daltetec.graphics.MatWrapper;
import daltetec.model.cognition.Match;
import daltetec.ocr.TesseractEngineHelper;

class ClientFeatureEvaluatorTest {

    private final ClientFeatureEvaluator evaluator = ClientFeatureEvaluator.getInstance();

    @Test
    void keywordZoneIsReadAndMatchedIgnoringCase() {
        // The Tesseract data must be present at this path on the machine that runs the test.
        TesseractEngineHelper.initialize(new File("/usr/share/tesseract-ocr/5"));
        OCRProfile profile = new OCRProfile();
        profile.setEngine(RecognitionEngine.OCR_TESSERACT);
        KeywordZone zone = new KeywordZone();
        zone.setRecognitionProfile(profile);
        // Read as page fractions, the zone covers the full width and the top half. On the
        // 200-pixel-high page that takes in INVOICE (baseline 70) and leaves out Delivery
        // (baseline 170).
        zone.setRectD(new Zone.RectD(0.0, 0.0, 1.0, 0.5));
        zone.setMatchType(FeatureZone.MatchType.EXACT);
        // 600 x 200 pixels at 200 dpi, drawn in a 48 pt bold font.
        MatWrapper page = MatWrapper.of(Drawn.page(600, 200, g -> {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
            g.drawString("INVOICE", 40, 70);
            g.drawString("Delivery", 40, 170);
        }), 200, 200, false);

        zone.setPattern("Invoice");
        // The pattern "Invoice" matches the read text "INVOICE" with a confidence of exactly 1.0,
        // so case is ignored.
        assertEquals(1.0, evaluator.evaluate(page, zone).get().conf, 1e-9);
        zone.setPattern("Delivery");
        Optional<Match> other = evaluator.evaluate(page, zone);
        // Delivery lies outside the zone, so either there is no match or it scores under 0.5.
        assertTrue(other.isEmpty() || other.get().conf < 0.5);
    }

    @Test
    void barcodeZoneMatchesFirstReadBarcodeAgainstPattern() {
        BarcodeZone zone = new BarcodeZone();
        zone.setPattern("ACME-[0-9]+");
        zone.setMatchType(FeatureZone.MatchType.REGEX);

        // A barcode with no value stands ahead of the read one, so the match must skip it.
        BarcodeData unread = new BarcodeData();
        BarcodeData read = new BarcodeData();
        read.value = "ACME-1234";
        read.rect = new Rectangle(10, 20, 100, 30);

        Match m = evaluator.matchBarcode(zone, List.of(unread, read)).get();
        // The match carries the read barcode's rectangle as an OpenCV Rect with the same x, y,
        // width and height.
        assertEquals(new org.opencv.core.Rect(10, 20, 100, 30), m.toRect());
        assertEquals(1.0, m.conf, 1e-9);
        // With only the unread barcode there is no match at all.
        assertFalse(evaluator.matchBarcode(zone, List.of(unread)).isPresent());
    }
}
