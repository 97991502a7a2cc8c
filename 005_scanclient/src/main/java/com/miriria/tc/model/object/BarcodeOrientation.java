/*
 * Directions in which a barcode may be read, plus All and Unknown.
 */
package com.miriria.tc.model.object;

public enum BarcodeOrientation {
    All, BottomToTop, LeftToRight, RightToLeft, TopToBottom, Unknown
}
