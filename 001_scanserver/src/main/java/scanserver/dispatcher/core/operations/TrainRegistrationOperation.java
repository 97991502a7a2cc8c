/*
 * Dispatcher operation whose input is a reference image file and whose result is registration
 * train data; its configuration names the train data file.
 */
package scanserver.dispatcher.core.operations;

import java.io.File;

import daltetec.cognition.registration.RegistrationTrainData;

import scanserver.dispatcher.Operation;

/** Learns the registration of a reference image. */
public class TrainRegistrationOperation extends Operation<File, RegistrationTrainData, TrainRegistrationConfiguration> {
    public static final String OP_ID = "TrainRegistration";

    public TrainRegistrationOperation(File file, TrainRegistrationConfiguration trainRegistrationConfiguration) {
        super(OP_ID, file, trainRegistrationConfiguration);
    }
}
