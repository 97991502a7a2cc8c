/*
 * Names the train data file for a train registration operation.
 */
package scanserver.dispatcher.core.operations;

import java.io.File;

public class TrainRegistrationConfiguration {
    public final File trainDataFile;

    public TrainRegistrationConfiguration(File trainDataFile) {
        this.trainDataFile = trainDataFile;
    }
}
