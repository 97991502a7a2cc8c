/*
 * Immutable settings of a registration operation: the train data, the file it was read from, and
 * the file the registered image goes to.
 */
package scanserver.dispatcher.core.operations;

import java.io.File;

import daltetec.cognition.registration.RegistrationTrainData;

public class RegistrationConfiguration {
    public final RegistrationTrainData trainData;
    public final File trainDataFile;
    public final File registeredImageFile;

    public RegistrationConfiguration(RegistrationTrainData trainData, File trainDataFile, File registeredImageFile) {
        this.trainData = trainData;
        this.trainDataFile = trainDataFile;
        this.registeredImageFile = registeredImageFile;
    }
}
