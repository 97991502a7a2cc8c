package scanclient;

import com.miriria.tc.model.object.RecognitionEngine;

import java.util.Arrays;
import java.util.List;

import scanclient.gui.ImageViewerPanel;
import scanclient.ocr.AsyncIndexZoneRecognition;

class TesseractAvailabilityUpdate implements Runnable {
    final /* synthetic */ Boolean val$available;
    final /* synthetic */ List val$langs;
    final /* synthetic */ TesseractAvailabilityListener this$1;

    TesseractAvailabilityUpdate(TesseractAvailabilityListener this$1, List list, Boolean bool) {
        this.this$1 = this$1;
        this.val$langs = list;
        this.val$available = bool;
    }

    @Override
    public void run() {
        for (ImageViewerPanel panel : this.this$1.this$0.getImageViewers()) {
            if (panel != null) {
                panel.getImageToolsPanel().setRBOCRLanguages(this.val$langs);
                panel.getImageToolsPanel().setRBOcrEnabled(this.val$available);
            }
        }
        if (this.this$1.this$0.currentBatch != null && this.this$1.this$0.indexMode) {
            AsyncIndexZoneRecognition.getInstance().clearResults(Arrays.asList(new RecognitionEngine[]{RecognitionEngine.OCR_TESSERACT}));
            AsyncIndexZoneRecognition.getInstance().performRecognitionOnNode(this.this$1.this$0.currentBatch.getWorkNode());
        }
    }
}
