/*
 * Describes a search for a feature zone in an image, given as a byte array, that yields an
 * Optional Match. The image bytes and the zone go to the base class and are also kept in
 * package-private fields on this object. The operation sets no tokens or resources.
 */
package scanserver.dispatcher.core.operations;

import java.util.Optional;

import scanclient.model.index.FeatureZone;

import daltetec.model.cognition.Match;

import scanserver.dispatcher.Operation;

public class LocateFeatureZoneOperation extends Operation<byte[], Optional<Match>, FeatureZone> {
    public static final String OP_ID = LocateFeatureZoneOperation.decodeString(165, LocateFeatureZoneOperation.toXorChars(""));
    /**
     * This holds the same array reference passed to the base class, not a copy.
     */
    byte[] compressedImageData;
    FeatureZone zone;

    public LocateFeatureZoneOperation(byte[] byArray, FeatureZone featureZone) {
        super(OP_ID, byArray, featureZone);
        this.compressedImageData = byArray;
        this.zone = featureZone;
    }

    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length < 2) {
            cArray[0] = (char)(cArray[0] ^ 0x11);
        }
        return cArray;
    }

    // XORs each char with the seed and a key picked by position modulo 7.
    private static String decodeString(int n, char[] cArray) {
        int n2 = cArray.length;
        int n3 = n;
        for (int i2 = 0; i2 < n2; ++i2) {
            cArray[i2] = (char)(cArray[i2] ^ n3 ^ (i2 % 7 != 0 ? (i2 % 7 != 1 ? (i2 % 7 != 2 ? (i2 % 7 != 3 ? (i2 % 7 != 4 ? (i2 % 7 != 5 ? 17 : 254) : 164) : 139) : 138) : 140) : 84));
        }
        return new String(cArray).intern();
    }
}
