/*
 * Evaluates one feature zone of a page image by its type: keyword zones are cropped and read with
 * Tesseract OCR, and barcode zones are cropped, flipped vertically and read by a barcode reader
 * chosen by engine and operating system. The recognized text or barcode values then go to
 * matchKeyword or matchBarcode, which test them against the zone's pattern through one shared
 * RegexManager and build a Match whose confidence is clamped to at least 0. Both recognition
 * methods register their crops with a Freeable.Guard and free it in a finally block. getInstance
 * lazily creates and returns a single shared instance.
 */
package daltetec.cognition.util;

import com.miriria.tc.model.object.RecognitionEngine;

import java.awt.Rectangle;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opencv.core.Core;
import org.opencv.core.Mat;

import scanclient.dtkbarcode.DTKBarcodeReader4;
import scanclient.model.BarcodeData;
import scanclient.model.BarcodeReaderConfiguration;
import scanclient.model.ExtractionData;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.BarcodeZone;
import scanclient.model.index.FeatureZone;
import scanclient.model.index.KeywordZone;
import scanclient.model.index.RecognitionProfile;
import scanclient.util.OsUtils;

import daltetec.bardecode.BardecodeHelper;
import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;
import daltetec.graphics.MatWrapper;
import daltetec.graphics.NImage;
import daltetec.model.cognition.FeatureZoneEvaluator;
import daltetec.model.cognition.Match;
import daltetec.ocr.TesseractEngineHelper;
import daltetec.tre.RegexManager;

/**
 * Client implementation of a feature evaluator.
 *
 */
public class ClientFeatureEvaluator implements FeatureZoneEvaluator {

    private static Logger logger = LogManager.getLogger(ClientFeatureEvaluator.class);
    /**
     * Shared by matchBarcode and matchKeyword, so every pattern test of this evaluator goes
     * through this one object.
     */
    private RegexManager regexManager = new RegexManager(true);
    
    private static ClientFeatureEvaluator instance;
    
    /**
     * Singleton getter.
     *
     * @return the shared instance
     */
    public static ClientFeatureEvaluator getInstance() {
        // The instance is created on the first call and returned unchanged on every later call.
        if (instance == null) {
            instance = new ClientFeatureEvaluator();
        }
        return instance;
    }

    @Override
    public Optional<Match> evaluate(final MatWrapper src, final FeatureZone zone) {
        // Only keyword and barcode zones are handled; any other type throws. A null zone fails
        // both instanceof tests and then throws NullPointerException at getClass.
        if (zone instanceof KeywordZone) {
            return locateKeywordInImageCallback(src, (KeywordZone) zone);
        } else if (zone instanceof BarcodeZone) {
            return locateBarcodeInImageCallback(src, (BarcodeZone) zone);
        } else {
            throw new RuntimeException("unsupported zone type: " + zone.getClass().getSimpleName());
        }
    }

    public Optional<Match> locateBarcodeInImageCallback(final MatWrapper srcWrapper, final BarcodeZone zone) {
        Freeable.Guard guard = Freeable.Guard.get();
        Optional<Match> match = Optional.empty();
        // rotMat and flipped are declared outside the try so that finally can undo the flip, and
        // only if the flip actually happened.
        Mat rotMat = null;
        boolean flipped = false;
        try {
            BarcodeRecognitionProfile profile = (BarcodeRecognitionProfile) zone.getRecognitionProfile();
            if (profile == null) {
                return match;
            }
            Mat src = srcWrapper.mat();
            Rectangle zoneRect = zone.getRect(src.width(), src.height());
            logger.debug("Executing barcode recognition with profile {}, engine={}, rectangle={}", profile.getName(), profile.getEngine(), zoneRect);
            List<BarcodeData> bcodeList = null;
            // crop and flip vertically; flipped back in finally
            rotMat = guard.add(src.submat(CVUtils.toAbsolute(src, zone.getRectD())));
            Core.flip(rotMat, rotMat, 0);
            flipped = true;
            NImage imgToRecognize = CVUtils.matToNImage(MatWrapper.of(rotMat, srcWrapper));
            // The flip reversed the row order, so the image is marked as not top-down to match.
            imgToRecognize.topDown = false;
            // The Windows reader is used only when the profile asks for DEFAULT_BARCODE_READER,
            // the platform is Windows and the reader reports itself available. Returning here
            // still runs finally, so the image is restored.
            if (profile.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER
                    && OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS) && DTKBarcodeReader4.isAvailable()) {
                BarcodeReaderConfiguration bc = new BarcodeReaderConfiguration(profile.getTypes(), profile);
                // invoke barcode recognizer
                bcodeList = DTKBarcodeReader4.getInstance().readBarcodes(imgToRecognize, bc);
                return matchBarcode(zone, bcodeList);
            }
            if (profile.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER_LINUX
                    && OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) {
                bcodeList = BardecodeHelper.detectBarcodes(imgToRecognize, (short) 0, profile);
                return matchBarcode(zone, bcodeList);
            }
            // cannot run recognition
            logger.debug(String.format("Cannot execute barcode recognition with engine %s on platform %s", profile.getEngine(), OsUtils.getPlatformStr()));

            // Reached when no engine and platform pair applies: the result is empty and nothing is
            // thrown, unlike the keyword path.
            return match;
        } finally {
            if (flipped) {
                // A flip around the x-axis is its own inverse, so flipping again restores the
                // source region.
                Core.flip(rotMat, rotMat, 0);
            }
            guard.free();
        }
    }

    /**
     * Performs keyword OCR on the zone of the provided image and matches the
     * recognized text against the zone's pattern.
     *
     * @param srcWrapper Source image wrapper;
     * @param zone keyword zone containing the pattern to match;
     * @return a Match if successfully extracted or an empty Optional otherwise.
     */
    public Optional<Match> locateKeywordInImageCallback(final MatWrapper srcWrapper, final KeywordZone zone) {
        Freeable.Guard guard = Freeable.Guard.get();
        Optional<Match> match = Optional.empty();
        try {
            RecognitionProfile profile = zone.getRecognitionProfile();
            if (profile == null) {
                return match;
            }
            Mat src = srcWrapper.mat();
            Rectangle zoneRect = zone.getRect(src.width(), src.height());
            logger.debug("Executing ocr with profile {}, engine={}, rectangle={}", profile.getName(), profile.getEngine(), zoneRect);
            // The crop is added to the guard so finally frees it.
            NImage ntarget = MatWrapper.of(guard.add(src.submat(CVUtils.toAbsolute(src, zone.getRectD()))), srcWrapper).toNImage();
            // Any engine other than Tesseract, or Tesseract not initialized, throws below. A null
            // profile never gets here because it returned an empty result earlier.
            if (profile.getEngine() == RecognitionEngine.OCR_TESSERACT && TesseractEngineHelper.isTesseractInitialized()) {
                try {
                    // An empty pattern skips OCR entirely and the result stays empty.
                    if (!zone.getPattern().isEmpty()) {
                        String languages = profile.getParameter("languages");
                        Properties tessProps = TesseractEngineHelper.getTesseractProperties(profile);
                        ExtractionData data = TesseractEngineHelper.doOCR_oop(ntarget.toBufferedImage(), languages, tessProps);
                        if (data != null) {
                            match = matchKeyword(zone, data.getValue());
                        }
                    }
                } catch (Exception e) {
                    // Any exception from OCR or matching is rethrown as a RuntimeException
                    // wrapping it.
                    throw new RuntimeException(e);
                }
            } else {
                throw new RuntimeException("Cannot evaluate profile with engine: " + profile.getEngine().name());
            }
            return match;
        } finally {
            guard.free();
        }
    }

    /**
     * Matches the first barcode having a non-empty value against the zone.
     */
    public Optional<Match> matchBarcode(BarcodeZone zone, List<BarcodeData> list) {
        // Only the first barcode with a non-null, non-empty value is considered. For the values
        // ["", "A1", "B2"] and the regex "B.*", "A1" is tested, fails, and the loop stops, so the
        // result is empty.
        Optional<Match> match = Optional.empty();
        for (BarcodeData barcodeData : list) {
            if ((barcodeData.value != null) && (!barcodeData.value.isEmpty())) {
                // regex test
                if ((zone.getMatchType() == FeatureZone.MatchType.REGEX) && !zone.getPattern().isEmpty()) {
                    String patt = zone.getPattern();
                    if (zone.isWholeWord()) {
                        patt = RegexManager.alterPatternToMatchPhrase(patt);
                    }
                    // first regex match, if any
                    match = regexManager.match(barcodeData.value, patt, !zone.isCaseSensitive()).stream().findFirst().map(m -> new Match(barcodeData.getRect().getBounds(), Math.max(0.0, m.confidence)));
                } else {
                    // return matched barcode
                    match = Optional.of(new Match(barcodeData.getRect().getBounds(), 1.0));
                }
                break;
            }
        }
        return match;
    }

    public Optional<Match> matchKeyword(KeywordZone zone, String keyword) {
        Optional<Match> match = Optional.empty();
        if ((keyword == null) || (zone.getPattern() == null)) {
            return match;
        }
        String patt = zone.getPattern();
        // EXACT quotes the pattern so regex metacharacters are literal: "3.5" then matches "3.5"
        // but not "3x5".
        boolean exact = (zone.getMatchType() == FeatureZone.MatchType.EXACT);
        if (exact) {
            patt = Pattern.quote(patt);
        }
        // Whole-word handling is applied after quoting, so it wraps the literal pattern.
        if (zone.isWholeWord()) {
            patt = RegexManager.alterPatternToMatchPhrase(patt);
        }
        if (!zone.isCaseSensitive()) {
            // For case-insensitive zones the text is also lowercased, besides passing the
            // case-insensitive flag to the matcher.
            keyword = keyword.toLowerCase();
        }
        // OCR text carries no position, so the Match has a null rectangle.
        match = regexManager.match(keyword, patt, !zone.isCaseSensitive()).stream().findFirst().map(m -> new Match(null, Math.max(0.0, m.confidence)));
        return match;

    }
}
