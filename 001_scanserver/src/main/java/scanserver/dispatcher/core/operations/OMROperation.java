package scanserver.dispatcher.core.operations;

import java.io.File;

import scanserver.dispatcher.Operation;

/** Tells whether the mark in a region of an image file is set. */
public class OMROperation extends Operation<File, Boolean, OMRConfiguration> {
    public static final String OP_ID = "OMR";

    public OMROperation(File file, OMRConfiguration omrConfiguration) {
        super(OP_ID, file, omrConfiguration);
    }
}
