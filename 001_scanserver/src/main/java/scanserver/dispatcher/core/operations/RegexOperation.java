package scanserver.dispatcher.core.operations;

import scanserver.dispatcher.Operation;

/** Replaces what matches a pattern in a text, allowing for OCR errors down to a confidence. */
public class RegexOperation extends Operation<String, String, RegexConfiguration> {
    public static final String OP_ID = "Regex";

    public RegexOperation(String input, RegexConfiguration regexConfiguration) {
        super(OP_ID, input, regexConfiguration);
    }
}
