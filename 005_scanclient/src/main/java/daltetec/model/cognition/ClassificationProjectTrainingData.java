/*
 * Holds serialized training data as a string, together with a version number for that
 * serialization.
 */
package daltetec.model.cognition;

import java.util.Objects;

import scanclient.model.AbstractVersionedEntity;

public class ClassificationProjectTrainingData extends AbstractVersionedEntity {
    private String serTrainingData;
    private int serTrainingDataVersion;

    public String getSerTrainingData() {
        return serTrainingData;
    }

    public void setSerTrainingData(String serTrainingData) {
        this.serTrainingData = serTrainingData;
    }

    public int getSerTrainingDataVersion() {
        return serTrainingDataVersion;
    }

    public void setSerTrainingDataVersion(int serTrainingDataVersion) {
        this.serTrainingDataVersion = serTrainingDataVersion;
    }

    /**
     * Requires the exact runtime class and compares only the serialization version and the
     * serialized string; inherited versioning state plays no part.
     */
    public boolean equalsWith(ClassificationProjectTrainingData o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClassificationProjectTrainingData that = o;

        if (serTrainingDataVersion != that.serTrainingDataVersion) return false;
        return Objects.equals(serTrainingData, that.serTrainingData);
    }
}
