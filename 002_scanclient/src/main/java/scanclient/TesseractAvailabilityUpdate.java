/*
 * Runs on the Swing event thread to push the OCR language list and availability flag into each
 * non-null image viewer's tools panel. When the view holds a current batch and is in index mode,
 * it then clears Tesseract results and reruns zone recognition on that batch's work node.
 */
package scanclient;

import com.miriria.tc.model.object.RecognitionEngine;

import java.util.Arrays;
import java.util.List;

import scanclient.gui.ImageViewerPanel;
import scanclient.ocr.AsyncIndexZoneRecognition;

class TesseractAvailabilityUpdate implements Runnable {
    final Boolean available;
    final List langs;
    final TesseractAvailabilityListener listener;

    TesseractAvailabilityUpdate(TesseractAvailabilityListener listener, List list, Boolean bool) {
        this.listener = listener;
        this.langs = list;
        this.available = bool;
    }

    @Override
    public void run() {
        for (ImageViewerPanel panel : this.listener.view.getImageViewers()) {
            if (panel != null) {
                panel.getImageToolsPanel().setRBOCRLanguages(this.langs);
                panel.getImageToolsPanel().setRBOcrEnabled(this.available);
            }
        }
        // Recognition is redone only when both conditions hold, and clearResults is given a list
        // that holds only OCR_TESSERACT.
        if (this.listener.view.currentBatch != null && this.listener.view.indexMode) {
            AsyncIndexZoneRecognition.getInstance().clearResults(Arrays.asList(new RecognitionEngine[]{RecognitionEngine.OCR_TESSERACT}));
            AsyncIndexZoneRecognition.getInstance().performRecognitionOnNode(this.listener.view.currentBatch.getWorkNode());
        }
    }
}
