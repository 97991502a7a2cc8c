package scanclient.interop.emc;

/** The barcode types the web capture service reports. */
public enum CCTBarcodeType
{
    Code39, Code25_Interleaved, Code39_ASCII, Codabar, Code93, DataMatrix, Type128, UCC128, EAN13, EAN8, UPC_A,
    UPC_E, Addon2, Addon5, MICR_E13B, MICR_CMC7, PDF417, QRCode, Patch_I, Patch_II, Patch_III, Patch_IV,
    Patch_VI, Patchcode, Patch_Transfer, Postnet, AustralianPost, RoyalPost, IntelligentMail
}
