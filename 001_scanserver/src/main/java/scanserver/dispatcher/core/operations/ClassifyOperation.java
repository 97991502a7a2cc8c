/*
 * Describes a classification request on a file, with an optional classification result entry as
 * its output. The constructor passes the shared operation id, the file and the configuration to
 * the Operation base class. It then charges the operation one token of the classification feature
 * under the acquirer name of a new FeatureTokenAcquirer.
 */
package scanserver.dispatcher.core.operations;

import java.io.File;
import java.util.Optional;

import daltetec.cognition.classification.ClassificationResultEntry;
import daltetec.licensing.volumelic.FeatureType;

import scanserver.dispatcher.Operation;
import scanserver.dispatcher.licensing.FeatureTokenAcquirer;

public class ClassifyOperation extends Operation<File, Optional<ClassificationResultEntry>, ClassificationConfiguration> {
    public static final String OP_ID = ClassifyOperation.decodeString(221, ClassifyOperation.toXorChars(""));

    public ClassifyOperation(File file, ClassificationConfiguration classificationConfiguration) {
        super(OP_ID, file, classificationConfiguration);
        // Exactly one token is required for each classification, whatever the file.
        this.setRequiredTokens(1);
        this.setTokenFeature(FeatureType.CLASSIFICATION.name());
        this.setTokenAcquirerId(new FeatureTokenAcquirer().getAcquirerUniqueName());
    }

    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length < 2) {
            cArray[0] = (char)(cArray[0] ^ 0xD7);
        }
        return cArray;
    }

    // XORs each char with the seed and a key picked by position modulo 7.
    private static String decodeString(int n, char[] cArray) {
        int n2 = cArray.length;
        int n3 = n;
        for (int i2 = 0; i2 < n2; ++i2) {
            cArray[i2] = (char)(cArray[i2] ^ n3 ^ (i2 % 7 != 0 ? (i2 % 7 != 1 ? (i2 % 7 != 2 ? (i2 % 7 != 3 ? (i2 % 7 != 4 ? (i2 % 7 != 5 ? 215 : 40) : 195) : 176) : 151) : 87) : 244));
        }
        return new String(cArray).intern();
    }
}
