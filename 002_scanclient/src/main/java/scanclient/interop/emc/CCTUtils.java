/*
 * Translates the scan client's CCT barcode type and orientation enum values into the model's
 * BarcodeType and BarcodeOrientation values. Both methods are stateless static switches, so they
 * can be called in any order. Unlisted barcode types fail with an exception, while unlisted
 * orientations fall back to Unknown.
 */
package scanclient.interop.emc;

import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeType;

public class CCTUtils
{

    /**
     * Several CCT types share one model type, so a model value cannot be mapped back to a single
     * CCT type.
     */
    public static BarcodeType cctBarcodeTypes2ModelBarcodeType(CCTBarcodeType cctBarcodeType) throws IllegalArgumentException
    {
        // A null argument throws NullPointerException when the switch runs, before any case is
        // reached.
        switch (cctBarcodeType)
        {
            case Code39:
                return BarcodeType.Code_39;
            case Code25_Interleaved:
                return BarcodeType.Interleaved_2of5;
            // Code39_ASCII and Code39 both become Code_39, so the model does not keep the two
            // apart.
            case Code39_ASCII:
                return BarcodeType.Code_39;
            case Codabar:
                return BarcodeType.Codabar;
            case Code93:
                return BarcodeType.Code_93;
            case DataMatrix:
                return BarcodeType.DataMatrix;
            case Type128:
                return BarcodeType.Code_128;
            case UCC128:
                return BarcodeType.UCC_128;
            case EAN13:
                return BarcodeType.EAN_13;
            case EAN8:
                return BarcodeType.EAN_8;
            case UPC_A:
                return BarcodeType.UPC_A;
            case UPC_E:
                return BarcodeType.UPC_E;
            case Addon2:
                return BarcodeType.Add_2;
            case Addon5:
                return BarcodeType.Add_5;
            // Both MICR variants fall through to the single model MICR value.
            case MICR_E13B:
            case MICR_CMC7:
                return BarcodeType.MICR;
            case PDF417:
                return BarcodeType.PDF_417;
            case QRCode:
                return BarcodeType.QR;
            case Patch_I:
                return BarcodeType.Patch1;
            case Patch_II:
                return BarcodeType.Patch2;
            case Patch_III:
                return BarcodeType.Patch3;
            case Patch_IV:
                return BarcodeType.Patch4;
            case Patch_VI:
                return BarcodeType.Patch6;
            // Patchcode gives the same result as Patch_I.
            case Patchcode:
                return BarcodeType.Patch1;
            case Patch_Transfer:
                return BarcodeType.PatchT;
            case Postnet:
                return BarcodeType.Postnet;
            case AustralianPost:
                return BarcodeType.Australia_Post;
            case RoyalPost:
                return BarcodeType.RM4SCC;
            case IntelligentMail:
                return BarcodeType.IntelligentMail;
            // Any other constant throws, with the constant's name appended to typeErrorPrefix in
            // the message.
            default:
                throw new IllegalArgumentException(typeErrorPrefix + cctBarcodeType.name());
        }
    }

    public static BarcodeOrientation cctOrientation2ModelOrienation(CCTOrientation cctOrientation)
    {
        // A null argument throws NullPointerException here too; the Unknown default only covers
        // non-null constants that have no case.
        switch (cctOrientation)
        {
            case Portrait:
                return BarcodeOrientation.LeftToRight;
            case Landscape:
                return BarcodeOrientation.TopToBottom;
            case Rotated180:
                return BarcodeOrientation.RightToLeft;
            case Rotated270:
                return BarcodeOrientation.BottomToTop;
            // Each constant ending in M reuses another rotation's direction: PortM as Rotated180,
            // LandM as Rotated270, Rotated180M as Portrait, Rotated270M as Landscape.
            case PortM:
                return BarcodeOrientation.RightToLeft;
            case LandM:
                return BarcodeOrientation.BottomToTop;
            case Rotated180M:
                return BarcodeOrientation.LeftToRight;
            case Rotated270M:
                return BarcodeOrientation.TopToBottom;
            default:
                return BarcodeOrientation.Unknown;
        }
    }

    /**
     * Placed before the constant's name in the message of the IllegalArgumentException for an
     * unmapped barcode type.
     */
    private static final String typeErrorPrefix = "".intern();
}
