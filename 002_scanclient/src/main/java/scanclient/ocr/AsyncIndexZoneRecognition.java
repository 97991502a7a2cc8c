package scanclient.ocr;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.log4j.Logger;

import com.miriria.tc.model.object.RecognitionEngine;

import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.index.Field;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexFieldRecognitionCallback;
import scanclient.model.index.IndexZone;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.SamplePage;
import scanclient.model.index.Zone;
import scanclient.util.AbortableOperation;
import scanclient.util.StatusMonitor;

import daltetec.extract.ExtractionUtils;
import daltetec.ocr.TesseractEngineHelper;

/**
 * Reads the index fields of documents from their index zones: on demand for one field, and in
 * the background for the documents queued (the one being indexed first). The extractions of each
 * zone are kept per document and field until they are cleared. Tesseract is the engine run on the
 * client, once it is initialised; zones of other engines give no value here.
 */
public class AsyncIndexZoneRecognition {
    private static final Logger logger = Logger.getLogger(AsyncIndexZoneRecognition.class);
    private static AsyncIndexZoneRecognition instance;

    private final Map<Document, Map<Field, List<ExtractionData>>> results = new WeakHashMap<>();
    private final LinkedBlockingDeque<Document> queue = new LinkedBlockingDeque<>();
    private IndexFieldRecognitionCallback callback;
    private Thread worker;

    public static synchronized AsyncIndexZoneRecognition getInstance() {
        if (instance == null) {
            instance = new AsyncIndexZoneRecognition();
        }
        return instance;
    }

    /** Told of each field that the background recognition completes. */
    public void setCallback(IndexFieldRecognitionCallback callback) {
        this.callback = callback;
    }

    /** The zone whose recognition profile reads the index zone: itself, or the zone it takes its value from. */
    private static IndexZone getSourceZone(IndexZone zone) {
        if (zone.getRecognitionProfile() != null) {
            return zone;
        }
        IndexZone from = zone.getUseValueFrom();
        return from != null && from.getRecognitionProfile() != null ? from : null;
    }

    /** True when the document's form type has an index zone of the field that can be recognised. */
    public static boolean fieldNeedsExtraction(Document document, Field field) {
        FormType formType = document.getFormType();
        if (formType == null) {
            return false;
        }
        for (SamplePage samplePage : formType.getSamplePages()) {
            for (IndexZone zone : samplePage.getIndexZonesForField(field)) {
                if (getSourceZone(zone) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recognises the field's zones now (unless force is false and they were read already) and
     * gives the best of their extractions; null when none holds a value or the operation was aborted.
     */
    public ExtractionData performRecognitionForField(Document document, Field field, boolean force,
            AbortableOperation operation, StatusMonitor statusMonitor) {
        List<ExtractionData> extractions = force ? null : getIndexFieldExtractedData(document, field, false);
        if (extractions == null) {
            extractions = recognizeField(document, field, operation, statusMonitor);
            if (operation != null && operation.isAborted()) {
                return null;
            }
            synchronized (results) {
                results.computeIfAbsent(document, d -> new HashMap<>()).put(field, extractions);
            }
        }
        return getBestMatch(extractions);
    }

    /** The extractions of the field's zones read so far (null when not read); with remove they are forgotten. */
    public List<ExtractionData> getIndexFieldExtractedData(Document document, Field field, boolean remove) {
        synchronized (results) {
            Map<Field, List<ExtractionData>> fields = results.get(document);
            if (fields == null) {
                return null;
            }
            return remove ? fields.remove(field) : fields.get(field);
        }
    }

    /** The best extraction of the field read so far (null when none); with remove the field's extractions are forgotten. */
    public ExtractionData getIndexFieldResult(Document document, Field field, boolean remove) {
        List<ExtractionData> extractions = getIndexFieldExtractedData(document, field, remove);
        return extractions == null ? null : getBestMatch(extractions);
    }

    /** The extraction of highest confidence among those that hold a value. */
    static ExtractionData getBestMatch(List<ExtractionData> extractions) {
        ExtractionData best = null;
        for (ExtractionData data : extractions) {
            if (data.hasValue() && (best == null || data.getConfidence() > best.getConfidence())) {
                best = data;
            }
        }
        return best;
    }

    /** Forgets the extractions read by the given engines, so that they are read again. */
    public void clearResults(List<RecognitionEngine> engines) {
        synchronized (results) {
            for (Map<Field, List<ExtractionData>> fields : results.values()) {
                Iterator<List<ExtractionData>> it = fields.values().iterator();
                while (it.hasNext()) {
                    for (ExtractionData data : it.next()) {
                        IndexZone source = data.getZone() instanceof IndexZone ? getSourceZone((IndexZone) data.getZone()) : null;
                        if (source != null && engines.contains(source.getRecognitionProfile().getEngine())) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

    /** Queues the documents under the node for recognition in the background. */
    public void performRecognitionOnNode(WNode node) {
        if (node == null) {
            return;
        }
        for (Document document : node.getDocuments()) {
            if (!queue.contains(document)) {
                queue.addLast(document);
            }
        }
        startWorker();
    }

    /** Moves the documents under the node to the head of the queue. */
    public void prioritizeNode(WNode node) {
        List<Document> documents = new ArrayList<>(node.getDocuments());
        Collections.reverse(documents);
        for (Document document : documents) {
            queue.remove(document);
            queue.addFirst(document);
        }
        startWorker();
    }

    private synchronized void startWorker() {
        if (worker == null) {
            worker = new Thread(this::work, "AsyncIndexZoneRecognition");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void work() {
        while (true) {
            try {
                recognizeDocument(queue.take());
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                logger.error("Index zone recognition failed", e);
            }
        }
    }

    /** Reads the empty fields of the document not read yet and tells the callback of each. */
    private void recognizeDocument(Document document) throws Exception {
        if (document.getIndexClass() == null) {
            return;
        }
        for (Field field : document.getIndexClass().getNonDeletedFields()) {
            if (fieldNeedsExtraction(document, field) && WNode.isIdxFieldEmpty(document.getFieldValue(field))
                    && getIndexFieldExtractedData(document, field, false) == null) {
                ExtractionData best = performRecognitionForField(document, field, false, null, null);
                if (callback != null) {
                    callback.indexFieldRecognitionCompleted(document, field, getIndexFieldExtractedData(document, field, false), best);
                }
            }
        }
    }

    /** One extraction for each zone of the field that falls on a page of the document. */
    private List<ExtractionData> recognizeField(Document document, Field field, AbortableOperation operation,
            StatusMonitor statusMonitor) {
        List<ExtractionData> extractions = new ArrayList<>();
        FormType formType = document.getFormType();
        if (formType == null) {
            return extractions;
        }
        for (SamplePage samplePage : formType.getSamplePages()) {
            for (IndexZone zone : samplePage.getIndexZonesForField(field)) {
                IndexZone source = getSourceZone(zone);
                if (source == null) {
                    continue;
                }
                if (operation != null && operation.isAborted()) {
                    return extractions;
                }
                Page page = ExtractionUtils.findPageForZone(document, zone, samplePage);
                if (page == null) {
                    continue;
                }
                if (statusMonitor != null) {
                    statusMonitor.setStatus(zone.getName());
                }
                ExtractionData data = recognizeZone(page, source);
                data.setPage(page);
                data.setZone(zone);
                extractions.add(data);
            }
        }
        return extractions;
    }

    private static ExtractionData recognizeZone(Page page, IndexZone zone) {
        RecognitionProfile profile = zone.getRecognitionProfile();
        if (profile.getEngine() != RecognitionEngine.OCR_TESSERACT || !TesseractEngineHelper.isTesseractInitialized()) {
            return new ExtractionData();
        }
        BufferedImage image = page.getImage();
        if (image == null) {
            return new ExtractionData();
        }
        Zone registered = ExtractionUtils.getRegisteredZoneOnPage(page, zone);
        Rectangle area = registered.getRect(image.getWidth(), image.getHeight())
                .intersection(new Rectangle(image.getWidth(), image.getHeight()));
        if (area.isEmpty()) {
            return new ExtractionData();
        }
        ExtractionData data = TesseractEngineHelper.doOCR_oop(image.getSubimage(area.x, area.y, area.width, area.height),
                profile.getParameter(RecognitionProfile.PARAM_TESSERACT_LANGS),
                TesseractEngineHelper.getTesseractProperties(profile));
        data.setRect((Rectangle2D) registered.getRectD());
        return data;
    }
}
