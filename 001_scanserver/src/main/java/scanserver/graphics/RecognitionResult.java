/*
 * Mutable holder for what a recognition pass reports: the barcode data found plus counts of white
 * and black pixels. It has plain getters and setters and no validation. Until set, the list is
 * null and both counts are 0.
 */
package scanserver.graphics;

import java.util.List;

import scanclient.model.BarcodeData;

public class RecognitionResult {
    private List<BarcodeData> barcodeData;
    private int whitePixelCount;
    private int blackPixelCount;

    public int getBlackPixelCount() {
        return blackPixelCount;
    }

    public void setBlackPixelCount(int blackPixelCount) {
        this.blackPixelCount = blackPixelCount;
    }

    public int getWhitePixelCount() {
        return whitePixelCount;
    }

    public void setWhitePixelCount(int whitePixelCount) {
        this.whitePixelCount = whitePixelCount;
    }

    public List<BarcodeData> getBarcodeData() {
        return barcodeData;
    }

    public void setBarcodeData(List<BarcodeData> barcodeData) {
        this.barcodeData = barcodeData;
    }
}
