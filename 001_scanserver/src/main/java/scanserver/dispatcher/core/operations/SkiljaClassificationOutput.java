/*
 * Serializable result of one classification, built once with every field final.
 */
package scanserver.dispatcher.core.operations;

import java.io.Serializable;

/** The classification of a document (or of the part that starts at a page) by the Skilja engine. */
public class SkiljaClassificationOutput implements Serializable {

    public final String errorMsg;
    public final boolean confident;
    public final String documentTypeName;
    public final double confidence;
    public final boolean splitBeforePage;

    public SkiljaClassificationOutput(String errorMsg, boolean confident, String documentTypeName, double confidence, boolean splitBeforePage) {
        this.errorMsg = errorMsg;
        this.confident = confident;
        this.documentTypeName = documentTypeName;
        this.confidence = confidence;
        this.splitBeforePage = splitBeforePage;
    }

    @Override
    public String toString() {
        // When an error message is set it replaces everything else, e.g. "error: timeout".
        // Otherwise the result looks like "Invoice (0.93, confident)", with ", split before" added
        // when splitBeforePage is set.
        return errorMsg != null ? "error: " + errorMsg
            : documentTypeName + " (" + confidence + (confident ? ", confident" : "") + (splitBeforePage ? ", split before" : "") + ")";
    }
}
