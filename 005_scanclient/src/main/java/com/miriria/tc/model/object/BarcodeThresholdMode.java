/*
 * Whether barcode thresholding is chosen automatically or fixed.
 */
package com.miriria.tc.model.object;

public enum BarcodeThresholdMode {
    Automatic, Fixed
}
