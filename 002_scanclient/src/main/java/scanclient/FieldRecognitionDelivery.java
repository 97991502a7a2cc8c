/*
 * Carries one recognition result to the event thread. It keeps the document, field, all extracted
 * values and the single result, and run passes them unchanged to the callback's perform.
 */
package scanclient;

import java.util.List;

import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.index.Field;

class FieldRecognitionDelivery implements Runnable {
    final FieldRecognitionCallback callback;
    final Document doc;
    final Field indexField;
    /**
     * Raw list, handed on to perform's List<ExtractionData> parameter without a check.
     */
    final List extraxtedData;
    final ExtractionData maxConfidenceData;

    FieldRecognitionDelivery(FieldRecognitionCallback callback, Document dc, Field field, List list, ExtractionData ed) {
        this.callback = callback;
        this.doc = dc;
        this.indexField = field;
        this.extraxtedData = list;
        this.maxConfidenceData = ed;
    }

    @Override
    public void run() {
        this.callback.perform(this.doc, this.indexField, this.extraxtedData, this.maxConfidenceData);
    }
}
