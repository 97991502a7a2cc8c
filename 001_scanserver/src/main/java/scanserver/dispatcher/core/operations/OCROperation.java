/*
 * Describes OCR of a single zone in a file, producing ExtractionData from an
 * ExtractionConfiguration. The constructor registers the operation with the base class. It then
 * always charges one extraction token, and it also needs the Nuance resource when the profile's
 * engine is Nuance.
 */
package scanserver.dispatcher.core.operations;

import com.miriria.tc.model.object.RecognitionEngine;

import java.io.File;

import scanclient.model.ExtractionData;

import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.volumelic.FeatureType;

import scanserver.dispatcher.Operation;
import scanserver.dispatcher.licensing.FeatureTokenAcquirer;

public class OCROperation extends Operation<File, ExtractionData, ExtractionConfiguration> {
    public static final String OP_ID = OCROperation.decodeString(197, OCROperation.toXorChars(""));

    public OCROperation(File file, ExtractionConfiguration extractionConfiguration) {
        super(OP_ID, file, extractionConfiguration);
        // The permit expires after 10000 ms and is renewed every 5000 ms, the same values as in
        // ExtractionOperation.
        if (extractionConfiguration.profile.getEngine() == RecognitionEngine.OCR_NUANCE) {
            this.setRequiredResource(LicenseAttribute.NUANCE_MAX_USERS.getId());
            this.setPermitExpTimeoutMs(10000);
            this.setPermitRenewalIntervalMs(5000);
        }
        // Unlike ExtractionOperation, this charge has no flag and is applied to every OCR
        // operation.
        this.setRequiredTokens(1);
        this.setTokenFeature(FeatureType.EXTRACTION.name());
        this.setTokenAcquirerId(new FeatureTokenAcquirer().getAcquirerUniqueName());
    }

    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length < 2) {
            cArray[0] = (char)(cArray[0] ^ 0x68);
        }
        return cArray;
    }

    // XORs each char with the seed and a key picked by position modulo 7.
    private static String decodeString(int n, char[] cArray) {
        int n2 = cArray.length;
        int n3 = n;
        for (int i2 = 0; i2 < n2; ++i2) {
            cArray[i2] = (char)(cArray[i2] ^ n3 ^ (i2 % 7 != 0 ? (i2 % 7 != 1 ? (i2 % 7 != 2 ? (i2 % 7 != 3 ? (i2 % 7 != 4 ? (i2 % 7 != 5 ? 104 : 118) : 72) : 141) : 158) : 21) : 78));
        }
        return new String(cArray).intern();
    }
}
