package daltetec.extract;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.Page;
import scanclient.model.index.Field;
import scanclient.model.index.IndexZone;
import scanclient.model.index.SamplePage;

/**
 * The results of the extraction tasks of a document, in the order they were saved. A task whose
 * extraction gave nothing is saved with null data: it counts as done, and it is listed as an empty
 * extraction of its page and zone only when empty results are kept.
 */
public class ExtractionResults {
    private final boolean keepEmptyResults;
    private final Map<ExtractionTask, ExtractionData> results = new LinkedHashMap<>();

    public ExtractionResults(boolean keepEmptyResults) {
        this.keepEmptyResults = keepEmptyResults;
    }

    /**
     * Saves what the task's extraction gave (null: nothing).
     * @param registeredFile the registered page image the data was read from (null: the page's own image); the caller deletes it
     */
    public void saveResult(ExtractionTask task, File registeredFile, ExtractionData data) {
        if (data == null && keepEmptyResults) {
            data = new ExtractionData();
            data.setPage(task.page);
            data.setZone(task.zone);
        }
        results.put(task, data);
    }

    /** What the task's extraction gave, null when it gave nothing or wasn't saved. */
    public ExtractionData getTaskResult(ExtractionTask task) {
        return results.get(task);
    }

    /**
     * True when every index zone of the field that is read (by a recognition profile or from another
     * zone) has its result saved for the page of the document that the zone falls on.
     */
    public boolean isIndexFieldRecognitionComplete(Document document, Field field) {
        for (SamplePage samplePage : document.getFormType().getSamplePages()) {
            for (IndexZone zone : samplePage.getIndexZonesForField(field)) {
                if (zone.getRecognitionProfile() == null && zone.getUseValueFrom() == null) continue;
                Page page = ExtractionUtils.findPageForZone(document, zone, samplePage);
                if (page != null && !results.containsKey(new ExtractionTask(page, zone))) return false;
            }
        }
        return true;
    }

    /** The saved extractions of the field's zones on the document's pages; with remove they are forgotten. */
    public List<ExtractionData> getIndexFieldExtractedData(Document document, Field field, boolean remove) {
        List<ExtractionData> extracted = new ArrayList<>();
        results.entrySet().removeIf(e -> {
            ExtractionTask task = e.getKey();
            boolean ofField = task.zone instanceof IndexZone && field.equals(((IndexZone) task.zone).getField())
                    && task.page.getParent() == document;
            if (ofField && e.getValue() != null) extracted.add(e.getValue());
            return ofField && remove;
        });
        return extracted;
    }

    /** The extraction of highest confidence (the first of equals), null for none. */
    public static ExtractionData getMaxConfidenceResult(List<ExtractionData> extractions) {
        ExtractionData best = null;
        for (ExtractionData data : extractions) {
            if (best == null || data.getConfidence() > best.getConfidence()) best = data;
        }
        return best;
    }
}
