/*
 * Runs the image-processing operations that the dispatcher sends to this worker, choosing a
 * handler by operation id in executeOperation: barcode reading, single-zone and multi-zone OCR,
 * OMR, template classification, page registration and its training, feature-zone matching, and
 * fuzzy regex extraction. initialize() must run first, because it creates the OCR engine objects
 * and the two Guava caches that classify and register read; shutdown() releases only the Microsoft
 * OCR engine. Page files are loaded through FreeImage as grayscale or binary bitmaps, cropped by
 * normalized zone rectangles, and passed between FreeImage pointers, OpenCV MatWrapper and NImage
 * forms, with every intermediate freed through Freeable guards. Rectangles found in a snippet are
 * mapped back to coordinates relative to the whole page, so all results share one frame. Log
 * texts, property names and profile parameter keys are read by index from lookupStrings, which the
 * static initializer fills.
 */
package scanserver.dispatcher.core;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.miriria.tc.model.object.AmazonOcrConfig;
import com.miriria.tc.model.object.MicrosoftOcrConfig;
import com.miriria.tc.model.object.NuanceOcrConfig;
import com.miriria.tc.model.object.RecognitionEngine;
import com.sun.jna.Pointer;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opencv.core.Mat;
import org.opencv.core.Size;

import scanclient.comm.ConfigConst;
import scanclient.dtkbarcode.DTKBarcodeReader4;
import scanclient.model.BarcodeData;
import scanclient.model.BarcodeReaderConfiguration;
import scanclient.model.ExtractionData;
import scanclient.model.PageRegistrationData;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.BarcodeZone;
import scanclient.model.index.FeatureZone;
import scanclient.model.index.KeywordZone;
import scanclient.model.index.OCRProfile;
import scanclient.model.index.OMRProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.util.EncryptUtils;
import scanclient.util.Holder;
import scanclient.util.ImageUtils;
import scanclient.util.ImageUtils_OpenCV;
import scanclient.util.OsUtils;
import scanclient.util.Pair;
import scanclient.util.StringUtils;

import daltetec.amazon.AmazonOcrEngine;
import daltetec.amazon.AmazonTextractEngine;
import daltetec.bardecode.BardecodeHelper;
import daltetec.cognition.classification.ClassificationManager;
import daltetec.cognition.classification.ClassificationResultEntry;
import daltetec.cognition.omr.OmrEngine;
import daltetec.cognition.omr.OmrResult;
import daltetec.cognition.registration.ImageRegistration;
import daltetec.cognition.registration.RegistrationTrainData;
import daltetec.cognition.util.ClientFeatureEvaluator;
import daltetec.cognition.util.FilePreProcessing;
import daltetec.freeimage.FIBmpFile;
import daltetec.freeimage.FreeImageHelper;
import daltetec.geom.PerspectiveTransform;
import daltetec.google.GoogleOcrConfig;
import daltetec.google.GoogleOcrEngine;
import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;
import daltetec.graphics.MatWrapper;
import daltetec.graphics.NImage;
import daltetec.microsoft.MicrosoftOcrEngine;
import daltetec.model.cognition.Match;
import daltetec.model.ocr.OcrWord;
import daltetec.ocr.TesseractEngineHelper;
import daltetec.tre.TreMatcher;

import scanserver.dispatcher.Operation;
import scanserver.dispatcher.OperationException;
import scanserver.dispatcher.WorkerHandler;
import scanserver.dispatcher.WorkerInitException;
import scanserver.dispatcher.core.operations.ClassificationConfiguration;
import scanserver.dispatcher.core.operations.ClassifyOperation;
import scanserver.dispatcher.core.operations.ExtractionConfiguration;
import scanserver.dispatcher.core.operations.ExtractionOperation;
import scanserver.dispatcher.core.operations.LocateFeatureZoneOperation;
import scanserver.dispatcher.core.operations.MultiExtractionConfiguration;
import scanserver.dispatcher.core.operations.MultiExtractionConfiguration$OMRConfig;
import scanserver.dispatcher.core.operations.MultiExtractionConfiguration$ZoneConfig;
import scanserver.dispatcher.core.operations.OCROperation;
import scanserver.dispatcher.core.operations.OMRConfiguration;
import scanserver.dispatcher.core.operations.OMROperation;
import scanserver.dispatcher.core.operations.RecognizeBarcodesOperation;
import scanserver.dispatcher.core.operations.RegexConfiguration;
import scanserver.dispatcher.core.operations.RegexOperation;
import scanserver.dispatcher.core.operations.RegisterOperation;
import scanserver.dispatcher.core.operations.RegistrationConfiguration;
import scanserver.dispatcher.core.operations.SkiljaClassificationOutput;
import scanserver.dispatcher.core.operations.SkiljaClassifyOperation;
import scanserver.dispatcher.core.operations.SkiljaConfiguration;
import scanserver.dispatcher.core.operations.TrainRegistrationConfiguration;
import scanserver.dispatcher.core.operations.TrainRegistrationOperation;
import scanserver.graphics.ocr.NuanceEng;
import scanserver.util.SkiljaEngineHelper;

import skilja4java.SkiljaDocument;
import skilja4java.SkiljaProject;

public class DispatcherWorker implements WorkerHandler {
    /**
     * Assigned only at the end of the static initializer, after lookupStrings is complete, so no
     * code may log before class initialization has finished.
     */
    private static final Logger logger;

    static Logger getLogger() {
        return logger;
    }

    /**
     * Search window sizes in millimetres handed to ImageRegistration: 15 for training and for the
     * first registration attempt, 25 for the one retry register makes when the first attempt
     * yields no transform.
     */
    public static final int searchWindowOffsetInMM = 15;
    public static final int searchWindowOffsetHarderInMM = 25;

    // classification managers by project path, expired when not used for some time
    private LoadingCache<String, ClassificationManager> classManagerCache = null;
    // registration train data by train data file, expired when not used for some time
    private LoadingCache<File, RegistrationTrainData> regTrainDataCache = null;

    /**
     * Engine instances are created in initialize() and stay null until then; the single-snippet
     * OCR path tests each one for null before use, while shutdown clears only microsoftOcrEngine.
     */
    private MicrosoftOcrEngine microsoftOcrEngine = null;
    private AmazonOcrEngine amazonOcrEngine = null;
    private GoogleOcrEngine googleOcrEngine = null;
    private AmazonTextractEngine amazonTextractEngine = null;

    // directory for dumping debug image patches; null disables dumping
    private File debugDumpImagePatchesDir = null;
    private String startTimeHex = Long.toHexString(System.currentTimeMillis());
    // always increasing counter used in naming debug image files
    private AtomicInteger debugImgId = new AtomicInteger(0);

    /**
     * Holds 89 entries built once by the static initializer; every log message, system property
     * name and profile parameter key in this class is looked up by its index, so indices must stay
     * aligned with the table order.
     */
    private static final String[] lookupStrings;

    /**
     * The field is still null when the constructor runs, so the property is always read; a missing
     * or empty value, or a path that does not exist at construction time, leaves image dumping
     * switched off for the whole life of the worker.
     */
    public DispatcherWorker() {
        // the debug dump directory is used only if it exists
        if (this.debugDumpImagePatchesDir == null) {
            String dirStr = ConfigConst.getProperty(lookupStrings[16]);
            if (dirStr != null && !dirStr.isEmpty()) {
                File debugDir = new File(dirStr);
                if (debugDir.exists()) {
                    this.debugDumpImagePatchesDir = debugDir;
                }
            }
        }
    }

    /**
     * Barcode readers are set up unconditionally; the cloud engine objects are created only while
     * their fields are null, so a second call keeps existing instances. The local engines are set
     * up only when their system property names a location, which lets a host run without them.
     */
    @Override
    public void initialize() throws WorkerInitException {
        // initialize barcode readers
        DTKBarcodeReader4.init();
        BardecodeHelper.initialize();

        logger.debug(lookupStrings[54]);
        if (microsoftOcrEngine == null) {
            microsoftOcrEngine = new MicrosoftOcrEngine();
            microsoftOcrEngine.initialize();
        }

        logger.debug(lookupStrings[0]);
        if (amazonOcrEngine == null) {
            amazonOcrEngine = new AmazonOcrEngine();
        }

        logger.debug(lookupStrings[80]);
        if (amazonTextractEngine == null) {
            amazonTextractEngine = new AmazonTextractEngine();
        }

        logger.debug(lookupStrings[30]);
        if (googleOcrEngine == null) {
            googleOcrEngine = new GoogleOcrEngine();
        }

        // try to initialize Nuance OCR
        String nuanceDir = System.getProperty(lookupStrings[37]);
        if (!StringUtils.nullOrEmpty(nuanceDir)) {
            NuanceEng.setupJnaLibraryPathForNuance(Paths.get(nuanceDir));
            NuanceEng.initializeNuanceOcr();
        }

        // try to initialize Tesseract OCR
        String tesseractDir = System.getProperty(lookupStrings[56]);
        // Tesseract is initialized only when the configured path exists, so a stale setting is
        // ignored and performOCR later falls through to its unsupported-engine log for
        // OCR_TESSERACT.
        if (!StringUtils.nullOrEmpty(tesseractDir)) {
            final File tesseractFile = new File(tesseractDir);
            if (tesseractFile.exists()) {
                TesseractEngineHelper.initialize(tesseractFile);
            }
        }

        // try to initialize Skilja
        String skiljaConfig = System.getProperty(lookupStrings[39]);
        // The second argument is passed as false; skiljaClassify later asks
        // SkiljaEngineHelper.isAvailable() and returns null when the engine is not usable.
        if (!StringUtils.nullOrEmpty(skiljaConfig)) {
            SkiljaEngineHelper.initialize(new File(skiljaConfig), false);
        }

        // initialize image utils openCV
        try {
            // A failure here, including native linkage errors since Throwable is caught, is logged
            // and swallowed so the worker still starts; classify checks
            // ImageUtils_OpenCV.isAvailable() before doing any work.
            ImageUtils_OpenCV.init();
        } catch (Throwable throwable) {
            logger.error(lookupStrings[87], throwable);
        }

        // classification manager cache
        int classificationTimeoutMinutes = 10;
        // Non-numeric or negative values fall back to 10 minutes: "abc" throws
        // NumberFormatException, "-5" throws the RuntimeException above, and both land in the same
        // handler. "0" is accepted, which makes Guava keep no entry between requests.
        try {
            final String timeoutClassProp = System.getProperty(lookupStrings[13]);
            if (!StringUtils.nullOrEmpty(timeoutClassProp)) {
                classificationTimeoutMinutes = Integer.parseInt(timeoutClassProp);
                if (classificationTimeoutMinutes < 0) {
                    throw new RuntimeException(lookupStrings[79]);
                }
            }
        } catch (Exception e) {
            classificationTimeoutMinutes = 10;
        }

        // Managers are keyed by project path and built on first request; each get resets the idle
        // timer, and the removal listener only logs, so an evicted manager is simply rebuilt by
        // the loader on the next classify call.
        classManagerCache =
                CacheBuilder.newBuilder().expireAfterAccess(classificationTimeoutMinutes, TimeUnit.MINUTES)
                        .removalListener(new RemovalListener<String, ClassificationManager>() {
                            @Override
                            public void onRemoval(RemovalNotification<String, ClassificationManager> notification) {
                                logger.debug("Classification manager removed from cache: {} ({})",
                                        notification.getKey(), notification.getCause());
                            }
                        })
                        .build(
                                new CacheLoader<String, ClassificationManager>() {
                                    @Override
                                    public ClassificationManager load(String key) throws Exception {
                                        // called upon request for a key not in cache
                                        return new ClassificationManager(key, DispatcherWorker.this::evaluate);
                                    }
                                });

        logger.debug(String.format(lookupStrings[67],
                classificationTimeoutMinutes));

        // registration train data cache
        int regTrainTimeoutMinutes = 10;
        // Same fallback rules as the classification timeout: unparsable or negative values give 10
        // minutes.
        try {
            final String timeoutRegProp = System.getProperty(lookupStrings[42]);
            if (!StringUtils.nullOrEmpty(timeoutRegProp)) {
                regTrainTimeoutMinutes = Integer.parseInt(timeoutRegProp);
                if (regTrainTimeoutMinutes < 0) {
                    throw new RuntimeException(lookupStrings[47]);
                }
            }
        } catch (Exception e) {
            regTrainTimeoutMinutes = 10;
        }

        // Keyed by the train-data File, so a file rewritten on disk is not reread until its entry
        // has been idle past the timeout and is evicted.
        regTrainDataCache =
                CacheBuilder.newBuilder()
                        .expireAfterAccess(regTrainTimeoutMinutes, TimeUnit.MINUTES)
                        .removalListener(new RemovalListener<File, RegistrationTrainData>() {
                            @Override
                            public void onRemoval(RemovalNotification<File, RegistrationTrainData> notification) {
                                logger.debug("Registration train data removed from cache: {} ({})",
                                        notification.getKey(), notification.getCause());
                            }
                        })
                        .build(
                                new CacheLoader<File, RegistrationTrainData>() {
                                    @Override
                                    public RegistrationTrainData load(File trainDataFile) throws Exception {
                                        // called upon request for a key not in cache
                                        return RegistrationTrainData.readFromFile(trainDataFile);
                                    }
                                });

        logger.debug(String.format(lookupStrings[48],
                regTrainTimeoutMinutes));
    }

    /**
     * Only the Microsoft engine is released and cleared; the other engines and both caches stay,
     * and a later initialize() creates a fresh Microsoft engine because its field is null again.
     */
    @Override
    public void shutdown() {
        logger.debug(lookupStrings[75]);
        if (microsoftOcrEngine != null) {
            microsoftOcrEngine.shutdown();
            microsoftOcrEngine = null;
        }
    }

    /**
     * Ids are compared in a fixed order against table entries; the first match casts the operation
     * to its concrete type, so an id paired with the wrong operation class fails with
     * ClassCastException. An id matching none ends in an OperationException whose message contains
     * the id.
     */
    @Override
    public Object executeOperation(Operation operation) throws OperationException {
        String opId = operation.getId();

        if (opId.equals(lookupStrings[66])) {
            RecognizeBarcodesOperation op = (RecognizeBarcodesOperation) operation;
            ExtractionConfiguration config = op.getConfiguration();
            return this.recognizeBarcodes(op.getInput(), (BarcodeRecognitionProfile) config.profile, config.rect);
        }
        if (opId.equals(lookupStrings[3])) {
            OCROperation op = (OCROperation) operation;
            ExtractionConfiguration config = op.getConfiguration();
            return this.performOCR(op.getInput(), (OCRProfile) config.profile, config.rect, config.zoneData);
        }
        if (opId.equals(lookupStrings[86])) {
            ExtractionOperation op = (ExtractionOperation) operation;
            MultiExtractionConfiguration config = op.getConfiguration();
            return this.extractZoneData(op.getInput(), config.zones);
        }
        if (opId.equals(lookupStrings[73])) {
            ClassifyOperation op = (ClassifyOperation) operation;
            ClassificationConfiguration classConfig = op.getConfiguration();
            return this.classify(op.getInput(), classConfig.projectFilePath);
        }
        if (opId.equals(lookupStrings[65])) {
            SkiljaClassifyOperation op = (SkiljaClassifyOperation) operation;
            SkiljaConfiguration config = op.getConfiguration();
            return this.skiljaClassify(op.getInput(), config.projectFilePath, config.singleResult, config.doStructuring);
        }
        if (opId.equals(lookupStrings[28])) {
            RegisterOperation op = (RegisterOperation) operation;
            RegistrationConfiguration config = op.getConfiguration();
            return this.register(op.getInput(), config.trainData, config.trainDataFile, config.registeredImageFile);
        }
        if (opId.equals(lookupStrings[7])) {
            TrainRegistrationOperation op = (TrainRegistrationOperation) operation;
            TrainRegistrationConfiguration config = op.getConfiguration();
            return trainRegistration(op.getInput(), config.trainDataFile);
        }
        if (opId.equals(lookupStrings[70])) {
            LocateFeatureZoneOperation op = (LocateFeatureZoneOperation) operation;
            return this.locateFeatureZoneOnSnippet(op.getInput(), op.getConfiguration());
        }
        if (opId.equals(lookupStrings[84])) {
            OMROperation op = (OMROperation) operation;
            OMRConfiguration config = op.getConfiguration();
            return this.performOmrOnFile(op.getInput(), config.rect, config.zoneData, config.profile);
        }
        if (opId.equals(lookupStrings[49])) {
            RegexOperation op = (RegexOperation) operation;
            RegexConfiguration config = op.getConfiguration();
            return this.regexReplace(op.getInput(), config.pattern, config.substitution, config.ignoreCase, config.minConfidence);
        }

        throw new OperationException(String.format(lookupStrings[36], opId), false);
    }

    // Reads image from disk and converts it to grayscale
    private static Freeable<Pointer> loadAsGrayFI(File file, Rectangle2D extractZone, boolean applyAdaptiveThreshold, Holder<Dimension> imageDim) {
        // The guard collects every intermediate bitmap so that all of them are freed if loading
        // fails; on success it is not freed, and the returned Freeable becomes the caller's to
        // release. imageDim records the full image size before any crop, which callers need to map
        // snippet rectangles back to the page.
        Freeable.Guard guardImgsGray = Freeable.Guard.get();
        try {
            FIBmpFile imgFI = new FIBmpFile(file);
            Freeable<Pointer> fiFreeable = guardImgsGray.add(imgFI.asFreeable(0));
            if (imageDim != null) {
                int w = FreeImageHelper.getWidth(fiFreeable.getValue());
                int h = FreeImageHelper.getHeight(fiFreeable.getValue());
                imageDim.set(new Dimension(w, h));
            }
            // The conversion may hand back the same pointer when the image is already in a usable
            // form; only when a new bitmap is returned is the original released, so one bitmap is
            // never freed twice.
            Pointer pProcessable = FreeImageHelper.convertToProcessableType(fiFreeable.getValue(), true, applyAdaptiveThreshold, false);
            if (fiFreeable.getValue() != pProcessable) {
                fiFreeable = guardImgsGray.add(FreeImageHelper.toFreeable(pProcessable));

                imgFI.free();
            }
            // Without a zone the whole processed image is returned; with one, the processed full
            // image is freed right after copying so only the crop remains alive.
            if (extractZone == null) {
                return fiFreeable;
            }
            Freeable<Pointer> fiOldFreeable = guardImgsGray.add(fiFreeable);

            fiFreeable = guardImgsGray.add(
                    getSubRect(fiOldFreeable.getValue(), extractZone)
            );
            fiOldFreeable.free();

            return fiFreeable;
        } catch (Exception e) {
            guardImgsGray.free();
            throw new RuntimeException(e);
        }
    }

    /**
     * extractZone is normalized to the image size. toAbsolute scales it to pixels and getBounds
     * rounds outward to whole pixels; FreeImage_Copy takes left, top, right, bottom. Example: zone
     * (0.1, 0.2, 0.5, 0.25) on a 2000x3000 image gives x=200, y=600, w=1000, h=750, so the copy
     * spans 200,600 to 1200,1350. The caller owns the returned bitmap.
     */
    private static Freeable<Pointer> getSubRect(Pointer fiImage, Rectangle2D extractZone) {
        Rectangle zoneArea = ImageUtils.toAbsolute(extractZone,
                FreeImageHelper.getWidth(fiImage)
                , FreeImageHelper.getHeight(fiImage)
        ).getBounds();
        return FreeImageHelper.toFreeable(
                FreeImageHelper.fiLib.FreeImage_Copy(
                        fiImage,
                        zoneArea.x,
                        zoneArea.y,
                        zoneArea.x + zoneArea.width,
                        zoneArea.y + zoneArea.height)
        );
    }

    private static NImage loadAsGrayNImg(File file, Rectangle2D extractZone, boolean adaptiveThresh, Holder<Dimension> imageDim) {
        Freeable<Pointer> img = loadAsGrayFI(file, extractZone, adaptiveThresh, imageDim);
        return FreeImageHelper.toNImage(img);
    }

    private static MatWrapper loadAsGrayMW(File file, Rectangle2D extractZone, boolean adaptiveThresh, Holder<Dimension> imageDim) {
        // The FreeImage bitmap is always freed in finally once the MatWrapper has been made, so
        // the wrapper is used after its source is released; the caller frees the returned wrapper.
        Freeable.Guard guardImgs = Freeable.Guard.get();
        try {
            Freeable<Pointer> imgFI = guardImgs.add(loadAsGrayFI(file, extractZone, adaptiveThresh, imageDim));
            return CVUtils.freeImageToMat(imgFI.getValue());
        } finally {
            guardImgs.free();
        }
    }

    private Map<String, ExtractionData> extractZoneData(File file,
                                                        List<Pair<MultiExtractionConfiguration$ZoneConfig, RecognitionProfile>> zones) {
        // Results are keyed by zone UUID. Cloud OCR zones are batched first, Nuance zones second,
        // and the loop then handles every zone that still has no non-null result. The binary page
        // image is loaded at most once, on first need, and shared by all steps; everything added
        // to guardZData is freed on return.
        Freeable.Guard guardZData = new Freeable.Guard();
        try {
            logger.info(lookupStrings[60]
                    + file.getAbsolutePath());

            // img for processing
            Holder<Dimension> imgDim = new Holder<>();
            Freeable<Pointer> imgFI = guardZData.add(
                    loadAsGrayFI(file, null, false, imgDim)
            );

            // img for OCR
            Freeable<Pointer> imgBinaryFI = null;
            // A page that is already binary serves both as processing image and OCR image, which
            // avoids a second load.
            if (FreeImageHelper.isBinary(imgFI.getValue())) {
                imgBinaryFI = imgFI;
            }

            // The supplier defers the NImage conversion, so nothing is converted when dumping is
            // off.
            debugWriteImage(() -> FreeImageHelper.toNImage(imgFI)
                    , lookupStrings[15]);

            Map<String, ExtractionData> zDataByUuid = new HashMap<>();
            // separate out the OCR zones
            List<Pair<MultiExtractionConfiguration$ZoneConfig, RecognitionProfile>> ocrZones = zones.stream()
                    .filter(p -> {
                        RecognitionProfile r = p.getB();
                        return (r.getEngine() == RecognitionEngine.OCR_AMAZON ||
                                r.getEngine() == RecognitionEngine.OCR_MICROSOFT ||
                                r.getEngine() == RecognitionEngine.OCR_GOOGLE ||
                                r.getEngine() == RecognitionEngine.TEXTRACT_AMAZON ||
                                r.getEngine() == RecognitionEngine.DOCUMENTAI_GOOGLE);
                    }).collect(Collectors.toList());
            if (!ocrZones.isEmpty()) {
                if (imgBinaryFI == null) {
                    // if binary img is not already obtained , obtain now 
                    imgBinaryFI = guardZData.add(
                            loadAsGrayFI(file, null, true, new Holder<>())
                    );
                }
                // do recognition
                Map<String, ExtractionData> ocrZValues = this.batchRecognition(ocrZones, imgBinaryFI.getValue(), imgDim.get());
                zDataByUuid.putAll(ocrZValues);
            }

            // check for nuance zone
            List<Pair<MultiExtractionConfiguration$ZoneConfig, RecognitionProfile>> nuanceZones = zones.stream()
                    .filter(p -> {
                        RecognitionProfile r = p.getB();
                        return (r.getEngine() == RecognitionEngine.OCR_NUANCE);
                    }).collect(Collectors.toList());
            // Nuance zones are tried as a batch first; any zone whose result is not matched there
            // is retried on its own by the OCR_NUANCE branch of the loop below.
            if (nuanceZones.size() > 0) {
                if (imgBinaryFI == null) {
                    imgBinaryFI = guardZData.add(
                            loadAsGrayFI(file, null, true, new Holder<>())
                    );
                }
                Map<String, ExtractionData> nuanceZValues = this.batchNuanceRecognition(nuanceZones, imgBinaryFI.getValue());
                zDataByUuid.putAll(nuanceZValues);
            }

            // handle other zones, one by one
            for (int i = 0; i < zones.size(); i++) {
                Pair<MultiExtractionConfiguration$ZoneConfig, RecognitionProfile> p = zones.get(i);
                MultiExtractionConfiguration$ZoneConfig zConf = p.getA();
                RecognitionProfile rProf = p.getB();

                // A zone that received a non-null entry from a batch, including an entry carrying
                // a batch error, is not processed again.
                if (zDataByUuid.containsKey(zConf.getUuid()) && zDataByUuid.get(zConf.getUuid()) != null) {
                    continue; // zData already set for this zone
                }

                logger.debug(
                        lookupStrings[77]
                        , i + 1
                        , zones.size()
                        , zConf.fieldName
                        , zConf.name
                        , rProf.getName()
                        , rProf.getEngine());

                ExtractionData zData = null;
                try {

                    // A barcode engine is used only when its enum value matches the current
                    // operating system; any other combination falls to the final else and the zone
                    // gets no entry.
                    if ((rProf.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER
                            && OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS))
                            || (rProf.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER_LINUX
                            && OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX))) {
                        if (imgBinaryFI == null) {
                            imgBinaryFI = guardZData.add(
                                    loadAsGrayFI(file, null, true, new Holder<>())
                            );
                        }
                        // The snippet is cut from the binary page, and its rectangle is later
                        // mapped back to the page with imgDim, which holds the full page size.
                        NImage im = guardZData.add(
                                FreeImageHelper.toNImage(getSubRect(imgBinaryFI.getValue(), zConf.rect))
                        );
                        debugWriteImage(im,
                                lookupStrings[6] + rProf.getName() + "");
                        List<BarcodeData> bData = recognizeBarcodes(im,
                                (BarcodeRecognitionProfile) rProf, zConf.rect, imgDim.get());
                        im.free();
                        // The first barcode that has a value wins and gets confidence 1; if none
                        // has a value the zone gets no entry, so a missing entry means nothing was
                        // read.
                        if (bData != null && !bData.isEmpty()) {
                            // take first barcode with a value
                            for (BarcodeData b : bData) {
                                String barcodeImg = b.getValue();
                                if (barcodeImg != null) {
                                    zData = new ExtractionData();
                                    zData.setValue(barcodeImg);
                                    zData.setConfidence(1);
                                    zData.setRect((Rectangle2D.Double) b.getRect());
                                    break;
                                }
                            }
                        }
                        if (zData != null) {
                            zDataByUuid.put(zConf.getUuid(), zData);
                        }
                    } else if (rProf.getEngine() == RecognitionEngine.OCR_TESSERACT
                            || rProf.getEngine() == RecognitionEngine.OCR_NUANCE) {
                        // if we have not done it before above then set binary img
                        if (imgBinaryFI == null) {
                            imgBinaryFI = guardZData.add(
                                    loadAsGrayFI(file, null, true, new Holder<>())
                            );
                        }
                        NImage snippetImg = null;
                        // With mask data, the zone crop is masked before OCR and both the crop and
                        // the masked image are tracked by the guard; without mask data the crop is
                        // converted directly.
                        if (zConf.zoneData != null && zConf.zoneData.length > 0) {
                            // Fi >> nimg
                            snippetImg = guardZData.add(
                                    applyMask(guardZData.add(
                                            getSubRect(imgBinaryFI.getValue(), zConf.rect)
                                    )
                                            , zConf.zoneData)
                            );
                        } else {
                            snippetImg = guardZData.add(
                                    FreeImageHelper.toNImage(getSubRect(imgBinaryFI.getValue(), zConf.rect))
                            );
                        }
                        debugWriteImage(snippetImg,
                                lookupStrings[1] + rProf.getName() + "");
                        // zConf.rect is passed so the OCR rectangle comes back relative to the
                        // whole page rather than the snippet.
                        zData = performOCR(snippetImg, (OCRProfile) rProf, zConf.rect, imgDim.get());
                        snippetImg.free();
                        if (zData != null) {
                            zDataByUuid.put(zConf.getUuid(), zData);
                        }
                    } else if (rProf.getEngine() == RecognitionEngine.DEFAULT_OMR) {
                        OMRProfile omrProfile = (OMRProfile) rProf;
                        MultiExtractionConfiguration$OMRConfig omrConfig = (MultiExtractionConfiguration$OMRConfig) zConf;
                        zData = new ExtractionData();

                        long t = System.currentTimeMillis();
                        OmrResult omrRes = null;
                        try {
                            // OMR reads the processing image, not the adaptively thresholded one,
                            // and applies an Otsu threshold only when the crop is not already
                            // binary.
                            Freeable<Pointer> snippetFI = guardZData.add(
                                    getSubRect(imgFI.getValue(), zConf.rect));
                            MatWrapper snippetMW = guardZData.add(
                                    CVUtils.freeImageToMat(snippetFI.getValue()));
                            if (!snippetMW.binary) {
                                FilePreProcessing.PreprocessProfile preProcProfile = FilePreProcessing.PreprocessProfile.of(
                                        new FilePreProcessing.ImgOp[]{FilePreProcessing.ImgOp.OTSU_THRESHOLD}
                                );
                                snippetMW = FilePreProcessing.preprocessMatInPlace(
                                        snippetMW, preProcProfile, false);
                            }
                            omrRes = performOmrOnMat(snippetMW, omrConfig.omrZoneData, omrConfig.profile, omrConfig.name);
                            // Three outcomes map to the configured values: engine failure gives
                            // the undefined value with confidence 0, a mark gives the marked
                            // value, no mark the unmarked value, both with confidence 1. A null
                            // result, returned for an empty mask or an engine error, throws here
                            // and lands in the catch below as undefined.
                            if (!omrRes.isSuccess()) {
                                zData.setValue(omrConfig.omrUndefinedValue);
                                zData.setConfidence(0);
                            } else if (omrRes.isMarked()) {
                                zData.setValue(omrConfig.omrMarkedValue);
                                zData.setConfidence(1);
                            } else if (!omrRes.isMarked()) {
                                zData.setValue(omrConfig.omrUnmarkedValue);
                                zData.setConfidence(1);
                            }
                        } catch (Exception omrEx) {
                            logger.error(lookupStrings[52], omrEx);
                            zData.setValue(omrConfig.omrUndefinedValue);
                            zData.setConfidence(0);
                        }
                        // Each OMR zone always gets an entry, and its rectangle is the configured
                        // zone, whatever the outcome.
                        zData.setRect((Rectangle2D.Double) omrConfig.rect);
                        zDataByUuid.put(zConf.getUuid(), zData);
                        logger.debug(lookupStrings[46],
                                (omrRes == null ? lookupStrings[57] : omrRes.getMarkedAsString()),
                                omrConfig.fieldName,
                                omrConfig.name,
                                zData.getConfidence(),
                                (omrRes == null ? lookupStrings[63] : omrRes.toString()),
                                (System.currentTimeMillis() - t));
                    } else {
                        // The zone's engine is not usable here, for example a Linux barcode engine
                        // on Windows; it is only logged and the zone stays without an entry.
                        logger.debug(String.format(lookupStrings[38], rProf.getName(), rProf.getEngine(), OsUtils.getPlatformStr()));
                    }
                } catch (Exception allEx) {
                    // Any failure in a zone is stored as an error on that zone's data, keeping a
                    // value already set, and the loop goes on with the next zone.
                    logger.error(lookupStrings[2], rProf.getName(), rProf.getEngine(), zConf.name);
                    if (zData == null) {
                        zData = new ExtractionData();
                    }
                    zDataByUuid.put(zConf.getUuid(), zData);
                    zData.addError(allEx);
                }
            }

            return zDataByUuid;
        } finally {
            guardZData.free();
        }
    }

    private List<BarcodeData> recognizeBarcodes(File file, BarcodeRecognitionProfile barcodeProfile, Rectangle2D zoneRect) {
        // Loads only the zone crop, adaptively thresholded, while origImgDim receives the full
        // page size for mapping rectangles back.
        logger.debug(lookupStrings[78], file.getAbsolutePath(), barcodeProfile.getName(), barcodeProfile.getEngine(), zoneRect);

        List<BarcodeData> barcodes = null;

        Freeable.Guard guard = Freeable.Guard.get();
        try {
            Holder<Dimension> origImgDim = new Holder<>();
            NImage binaryImg = guard.add(
                    loadAsGrayNImg(file, zoneRect, true, origImgDim));

            barcodes = recognizeBarcodes(binaryImg, barcodeProfile, zoneRect, origImgDim.get());
        } finally {
            guard.free();
        }

        return barcodes;
    }

    /**
     * Runs recognition on the snippet, then moves each barcode rectangle from snippet pixels into
     * page-relative coordinates; barcodes without a rectangle are left as they are.
     */
    private List<BarcodeData> recognizeBarcodes(NImage snippetBinaryImg, BarcodeRecognitionProfile bProf, Rectangle2D zoneRect,
                                                Dimension origImgDim) {
        List<BarcodeData> barcodes = recognizeBarcodes(snippetBinaryImg, bProf);

        for (BarcodeData bd : barcodes) {
            if (bd.getRect() != null) {
                bd.setRect(DispatcherWorker.convertResultAbsoluteRectToImage(bd.getRect(), zoneRect, origImgDim));
            }
        }

        return barcodes;
    }

    /**
     * DTKBarcodeReader4 is used only on Windows and only when it reports itself available,
     * BardecodeHelper only on Linux; in every other case the result is null and only a debug line
     * is written.
     */
    private List<BarcodeData> recognizeBarcodes(NImage binaryImg, BarcodeRecognitionProfile bProf) {
        logger.debug(lookupStrings[72], bProf.getName(), bProf.getEngine());
        debugWriteImage(binaryImg, lookupStrings[43] + bProf.getName() + "");
        List<BarcodeData> barcodes = null;
        if (bProf.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER
                && OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)
                && DTKBarcodeReader4.isAvailable()) {
            BarcodeReaderConfiguration config = new BarcodeReaderConfiguration(bProf.getTypes(), bProf);
            barcodes = DTKBarcodeReader4.getInstance()
                    .readBarcodes(binaryImg, config);
        } else if (bProf.getEngine() == RecognitionEngine.DEFAULT_BARCODE_READER_LINUX
                && OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) {
            barcodes = BardecodeHelper.detectBarcodes(binaryImg, (short) 0, bProf);
        } else {
            logger.debug(String.format(lookupStrings[29], bProf.getEngine(), OsUtils.getPlatformStr()));
        }
        return barcodes;
    }

    /**
     * Builds a binary zone snippet from the file and runs the snippet OCR. With a mask, the
     * grayscale crop is thresholded if needed, the TIFF mask is applied, and the result is
     * rewrapped as binary with the crop's DPI. Everything in the guard is freed after OCR.
     */
    private ExtractionData performOCR(File file, OCRProfile ocrProf, Rectangle2D zoneRect, byte[] zoneDataMask) {
        logger.debug(lookupStrings[71], file.getAbsolutePath(), ocrProf.getName(), ocrProf.getEngine());

        NImage binaryImg = null;

        Freeable.Guard guard = Freeable.Guard.get();
        try {
            Holder<Dimension> origImgDim = new Holder<>();
            if (zoneDataMask != null && zoneDataMask.length > 0) {
                MatWrapper img = guard.add(loadAsGrayMW(file, zoneRect, true, origImgDim));
                if (!img.binary) {
                    CVUtils.adaptiveThresholdGrayMat(img);
                }

                MatWrapper mask = guard.add(CVUtils.tiffBufferToMat(ByteBuffer.wrap(zoneDataMask)));

                Mat maskedMat = guard.add(CVUtils.maskOut(img,
                        Collections.singletonList(new Pair<>(zoneRect, mask))).mat());

                binaryImg = guard.add(
                        CVUtils.matToNImage(MatWrapper.of(maskedMat, img.dpix, img.dpiy, true)));
            } else {
                binaryImg = guard.add(
                        loadAsGrayNImg(file, zoneRect, true, origImgDim));
            }
            return performOCR(binaryImg, ocrProf, zoneRect, origImgDim.get());
        } finally {
            guard.free();
        }
    }

    /**
     * OCR rectangles come back normalized to the snippet; they are scaled to snippet pixels and
     * then mapped to page-relative form. A result with a value but no rectangle gets the zone
     * rectangle, and a null result is passed through unchanged.
     */
    private ExtractionData performOCR(NImage snippetBinaryImg, OCRProfile ocrProfile, Rectangle2D zoneInImg, Dimension origImgDim) {
        ExtractionData ocrData = performOCR(snippetBinaryImg, ocrProfile);
        if (ocrData != null) {
            if (ocrData.getRect() != null) {
                Rectangle2D ocrRectAbs = ImageUtils.toAbsolute(ocrData.getRect(),
                        snippetBinaryImg.width, snippetBinaryImg.height);
                Rectangle2D.Double ocrRect = DispatcherWorker.convertResultAbsoluteRectToImage(ocrRectAbs, zoneInImg, origImgDim);
                ocrData.setRect(ocrRect);
            } else if (ocrData.getValue() != null) {
                ocrData.setRect((Rectangle2D.Double) zoneInImg);
            }
        }

        return ocrData;
    }

    /**
     * Picks the engine from the profile, but only if that engine is ready; otherwise the result is
     * null and a debug line names the engine and platform. Every engine exception is rethrown as a
     * non-fatal OperationException.
     */
    private ExtractionData performOCR(NImage snippetBinaryImg, OCRProfile ocrProfile) {
        RecognitionEngine engine = ocrProfile.getEngine();
        logger.debug(
                lookupStrings[83]
                , snippetBinaryImg.width, snippetBinaryImg.height, ocrProfile.getName(), engine);

        ExtractionData rValue = null;

        if (engine == RecognitionEngine.OCR_TESSERACT
                && TesseractEngineHelper.isTesseractInitialized()) {
            try {
                // convert to binary if needed
                if (snippetBinaryImg.bpp == 8) {
                    CVUtils.adaptiveThresholdNImage(snippetBinaryImg);
                }
                debugWriteImage(snippetBinaryImg,
                        lookupStrings[17] + ocrProfile.getName() + "");
                // tesseract local
                String lg = ocrProfile.getParameter(lookupStrings[55]);
                rValue = TesseractEngineHelper.doOCRBinary(snippetBinaryImg, null, lg,
                        TesseractEngineHelper.getTesseractProperties(ocrProfile));
                // an empty result with zero confidence gets full confidence if the snippet is blank
                if (rValue != null && "".equals(rValue.getValue()) && rValue.getConfidence() == 0.0f) {
                    // The blank check runs on a mat copy of the snippet, which the guard frees
                    // before returning.
                    Freeable.Guard guard = Freeable.Guard.get();
                    try {
                        MatWrapper img = guard.add(CVUtils.nImageToMat(snippetBinaryImg));
                        if (checkIfSnippetIsBlank(img)) {
                            rValue.setConfidence(1.0f);
                        } else {
                            rValue.setConfidence(0.0f);
                        }
                    } finally {
                        guard.free();
                    }
                }
            } catch (Exception e) {
                // rethrow operationException
                throw new OperationException(e, false);
            }
        } else if (engine == RecognitionEngine.OCR_NUANCE
                && NuanceEng.isInitialized()) {
            try {
                debugWriteImage(snippetBinaryImg, lookupStrings[20] + ocrProfile.getName() + "");
                NuanceOcrConfig cfg = new NuanceOcrConfig(ocrProfile);
                // nuance local
                rValue = (new NuanceEng()).getExtractionData(snippetBinaryImg, cfg);
            } catch (Exception e) {
                // rethrow operationException
                throw new OperationException(e, false);
            }
        } else if (engine == RecognitionEngine.OCR_MICROSOFT
                && (microsoftOcrEngine != null)
                && (microsoftOcrEngine.isInitialized())) {
            try {
                debugWriteImage(snippetBinaryImg,
                        lookupStrings[58] + ocrProfile.getName() + "");

                String host = ocrProfile.getParameter(lookupStrings[59]);
                String key = ocrProfile.getParameter(lookupStrings[31]);
                String textRecMode = ocrProfile.getParameter(lookupStrings[53]);

                MicrosoftOcrConfig ocrConfig = new MicrosoftOcrConfig();
                ocrConfig.setHost(host);
                // The stored key is decrypted only when non-empty; null or empty is passed as is.
                // valueOf throws for a null or unknown mode name, which the catch turns into an
                // OperationException.
                ocrConfig.setKey(key != null && !key.isEmpty() ? EncryptUtils.decryptString(key) : key);
                ocrConfig.setTextRecognitionMode(MicrosoftOcrConfig.TextRecognitionMode.valueOf(textRecMode));

                rValue = microsoftOcrEngine.doOCR(snippetBinaryImg, ocrConfig);
            } catch (Exception e) {
                // rethrow operationException
                throw new OperationException(e, false);
            }
        } else if ((engine == RecognitionEngine.OCR_AMAZON && amazonOcrEngine != null)
                || (engine == RecognitionEngine.TEXTRACT_AMAZON && amazonTextractEngine != null)) {
            try {
                if (snippetBinaryImg.bpp == 8) {
                    CVUtils.adaptiveThresholdNImage(snippetBinaryImg);
                }
                debugWriteImage(snippetBinaryImg,
                        lookupStrings[58] + ocrProfile.getName() + "");
                String region = ocrProfile.getParameter(lookupStrings[33]);
                String iamAccessId = ocrProfile.getParameter(lookupStrings[5]);
                String iamSecret = ocrProfile.getParameter(lookupStrings[12]);

                AmazonOcrConfig ocrConfig = new AmazonOcrConfig();
                ocrConfig.setRegion(region);
                ocrConfig.setAccessKeyId(iamAccessId);
                // Both Amazon engines share this configuration; the engine enum alone decides
                // which one runs.
                ocrConfig.setSecretKey(iamSecret != null && !iamSecret.isEmpty() ? EncryptUtils.decryptString(iamSecret) : iamSecret);

                if (engine == RecognitionEngine.OCR_AMAZON)
                    rValue = amazonOcrEngine.doOCR(snippetBinaryImg, ocrConfig);
                else if (engine == RecognitionEngine.TEXTRACT_AMAZON)
                    rValue = amazonTextractEngine.doOCR(snippetBinaryImg, ocrConfig);
            } catch (Exception e) {
                // rethrow operationException
                throw new OperationException(e, false);
            }
        } else if (engine == RecognitionEngine.OCR_GOOGLE
                && googleOcrEngine != null) {
            try {
                debugWriteImage(snippetBinaryImg,
                        lookupStrings[58] + ocrProfile.getName() + "");
                String googleProjId = ocrProfile.getParameter(lookupStrings[4]);
                String googleApiKey = ocrProfile.getParameter(lookupStrings[14]);
                GoogleOcrConfig googleOcrConfig = new GoogleOcrConfig(googleProjId,
                        googleApiKey != null && !googleApiKey.isEmpty() ? EncryptUtils.decryptString(googleApiKey) : googleApiKey);
                rValue = googleOcrEngine.doOCR(snippetBinaryImg, googleOcrConfig);
            } catch (Exception e) {
                // rethrow operationException
                throw new OperationException(e, false);
            }
        } else {
            logger.debug(String.format(lookupStrings[51], engine, OsUtils.getPlatformStr()));
        }

        return rValue;
    }

    // OCR of all zones of a page with the cloud engines, one call per recognition profile
    private Map<String, ExtractionData> batchRecognition(List<Pair<MultiExtractionConfiguration$ZoneConfig, RecognitionProfile>> ocrZones,
                                                         Pointer origIm, Dimension imageDim) {
        Map<String, ExtractionData> zDataByUuid = new HashMap<>();

        Freeable.Guard guard = Freeable.Guard.get();
        try {
            // When the page is not binary, thresholding is done on a clone, so the mat made from
            // origIm keeps its pixels.
            MatWrapper img = guard.add(CVUtils.freeImageToMat(origIm));
            if (!img.binary) {
                img = guard.add(
                        MatWrapper.of(img.mat().clone(), img));
                CVUtils.adaptiveThresholdGrayMat(img);
                img.binary = true;
            }

            Size imgSize = img.mat().size();

            // Zones are grouped by OCRProfile as a map key, so profiles that are equal share one
            // engine call. A zone whose mask cannot be decoded is logged and left unmasked while
            // the rest continue.
            Map<OCRProfile, List<MultiExtractionConfiguration$ZoneConfig>> zonesByRecProfile = new HashMap<>();
            List<Pair<Rectangle2D, MatWrapper>> zoneMasks = new ArrayList<>();
            for (Pair<MultiExtractionConfiguration$ZoneConfig, RecognitionProfile> pair : ocrZones) {
                MultiExtractionConfiguration$ZoneConfig zConf = pair.getA();
                zonesByRecProfile.computeIfAbsent((OCRProfile) pair.getB(), op -> new ArrayList<>()).add(zConf);
                try {
                    if (zConf.zoneData != null && zConf.zoneData.length > 0) {
                        MatWrapper mask = guard.add(CVUtils.tiffBufferToMat(ByteBuffer.wrap(zConf.zoneData)));
                        zoneMasks.add(new Pair<>(zConf.rect, mask));
                    }
                } catch (Exception e) {
                    logger.error(lookupStrings[18], zConf.fieldName);
                    logger.error(e);
                }
            }

            // Masks are applied once to the whole page, and that one masked image serves every
            // profile.
            img = guard.add(CVUtils.maskOut(img, zoneMasks));
            debugWriteImage(img, lookupStrings[19]);
            // get an OCR of the whole image and separate the results into the zones
            for (Map.Entry<OCRProfile, List<MultiExtractionConfiguration$ZoneConfig>> mapEntry : zonesByRecProfile.entrySet()) {
                OCRProfile rec = mapEntry.getKey();
                List<MultiExtractionConfiguration$ZoneConfig> fieldsForProfile = mapEntry.getValue();
                try {
                    List<OcrWord> profileOcrAnnotations = performMultifieldOCR(img, rec);
                    // split the full image OCR annotations into the zones
                    Map<MultiExtractionConfiguration$ZoneConfig, List<OcrWord>> fieldAnnotations = new HashMap<>();
                    // A word goes to every zone of this profile whose rectangle contains the
                    // word's box center, so overlapping zones can share a word, and a word outside
                    // every zone is dropped. Both are normalized, so scaling in
                    // performMultifieldOCR does not matter; e.g. center (0.42, 0.31) lies in zone
                    // (0.4, 0.3, 0.2, 0.05).
                    for (OcrWord annot : profileOcrAnnotations) {
                        //get all the fields whose rect contains the center of this annotation
                        fieldsForProfile.stream()
                                .filter(fi -> fi.rect.contains(annot.getbBox().getCenterX(), annot.getbBox().getCenterY()))
                                .forEach(fi -> {
                                    List<OcrWord> fiA = fieldAnnotations.computeIfAbsent(fi, uuid -> new ArrayList<>());
                                    fiA.add(annot);
                                });
                    }

                    // handle fields without any annotations 
                    for (MultiExtractionConfiguration$ZoneConfig uuidForZoneWithoutOCRAnnotation : fieldsForProfile) {
                        if (!fieldAnnotations.containsKey(uuidForZoneWithoutOCRAnnotation)) {
                            Freeable.Guard guardImgCleaned = Freeable.Guard.get();
                            try {
                                // extract snippet image
                                MatWrapper imgCleanedSnippet = guardImgCleaned.add(
                                        MatWrapper.of(
                                                img.mat().submat(
                                                        CVUtils.toRect(ImageUtils.toAbsolute(uuidForZoneWithoutOCRAnnotation.rect, imgSize.width, imgSize.height))
                                                ), img
                                        )
                                );
                                OcrWord ocrAnnot = OcrWord.createOcrWordFromText("");
                                ocrAnnot.setbBox((Rectangle2D.Double) uuidForZoneWithoutOCRAnnotation.rect);
                                if (checkIfSnippetIsBlank(imgCleanedSnippet)) {
                                    // consider it a detection with confidence 1
                                    ocrAnnot.setConfidence(1.0);
                                } else {
                                    ocrAnnot.setConfidence(0.0);
                                }
                                fieldAnnotations.put(uuidForZoneWithoutOCRAnnotation, Collections.singletonList(ocrAnnot));
                            } finally {
                                guardImgCleaned.free();
                            }
                        }
                    }

                    // join the annotations of each field and put in zDataByUuid
                    for (Map.Entry<MultiExtractionConfiguration$ZoneConfig, List<OcrWord>> zAnnotations : fieldAnnotations.entrySet()) {
                        MultiExtractionConfiguration$ZoneConfig zConf = zAnnotations.getKey();
                        List<OcrWord> zOcrAnnotations = zAnnotations.getValue();

                        // create ExtractionData from ocrWords
                        ExtractionData ed = ocrWordsIntoEData(zOcrAnnotations);
                        // accumulate zDatas to be returned
                        zDataByUuid.put(zConf.getUuid(), ed);
                    }
                } catch (Exception e) {
                    // A failing profile marks all of its zones as failed while other profiles go
                    // on. Only the first zone records the exception itself; the rest copy its
                    // message and stack trace.
                    logger.error(lookupStrings[82],
                            rec.getName(), e.getMessage());
                    // set the error for all fields of each failing profile
                    String eMsg = null, eTrace = null;
                    for (MultiExtractionConfiguration$ZoneConfig zConf : fieldsForProfile) {
                        ExtractionData zData = new ExtractionData();
                        if (eMsg != null) {
                            zData.setErrorMessage(eMsg);
                        }
                        if (eTrace != null) {
                            zData.setStackTrace(eTrace);
                        }
                        if (eTrace == null) {
                            zData.addError(e);
                        }
                        eMsg = zData.getErrorMessage();
                        eTrace = zData.getStackTrace();
                        zDataByUuid.put(zConf.getUuid(), zData);
                    }
                }
            }
        } finally {
            guard.free();
        }

        return zDataByUuid;
    }

    /**
     * Unlike batchRecognition, no threshold is applied here, so origIm is expected to be binary
     * already; in extractZoneData it is the binary page. One NuanceEng is created on first use and
     * shared by all profiles.
     */
    private Map<String, ExtractionData> batchNuanceRecognition(List<Pair<MultiExtractionConfiguration$ZoneConfig, RecognitionProfile>> ocrZones,
                                                               Pointer origIm) {

        Map<String, ExtractionData> zDataByUuid = new HashMap<>();
        NuanceEng nuanceEng = null;

        Freeable.Guard guard = new Freeable.Guard();
        try {
            MatWrapper img = guard.add(CVUtils.freeImageToMat(origIm));
            Size imgSize = img.mat().size();

            Map<OCRProfile, List<MultiExtractionConfiguration$ZoneConfig>> zonesByRecProfile = new HashMap<>();
            List<Pair<Rectangle2D, MatWrapper>> zoneMasks = new ArrayList<>();

            for (Pair<MultiExtractionConfiguration$ZoneConfig, RecognitionProfile> pair : ocrZones) {
                zonesByRecProfile.computeIfAbsent((OCRProfile) pair.getB(), op -> new ArrayList<>()).add(pair.getA());
                MultiExtractionConfiguration$ZoneConfig zConf = pair.getA();
                if (zConf.zoneData != null && zConf.zoneData.length > 0) {
                    MatWrapper mask = guard.add(CVUtils.tiffBufferToMat(ByteBuffer.wrap(zConf.zoneData)));

                    Size zSize = mask.mat().size();

                    zoneMasks.add(new Pair<>(zConf.rect, mask));
                }
            }

            if (!zoneMasks.isEmpty()) {
                img = guard.add(CVUtils.maskOut(img, zoneMasks));
            }
            NImage binaryImg = guard.add(CVUtils.matToNImage(img));
            for (OCRProfile rec : zonesByRecProfile.keySet()) {
                NuanceOcrConfig ocrCfg = new NuanceOcrConfig(rec);
                final List<MultiExtractionConfiguration$ZoneConfig> fieldsForProfile = zonesByRecProfile.get(rec);
                try {
                    if (nuanceEng == null) {
                        nuanceEng = new NuanceEng();
                    }
                    // Each zone rectangle is passed in as is; a result is tied to its zone only
                    // when its rectangle is that very object, compared with ==, and unmatched
                    // zones get no entry here.
                    List<ExtractionData> orderedEDatas = nuanceEng.getExtractionDataList(binaryImg,
                            fieldsForProfile.stream().map(z -> (Rectangle2D.Double) z.rect).collect(Collectors.toList()),
                            ocrCfg);
                    orderedEDatas.forEach((ed) -> {
                        for (MultiExtractionConfiguration$ZoneConfig zConf : fieldsForProfile) {
                            if (zConf.rect == ed.getRect()) {
                                zDataByUuid.put(zConf.getUuid(), ed);
                            }
                        }
                    });
                } catch (Exception e) {
                    // set the error for all fields of each failing profile
                    String eMsg = null, eTrace = null;
                    for (MultiExtractionConfiguration$ZoneConfig zConf : fieldsForProfile) {
                        ExtractionData zData = new ExtractionData();
                        if (eMsg != null) {
                            zData.setErrorMessage(eMsg);
                        }
                        if (eTrace != null) {
                            zData.setStackTrace(eTrace);
                        }
                        if (eTrace == null) {
                            zData.addError(e);
                        }
                        eMsg = zData.getErrorMessage();
                        eTrace = zData.getStackTrace();
                        zDataByUuid.put(zConf.getUuid(), zData);
                    }
                }
            }
        } finally {
            guard.free();
        }

        return zDataByUuid;
    }

    // applicable to microsoft | amazon | textract | google | documentai engines
    private List<OcrWord> performMultifieldOCR(MatWrapper img, OCRProfile rec) {
        Size origSize = img.mat().size();
        MatWrapper imgResized = img;

        // Rejects any engine outside the cloud group before building a configuration.
        if (rec.getEngine() != RecognitionEngine.OCR_MICROSOFT
                && rec.getEngine() != RecognitionEngine.OCR_AMAZON
                && rec.getEngine() != RecognitionEngine.OCR_GOOGLE
                && rec.getEngine() != RecognitionEngine.TEXTRACT_AMAZON
                && rec.getEngine() != RecognitionEngine.DOCUMENTAI_GOOGLE) {
            throw new UnsupportedOperationException(lookupStrings[62]
                    + rec.getEngine().name());
        }

        Object ocrCfg = null;

        // largest image width and height passed to the engine, 0 for no limit
        int maxWidthLimit = 0, maxHeightLimit = 0;
        if (rec.getEngine() == RecognitionEngine.OCR_MICROSOFT) {
            String host = rec.getParameter(lookupStrings[59]);
            String key = rec.getParameter(lookupStrings[31]);
            String textRecMode = rec.getParameter(lookupStrings[53]);

            MicrosoftOcrConfig cfg = new MicrosoftOcrConfig();
            cfg.setHost(host);
            cfg.setKey(key != null && !key.isEmpty() ? EncryptUtils.decryptString(key) : key);
            cfg.setTextRecognitionMode(MicrosoftOcrConfig.TextRecognitionMode.valueOf(textRecMode));
            ocrCfg = cfg;

            if (cfg.getTextRecognitionMode() == MicrosoftOcrConfig.TextRecognitionMode.Printed) {
                maxWidthLimit = 4200;
                maxHeightLimit = 4200;
            } else {
                maxWidthLimit = 10000;
                maxHeightLimit = 10000;
            }
        } else if (rec.getEngine() == RecognitionEngine.OCR_AMAZON || rec.getEngine() == RecognitionEngine.TEXTRACT_AMAZON) {
            String region = rec.getParameter(lookupStrings[33]);
            String iamAccessId = rec.getParameter(lookupStrings[5]);
            String iamSecret = rec.getParameter(lookupStrings[12]);

            AmazonOcrConfig cfg = new AmazonOcrConfig();
            cfg.setRegion(region);
            cfg.setAccessKeyId(iamAccessId);
            cfg.setSecretKey(iamSecret != null && !iamSecret.isEmpty() ? EncryptUtils.decryptString(iamSecret) : iamSecret);
            ocrCfg = cfg;
        } else if (rec.getEngine() == RecognitionEngine.OCR_GOOGLE) {
            String googleProjId = rec.getParameter(lookupStrings[4]);
            String googleApiKey = rec.getParameter(lookupStrings[14]);
            GoogleOcrConfig googleOcrConfig = new GoogleOcrConfig(googleProjId,
                    googleApiKey != null && !googleApiKey.isEmpty() ? EncryptUtils.decryptString(googleApiKey) : googleApiKey);
            ocrCfg = googleOcrConfig;

            maxWidthLimit = 8600;
            maxHeightLimit = 8600;
        } else if (rec.getEngine() != RecognitionEngine.DOCUMENTAI_GOOGLE) {
            throw new UnsupportedOperationException(String.format(lookupStrings[51], rec.getEngine(), OsUtils.getPlatformStr()));
        }

        // && binds tighter than ||, so a side is tested only when its limit is set. The ratio
        // comes from the longer side, keeping the aspect ratio: 8000x6000 printed gives 4200/8000
        // = 0.525, so 4200x3150. Word boxes are assumed normalized, so zones still match after
        // resizing.
        if (maxWidthLimit > 0 && origSize.width > maxWidthLimit
                || maxHeightLimit > 0 && origSize.height > maxHeightLimit) {
            // scale down by the longer side, keeping the aspect ratio
            double ratio = origSize.width > origSize.height
                    ? maxWidthLimit / origSize.width
                    : maxHeightLimit / origSize.height;

            logger.warn(lookupStrings[8],
                    rec.getEngine(), ratio);
            imgResized = CVUtils.resizeScale(img, ratio, ratio);
        }

        return doMultiOCR(imgResized, rec, ocrCfg);
    }

    /**
     * Converts the mat to an NImage, calls the engine matching the profile, and frees the NImage
     * afterwards. Engine errors are logged and rethrown as a non-fatal OperationException; an
     * engine enum without a branch yields null.
     */
    private List<OcrWord> doMultiOCR(MatWrapper img, OCRProfile rec, Object ocrCfg) {
        Freeable.Guard guard = Freeable.Guard.get();
        try {
            NImage binaryImg = guard.add(CVUtils.matToNImage(img));

            debugWriteImage(binaryImg,
                    lookupStrings[58] + rec.getName() + "");
            List<OcrWord> ocrAnnotations = null;
            if (rec.getEngine() == RecognitionEngine.OCR_MICROSOFT) {
                ocrAnnotations = microsoftOcrEngine.doMultiOCR(binaryImg, ocrCfg);
            } else if (rec.getEngine() == RecognitionEngine.OCR_AMAZON) {
                ocrAnnotations = amazonOcrEngine.doMultiOCR(binaryImg, ocrCfg);
            } else if (rec.getEngine() == RecognitionEngine.TEXTRACT_AMAZON) {
                ocrAnnotations = amazonTextractEngine.doMultiOCR(binaryImg, ocrCfg);
            } else if (rec.getEngine() == RecognitionEngine.OCR_GOOGLE) {
                ocrAnnotations = googleOcrEngine.doMultiOCR(binaryImg, ocrCfg);
            }
            return ocrAnnotations;
        } catch (Exception e) {
            logger.error(lookupStrings[32], e.getMessage());
            throw new OperationException(e, false);
        } finally {
            guard.free();
        }
    }

    /**
     * occR is in snippet pixels and the zone is normalized. The zone's origin times the page size
     * gives the offset, and the shifted rectangle is divided back by the page size. Example: page
     * 2000x3000, zone origin (0.1, 0.2) gives offset (200, 600); occR (50, 20, 300, 40) becomes
     * (250, 620, 300, 40), then (0.125, 0.2067, 0.15, 0.0133).
     */
    private static Rectangle2D.Double convertResultAbsoluteRectToImage(Rectangle2D occR, Rectangle2D zoneInImgNrml, Dimension origIm) {

        // offset the result rect by the zone position in the image
        Rectangle2D.Double rectInImg = new Rectangle2D.Double(
                occR.getX() + zoneInImgNrml.getX() * origIm.getWidth(),
                occR.getY() + zoneInImgNrml.getY() * origIm.getHeight(),
                occR.getWidth(),
                occR.getHeight()
        );
        rectInImg = (Rectangle2D.Double) ImageUtils.toRelative(rectInImg,
                origIm.getWidth(), origIm.getHeight());
        return rectInImg;
    }

    private void debugWriteImage(MatWrapper img, String imgHint) {
        if (debugDumpImagePatchesDir == null) {
            return;
        }
        // A directory that has vanished only causes a warning; the write is still tried, and any
        // failure is logged by the NImage overload.
        if (!debugDumpImagePatchesDir.exists()) {
            logger.warn(lookupStrings[40]);
        }

        NImage nimg = CVUtils.matToNImage(img);

        debugWriteImage(nimg, imgHint);
    }

    /**
     * Takes a supplier so that callers pay for the image conversion only when dumping is switched
     * on.
     */
    private void debugWriteImage(Supplier<NImage> imgFi, String imgHint) {
        if (debugDumpImagePatchesDir == null) {
            return;
        }

        debugWriteImage(imgFi.get(), imgHint);
    }

    private void debugWriteImage(NImage imgFi, String imgHint) {
        if (debugDumpImagePatchesDir == null) {
            return;
        }

        if (!debugDumpImagePatchesDir.exists()) {
            logger.warn(lookupStrings[40]);
        }

        try {
            BufferedImage img = imgFi.toBufferedImage();

            TIFFImageMetadata tifMeta = ImageUtils.createDefaultTifImageMetadata(img);  // create image metadata
            ImageUtils.setDpiToTIFFImageMetadata(tifMeta, imgFi.dpi, imgFi.dpi);  // add image metadata dpi

            // The counter is shared with performOmrOnMat's file naming, so ids are unique within
            // this worker but not consecutive for any one hint.
            final int imgId = this.debugImgId.incrementAndGet();
            // The file name is the hint, the next counter value and a fixed suffix from the table;
            // the TIFF keeps the image's DPI, and any write error is only logged.
            String patchFileName = imgHint + imgId + lookupStrings[27];
            File debugDumpImgFile = new File(this.debugDumpImagePatchesDir, patchFileName);
            ImageUtils.saveTiff(
                    debugDumpImgFile,
                    img, null, 1.0f, tifMeta
            );
        } catch (Exception e) {
            logger.error(lookupStrings[76], e);
        }
    }

    private Optional<ClassificationResultEntry> classify(File imageFile,
                                                         String projectPath) {
        long startTime = System.currentTimeMillis();
        Optional<ClassificationResultEntry> result = Optional.empty();

        try {
            if (!ImageUtils_OpenCV.isAvailable()) {
                throw new RuntimeException(lookupStrings[68]);
            }

            // The cache builds a ClassificationManager on first use of a project path and reuses
            // it until it sits idle past the timeout; a load failure surfaces as an exception
            // wrapped below.
            ClassificationManager classManager = classManagerCache.get(projectPath);
            result = classManager.classifyAndProcessResults(imageFile, false);

            return result;
        } catch (Exception e) {
            // rethrow operationException
            throw new OperationException(e, false);
        } finally {
            // Runs on success and failure alike; an empty result is logged through the FAIL
            // entry's fields, with the elapsed milliseconds.
            if (logger.isDebugEnabled()) {
                logger.debug(String.format(lookupStrings[23],
                        imageFile.getParentFile().getName() + "" + imageFile.getName(),
                        result.orElse(ClassificationResultEntry.FAIL).matched,
                        result.orElse(ClassificationResultEntry.FAIL).title,
                        (System.currentTimeMillis() - startTime)));
            }
        }
    }

    /**
     * Returns null when the engine is unavailable. Otherwise singleResult wins over doStructuring:
     * one result for all pages, a structured list over all pages, or one result per page, each
     * page classified as its own document.
     */
    private List<SkiljaClassificationOutput> skiljaClassify(List<File> imageFiles,
                                                            String projectPath,
                                                            boolean isSingleResult,
                                                            boolean isStructuringRequired) {
        try {
            // check availability (log and return null if not available)
            if (!SkiljaEngineHelper.isAvailable()) {
                logger.debug(String.format(lookupStrings[24],
                        OsUtils.getPlatformStr()));

                return null;
            }

            SkiljaProject project = SkiljaEngineHelper.createProject(projectPath);

            SkiljaDocument doc = null;
            try {
                if (isSingleResult) {
                    // single result for entire doc (as if from a single page)
                    doc = SkiljaEngineHelper.createMultiPageDocument(imageFiles);
                    SkiljaClassificationOutput classOut = SkiljaEngineHelper.classifyDocument(project, doc);
                    return Arrays.asList(classOut);
                }

                if (isStructuringRequired) {
                    // list of class results from SkiljaEngineHelper::structureDocument
                    doc = SkiljaEngineHelper.createMultiPageDocument(imageFiles);
                    List<SkiljaClassificationOutput> skiljaOuts = SkiljaEngineHelper.structureDocument(project, doc);
                    return skiljaOuts;
                }

                // list of results for each page treated as separate document
                List<SkiljaClassificationOutput> skiljaOuts = new ArrayList<>(imageFiles.size());
                // Each page's document is deleted and the variable cleared in the inner finally,
                // so the outer finally never deletes the same document twice.
                for (File pagefile : imageFiles) {
                    try {
                        doc = SkiljaEngineHelper.createSinglePageDocument(pagefile);
                        SkiljaClassificationOutput classOut = SkiljaEngineHelper.classifyDocument(project, doc);
                        skiljaOuts.add(classOut);
                    } finally {
                        if (doc != null) {
                            doc.delete();
                            doc = null;
                        }
                    }
                }

                return skiljaOuts;
            } finally {
                // Deletes the multi-page document built by the single-result or structuring
                // branch, also when classification throws.
                if (doc != null) {
                    doc.delete();
                }
            }
        } catch (Exception e) {
            throw new OperationException(e, false);
        }
    }

    private PageRegistrationData register(File imageFile,
                                          RegistrationTrainData trainData,
                                          File regData,
                                          File registeredImageFile) {

        long startTime = System.currentTimeMillis();

        try {
            logger.debug(
                    lookupStrings[69]
                    , imageFile.getAbsolutePath()
                    , trainData != null ? lookupStrings[22] : lookupStrings[21]
                    , regData != null ? regData.getAbsolutePath() : lookupStrings[21]);

            // Train data sent with the request takes priority; only otherwise is it taken from the
            // cache by file, which reads the file on first use.
            if (trainData == null) {
                trainData = regTrainDataCache.get(regData);
            }

            Optional<PerspectiveTransform> perTrans =
                    ImageRegistration.getRegisteredImage(
                            imageFile, trainData, searchWindowOffsetInMM, registeredImageFile);

            if (!perTrans.isPresent()) {
                logger.debug(
                        lookupStrings[61]
                        , perTrans.isPresent() ? lookupStrings[26] : lookupStrings[81]);

                // retry with a larger search window
                registeredImageFile.delete();
                perTrans = ImageRegistration.getRegisteredImage(
                        imageFile, trainData, searchWindowOffsetHarderInMM, registeredImageFile);
            }

            PerspectiveTransform transf = perTrans.isPresent() ? perTrans.get() : null;

            logger.debug(
                    lookupStrings[88]
                    , ((transf == null) ?
                            lookupStrings[44] : lookupStrings[10])
                    , (System.currentTimeMillis() - startTime));

            // A failed registration still returns data, with a null transform and the trained
            // image size; callers must check the transform.
            return new PageRegistrationData(transf, trainData.getImgWidth(), trainData.getImgHeight());
        } catch (Exception e) {
            // rethrow operationException
            throw new OperationException(e, false);
        }
    }

    private RegistrationTrainData trainRegistration(File imageFile,
                                                    File regData) {
        try {
            long startTime = System.currentTimeMillis();
            logger.debug(lookupStrings[45]
                    , imageFile.getAbsolutePath());
            // Training uses the smaller search window; the data is written to disk only when a
            // target file is given, and is returned either way.
            RegistrationTrainData rData = ImageRegistration.generateTrainData(
                    imageFile, searchWindowOffsetInMM);
            if (regData != null) {
                rData.writeToFile(regData);
            }

            logger.debug(
                    lookupStrings[74]
                    , (rData == null ? lookupStrings[21] : lookupStrings[9])
                    , imageFile.getAbsolutePath()
                    , (regData == null ? lookupStrings[21] : regData.getAbsolutePath())
                    , (System.currentTimeMillis() - startTime));
            return rData;
        } catch (IOException e) {
            throw new OperationException(e, false);
        }
    }

    /**
     * Callback handed to every ClassificationManager. It cuts the feature zone's rectangle from
     * the page, clones it so the snippet has its own pixels, keeps the page's metadata, and
     * evaluates it as an NImage. All intermediates are freed through the guard after evaluation.
     */
    public Optional<Match> evaluate(MatWrapper img, FeatureZone fz) {
        Freeable.Guard guard = Freeable.Guard.get();
        try {
            Mat img_mat = img.mat();
            return this.locateFeatureZoneOnSnippet(
                    guard.add(
                            MatWrapper.of(
                                    guard.add(
                                            guard.add(
                                                    img_mat.submat(CVUtils.toAbsolute(img_mat, fz.getRectD())))
                                                    .clone()), img)
                                    .toNImage()
                    )
                    , fz
            );
        } finally {
            guard.free();
        }
    }

    private Optional<Match> locateFeatureZoneOnSnippet(byte[] snippetImage,
                                                       FeatureZone fz) {
        Freeable.Guard guard = Freeable.Guard.get();
        try {
            // The bytes are decoded as a TIFF image, then converted to an NImage for keyword or
            // barcode matching.
            MatWrapper img = CVUtils.tiffBufferToMat(
                    ByteBuffer.wrap(snippetImage)
            );
            return this.locateFeatureZoneOnSnippet(
                    CVUtils.matToNImage(img)
                    , fz
            );
        } finally {
            guard.free();
        }
    }

    private Optional<Match> locateFeatureZoneOnSnippet(NImage snippetImage,
                                                       FeatureZone fz) {

        // keyword zone: OCR and keyword match; barcode zone: barcode recognition and match
        if (fz instanceof KeywordZone) {
            KeywordZone kz = (KeywordZone) fz;
            RecognitionProfile kzProfile = kz.getRecognitionProfile();
            if (kzProfile != null) {
                if (!(kzProfile instanceof OCRProfile)) {
                    throw new RuntimeException(lookupStrings[85]);
                }
                ExtractionData zData = this.performOCR(snippetImage, (OCRProfile) kzProfile);
                if (zData != null && zData.hasValue()) {
                    return ClientFeatureEvaluator.getInstance().matchKeyword(kz, zData.getValue());
                } else {
                    return Optional.empty();
                }
            }
        } else if (fz instanceof BarcodeZone) {
            BarcodeZone bz = (BarcodeZone) fz;

            List<BarcodeData> ldb =
                    this.recognizeBarcodes(snippetImage, (BarcodeRecognitionProfile) bz.getRecognitionProfile());

            return ClientFeatureEvaluator.getInstance().matchBarcode(bz, ldb);
        }

        // Reached by any other zone type and by a keyword zone without a recognition profile; both
        // only log and return no match.
        logger.error(lookupStrings[11]
                + fz.getClass().getSimpleName());
        return Optional.empty();
    }

    /**
     * Loads the zone crop as grayscale without adaptive threshold and thresholds it only if it is
     * not binary; no image size is needed since OMR yields no rectangle. The crop is freed
     * afterwards.
     */
    private OmrResult performOmrOnFile(
            File imageFile, Rectangle2D omrZone,
            byte[] omrDataMask, OMRProfile prof) {
        MatWrapper img = null;
        try {
            img = this.loadAsGrayMW(imageFile, omrZone, false, null);
            // convert to binary
            if (!img.binary) {
                CVUtils.adaptiveThresholdGrayMat(img);
            }
            return this.performOmrOnMat(img, omrDataMask, prof, "");
        } finally {
            if (img != null) img.free();
        }
    }

    private OmrResult performOmrOnMat(MatWrapper img,
                                      byte[] omrZoneData,
                                      OMRProfile prof,
                                      String name) {
        // Returns null when the mask is missing or empty and when the engine throws, so callers
        // must handle null as well as a failed result.
        if (omrZoneData == null || omrZoneData.length == 0) {
            logger.error(lookupStrings[25]);
            return null;
        }

        long t = System.currentTimeMillis();

        Freeable.Guard guard = Freeable.Guard.get();
        try {
            MatWrapper maskMW = guard.add(
                    CVUtils.tiffBufferToMat(
                            ByteBuffer.wrap(omrZoneData)));
            try {
                // One id is taken for both dumps so the mask and image files of one call share it;
                // each write also advances the shared counter.
                int fileId = debugImgId.incrementAndGet();
                debugWriteImage(maskMW,
                        lookupStrings[34]
                                + fileId
                                + lookupStrings[41]
                                + name
                                + "");
                debugWriteImage(img,
                        lookupStrings[34]
                                + fileId
                                + lookupStrings[64]
                                + name
                                + "");

                // The profile's negative maximum and positive minimum are passed to stroke
                // detection as its thresholds.
                OmrResult omrRes =
                        OmrEngine.omrViaStrokeDetection(maskMW, img,
                                prof.getNegativeMax(),
                                prof.getPositiveMin(),
                                null
                        );
                return omrRes;
            } catch (Exception omrEx) {
                logger.error(lookupStrings[35], omrEx);

                return null;
            }
        } finally {
            guard.free();
        }
    }

    private String regexReplace(String input, String pattern, String substitution, boolean ignoreCase, float maxAllowedCost) {
        // Passes every argument unchanged to TreMatcher.extract; the configured minimum confidence
        // is handed over as the maximum allowed cost.
        String extracted = TreMatcher.extract(
                input, pattern, substitution, ignoreCase, maxAllowedCost
        );

        return extracted;
    }

    /**
     * The input is already the zone crop, so the mask is placed over the unit rectangle, the whole
     * crop. If masking fails the unmasked crop is returned instead; the input bitmap stays owned
     * by the caller.
     */
    private static NImage applyMask(Freeable<Pointer> binaryImg, byte[] zoneDataAsTiff) {

        Freeable.Guard guard = Freeable.Guard.get();
        try {
            MatWrapper img = guard.add(CVUtils.freeImageToMat(binaryImg.getValue()));
            if (!img.binary) {
                CVUtils.adaptiveThresholdGrayMat(img);
            }

            MatWrapper mask = guard.add(CVUtils.tiffBufferToMat(
                    ByteBuffer.wrap(zoneDataAsTiff)));

            img = CVUtils.maskOut(img, Collections.singletonList(new Pair<Rectangle2D, MatWrapper>(new Rectangle2D.Double(0, 0, 1, 1), mask)));

            return CVUtils.matToNImage(img);
        } catch (Exception e) {
            logger.error(lookupStrings[50], e);
            return FreeImageHelper.toNImage(binaryImg);
        } finally {
            guard.free();
        }
    }

    // true if, after line removal, no black blob bigger than about 0.25 mm x 0.25 mm remains
    private static boolean checkIfSnippetIsBlank(MatWrapper img) {
        // Passed to line removal as its edge parameter before blobs are counted.
        float removeEdgesPct = 0.25f;
        MatWrapper edgesRemoved = null;
        Freeable<MatWrapper> safeEdgesRemoved = null;
        try {
            safeEdgesRemoved = new Freeable<>(
                    CVUtils.doLineRemoval(img, removeEdgesPct)
            );
            edgesRemoved = safeEdgesRemoved.getValue();

            // blob size threshold in pixels
            int th_px = (int) Math.round(
                    Math.ceil(img.dpix * 0.25 / 25.4)
                            *
                            Math.ceil(img.dpiy * 0.25 / 25.4)
            );

            final boolean isImgBlank = CVUtils.countBlacksNoSpeckle(
                    edgesRemoved.mat()
                    , (roi, topLeft, count) -> count > th_px,
                    null
            ) <= 0;

            return isImgBlank;
        } finally {
            // The line-removed copy is freed in every case; the input image is left to its owner.
            if (safeEdgesRemoved != null) safeEdgesRemoved.free();
        }
    }

    /**
     * Joins the words in list order with single spaces, averages their confidences and unions
     * their boxes. Example: "12" at 0.9 and "34" at 0.7 give "12 34" with 0.8. An empty list would
     * divide 0 by 0 and give NaN, which batchRecognition never passes since each zone list has at
     * least one word.
     */
    private static ExtractionData ocrWordsIntoEData(List<OcrWord> ocrAnnotations) {
        ExtractionData zData = new ExtractionData();
        StringJoiner sj = new StringJoiner(" ");
        float avgConf = 0;
        Area aBox = new Area();
        for (OcrWord annot : ocrAnnotations) {
            sj.add(annot.getAsString());
            avgConf += annot.getConfidence();
            aBox.add(new Area(annot.getbBox()));
        }
        zData.setValue(sj.toString());
        zData.setConfidence(avgConf / ocrAnnotations.size());
        zData.setRect(aBox.getBounds2D());
        return zData;
    }

    // true if at most 10% of the zone area is not covered by the word
    private static boolean wordMostlyWithinZone(Rectangle2D zone, Rectangle2D word, Dimension imgSize) {
        // Example: a 100x20 pixel zone has area 2000, so up to 200 square pixels may stay
        // uncovered; a word leaving 150 uncovered counts as inside.
        final double epsilon_perc = 0.10f; // max part of the zone that may be left uncovered
        Rectangle2D zoneAbs = ImageUtils.toAbsolute(zone, imgSize.width, imgSize.height);
        Rectangle2D markedAbs = ImageUtils.toAbsolute(word, imgSize.width, imgSize.height);
        double zoneArea = zoneAbs.getWidth() * zoneAbs.getHeight();
        Area wordInZoneArea = new Area(zoneAbs);
        wordInZoneArea.subtract(new Area(markedAbs)); // zone area - mark area
        double wordOutOfZoneArea = areaOfShape(wordInZoneArea);
        boolean isInRegion = (wordOutOfZoneArea <= (zoneArea * epsilon_perc));
        return isInRegion;
    }

    // area of a shape from its path vertices (shoelace formula)
    private static double areaOfShape(Area shape) {
        PathIterator pIterator = shape.getPathIterator(null);
        List<Double[]> pointsBuffer = new ArrayList<>();

        // get vertices
        do {
            // currentSegment writes a segment's first point into the array, so each segment adds
            // one vertex to the buffer.
            double[] point = new double[2];
            pIterator.currentSegment(point);
            pointsBuffer.add(new Double[]{point[0], point[1]});
            pIterator.next();
        } while (!pIterator.isDone());

        double area = 0;
        // shoelace algorithm: sum up cross products of adjacent vertices
        for (int i = 0; i < pointsBuffer.size() - 1; i++) {
            Double[] vertex1 = pointsBuffer.get(i);
            Double[] vertex2 = pointsBuffer.get((i + 1) % pointsBuffer.size());
            // Each pair of neighbouring vertices adds x1*y2 - y1*x2, and half the absolute total
            // is the enclosed area.
            area += vertex1[0] * vertex2[1];
            area -= vertex1[1] * vertex2[0];
        }
        return Math.abs(area / 2);
    }

    /**
     * A one-character input has its first character XORed with 237 before decoding.
     */
    private static char[] toCharBuffer(final String input) {
        final char[] buff = input.toCharArray();
        if (buff.length < 2) {
            buff[0] ^= 237;
        }
        return buff;
    }

    /**
     * Each character is XORed with one of seven values chosen by its index mod 7, combined with
     * the seed, and the result is interned.
     */
    private static String decodeString(final int semiRandomByteStart, final char[] buff) {
        int rand = semiRandomByteStart;
        for (int i = 0, len = buff.length; i < len; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 229;
                    break;
                case 4:
                    key = 122;
                    break;
                case 5:
                    key = 191;
                    break;
                default:
                    key = 237;
                    break;
            }
            buff[i] ^= (char) (key ^ rand);
        }
        return new String(buff).intern();
    }

    static {
        // decodes two length-prefixed string tables, the first with key 5, the second with key 9
        String[] lookupStrings_s = new String[89];
        int lookupStrings_s_i = 0;
        String data_s = "";
        int data_s_len = "".length();
        // The first entry's length is the code of this initial character; each later entry's
        // length is the character stored right after the previous entry.
        char data_s_i_length = ',';
        int data_s_i = -1;
        decoding:
        while (true) {
            int data_s_i_key = 5;
            data_s_i++;
            String data_s_i_s = data_s.substring(data_s_i, data_s_i + data_s_i_length);
            int data_s_i_state = -1;
            while (true) {
                String decoded = decodeString(data_s_i_key, toCharBuffer(data_s_i_s));
                // State -1 decodes the first data string with seed 5; when it runs out, the second
                // string is set up and state 0 decodes it with seed 9. The table and logger are
                // assigned once the second string is used up.
                switch (data_s_i_state) {
                    case 0:
                        lookupStrings_s[lookupStrings_s_i++] = decoded;
                        if ((data_s_i += data_s_i_length) < data_s_len) {
                            data_s_i_length = data_s.charAt(data_s_i);
                            break;
                        }
                        lookupStrings = lookupStrings_s;
                        logger = LogManager.getLogger(DispatcherWorker.class);
                        break decoding;
                    default:
                        lookupStrings_s[lookupStrings_s_i++] = decoded;
                        if ((data_s_i += data_s_i_length) < data_s_len) {
                            data_s_i_length = data_s.charAt(data_s_i);
                            continue decoding;
                        }
                        data_s = "";
                        data_s_len = "".length();
                        data_s_i_length = '\u001b';
                        data_s_i = -1;
                        break;
                }
                data_s_i_key = 9;
                data_s_i++;
                data_s_i_s = data_s.substring(data_s_i, data_s_i + data_s_i_length);
                data_s_i_state = 0;
            }
        }
    }

}
