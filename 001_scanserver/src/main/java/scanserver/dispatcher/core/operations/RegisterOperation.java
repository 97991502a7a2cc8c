package scanserver.dispatcher.core.operations;

import java.io.File;

import scanclient.model.PageRegistrationData;

import scanserver.dispatcher.Operation;

/** Registers a page image on the reference of its train data. */
public class RegisterOperation extends Operation<File, PageRegistrationData, RegistrationConfiguration> {
    public static final String OP_ID = "Register";

    public RegisterOperation(File file, RegistrationConfiguration registrationConfiguration) {
        super(OP_ID, file, registrationConfiguration);
    }
}
