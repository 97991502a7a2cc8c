/*
 * Describes a page node: barcode reading and detection, blank-page detection, pixel size,
 * resolution and physical size, color mode, side, file and image locations, annotations,
 * encryption, and splitting off a document.
 */
package com.miriria.tc.model.object;

import java.util.List;
import java.util.Set;

import scanclient.util.translate.Translator;

public interface IPage extends INode {

    /**
     * One detected barcode: its type, decoded value, and bounding rectangle as x, y, width and
     * height doubles.
     */
    interface BarcodeData {

        BarcodeType getBarcodeType();

        String getValue();

        double getRectX();

        double getRectY();

        double getRectWidth();

        double getRectHeight();
    }

    // Barcode detection.
    List<BarcodeData> getBarcodeData();

    void detectBarcodes(final Set<BarcodeType> barcodeTypes);

    void detectFormTypeBarcodes();

    // Image detection.
    Boolean detectIsBlank(final float withinRangeAroundMidGray);

    Boolean isBlank();

    int getImageWidth();

    int getImageHeight();

    double getDpiX();

    double getDpiY();

    double getPhysicalWidth();

    double getPhysicalHeight();

    void setDpiX(double dpi);

    void setDpiY(double dpi);

    ImageColorMode getImageColorMode();

    Side getSide();

    String getTitle();

    String getFileName();

    boolean isEDoc();

    String getHandle();

    List<IPageAnnotation> getAnnotations();

    boolean getFullImageExists();

    String getFullImagePath();

    boolean getThumbnailExists();

    String getOriginalFileName();

    IDocument splitDocument();

    boolean isEncrypted();

    String getOriginalFilePath();

    enum Side {
        FRONT,
        BACK;

        /**
         * Shared by both Side constants; while it is null, toString gives the plain constant name,
         * e.g. FRONT.
         */
        public static Translator translator = null;

        @Override
        public String toString() {
            if (translator == null) {
                return super.toString();
            }

            // Once a translator is assigned, every Side value is rendered through it.
            return translator.enumToString(this);
        }
    }

}
