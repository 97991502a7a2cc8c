/*
 * Lists three OCR engine kinds by name.
 */
package daltetec.ocr;

public enum OcrEngineType {
    Nuance,
    RecoStar,
    Tesseract
}
