package com.miriria.tc.model.object;

/**
 * Barcode and patch code symbologies, with readable display names and a test for patch codes.
 */
public enum BarcodeType {
    PatchT, Patch1, Patch2, Patch3, Patch4, Patch6, Code_11, Code_39,
    Code_39_Extended, Code_93, Code_128, Interleaved_2of5, Codabar,
    EAN_8, EAN_13, UPC_A, UPC_E, Add_2, Add_5, Postnet, RM4SCC,
    PDF_417, DataMatrix, QR, QR_Micro, BT, Planet, Australia_Post,
    IntelligentMail, PharmaCode, UCC_128, RSS_14, RSS_Limited, RSS_Expanded, MICR;
    
    @Override
    public String toString() {
        // Patch codes get a space before their suffix, so Patch1 becomes "Patch 1". Every other
        // constant swaps underscores for spaces, so Code_39_Extended becomes "Code 39 Extended".
        switch (this) {
            case Patch1: return "Patch 1";
            case Patch2: return "Patch 2";
            case Patch3: return "Patch 3";
            case Patch4: return "Patch 4";
            case Patch6: return "Patch 6";
            case PatchT: return "Patch T";
            default: return super.toString().replace('_', ' ');
        }
    }
    
    /**
     * True only for the six patch constants, PatchT and Patch1 to Patch6.
     */
    public boolean isPatch() {
        return this == Patch1 || this == Patch2 || this == Patch3 || this == Patch4 || this == Patch6 || this == PatchT;
    }
}
