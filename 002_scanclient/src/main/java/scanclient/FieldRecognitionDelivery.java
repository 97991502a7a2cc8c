package scanclient;

import java.util.List;

import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.index.Field;

class FieldRecognitionDelivery implements Runnable {
    final /* synthetic */ FieldRecognitionCallback this$1;
    final /* synthetic */ Document val$doc;
    final /* synthetic */ Field val$indexField;
    final /* synthetic */ List val$extraxtedData;
    final /* synthetic */ ExtractionData val$maxConfidenceData;

    FieldRecognitionDelivery(FieldRecognitionCallback this$1, Document dc, Field field, List list, ExtractionData ed) {
        this.this$1 = this$1;
        this.val$doc = dc;
        this.val$indexField = field;
        this.val$extraxtedData = list;
        this.val$maxConfidenceData = ed;
    }

    @Override
    public void run() {
        this.this$1.perform(this.val$doc, this.val$indexField, this.val$extraxtedData, this.val$maxConfidenceData);
    }
}
