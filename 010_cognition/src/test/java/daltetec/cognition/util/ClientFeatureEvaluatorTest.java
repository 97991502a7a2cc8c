package daltetec.cognition.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import scanclient.model.BarcodeData;
import scanclient.model.index.BarcodeZone;
import scanclient.model.index.FeatureZone;
import scanclient.model.index.KeywordZone;

import daltetec.model.cognition.Match;

class ClientFeatureEvaluatorTest {

    private final ClientFeatureEvaluator evaluator = ClientFeatureEvaluator.getInstance();

    @Test
    void keywordZoneMatchesRecognizedTextIgnoringCase() {
        KeywordZone zone = new KeywordZone();
        zone.setPattern("Invoice");
        zone.setMatchType(FeatureZone.MatchType.EXACT);

        assertEquals(1.0, evaluator.matchKeyword(zone, "INVOICE no. 42").get().conf, 1e-9);
        Optional<Match> other = evaluator.matchKeyword(zone, "Delivery note");
        assertTrue(other.isEmpty() || other.get().conf < 0.5);
    }

    @Test
    void barcodeZoneMatchesFirstReadBarcodeAgainstPattern() {
        BarcodeZone zone = new BarcodeZone();
        zone.setPattern("ACME-[0-9]+");
        zone.setMatchType(FeatureZone.MatchType.REGEX);

        BarcodeData unread = new BarcodeData();
        BarcodeData read = new BarcodeData();
        read.value = "ACME-1234";
        read.rect = new Rectangle(10, 20, 100, 30);

        Match m = evaluator.matchBarcode(zone, List.of(unread, read)).get();
        assertEquals(new org.opencv.core.Rect(10, 20, 100, 30), m.toRect());
        assertEquals(1.0, m.conf, 1e-9);
        assertFalse(evaluator.matchBarcode(zone, List.of(unread)).isPresent());
    }
}
