/*
 * Describes an extraction run over a file that yields ExtractionData keyed by string, driven by a
 * multi-zone configuration. The constructor registers with the base Operation class and adds
 * licensing requirements. It reserves the Nuance resource when any zone uses the Nuance engine,
 * and it charges one extraction token only when the caller's flag is set.
 */
package scanserver.dispatcher.core.operations;

import java.io.File;
import java.util.Map;

import scanclient.model.ExtractionData;

import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.volumelic.FeatureType;

import scanserver.dispatcher.Operation;
import scanserver.dispatcher.licensing.FeatureTokenAcquirer;

public class ExtractionOperation extends Operation<File, Map<String, ExtractionData>, MultiExtractionConfiguration> {
    public static final String OP_ID = ExtractionOperation.decodeString(254, ExtractionOperation.toXorChars(""));

    public ExtractionOperation(File file, MultiExtractionConfiguration multiExtractionConfiguration, boolean bl) {
        super(OP_ID, file, multiExtractionConfiguration);
        // If any zone uses Nuance, the operation needs the Nuance resource; the 5000 ms renewal
        // interval is half the 10000 ms permit expiry.
        if (multiExtractionConfiguration.requiresNuance()) {
            this.setRequiredResource(LicenseAttribute.NUANCE_MAX_USERS.getId());
            this.setPermitExpTimeoutMs(10000);
            this.setPermitRenewalIntervalMs(5000);
        }
        // With the flag false, no token feature, count or acquirer is set here, so the operation
        // carries no token charge from this constructor.
        if (bl) {
            this.chargeTokensForExtraction();
        }
    }

    private void chargeTokensForExtraction() {
        this.setRequiredTokens(1);
        this.setTokenFeature(FeatureType.EXTRACTION.name());
        this.setTokenAcquirerId(new FeatureTokenAcquirer().getAcquirerUniqueName());
    }

    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length < 2) {
            cArray[0] = (char)(cArray[0] ^ 0xC5);
        }
        return cArray;
    }

    // XORs each char with the seed and a key picked by position modulo 7.
    private static String decodeString(int n, char[] cArray) {
        int n2 = cArray.length;
        int n3 = n;
        for (int i2 = 0; i2 < n2; ++i2) {
            cArray[i2] = (char)(cArray[i2] ^ n3 ^ (i2 % 7 != 0 ? (i2 % 7 != 1 ? (i2 % 7 != 2 ? (i2 % 7 != 3 ? (i2 % 7 != 4 ? (i2 % 7 != 5 ? 197 : 97) : 206) : 191) : 159) : 94) : 162));
        }
        return new String(cArray).intern();
    }
}
