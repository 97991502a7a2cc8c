/*
 * Two thresholds for feature-based classification: a minimum candidate difference defaulting to
 * 0.2 and a minimum match count defaulting to 0.
 */
package daltetec.model.cognition;

import java.io.Serializable;

import daltetec.util.Errors;

public class FeatureClassificationParameters implements Cloneable, Serializable {
    private float minCandidateDiff = 0.2f;
    private int minMatchesRequired = 0;

    public FeatureClassificationParameters() {
    }

    public FeatureClassificationParameters(float minCandidateDiff, int minMatchesRequired) {
        this.minCandidateDiff = minCandidateDiff;
        this.minMatchesRequired = minMatchesRequired;
    }

    public float getMinCandidateDiff() {
        return minCandidateDiff;
    }

    public void setMinCandidateDiff(float minCandidateDiff) {
        this.minCandidateDiff = minCandidateDiff;
    }

    public int getMinMatchesRequired() {
        return this.minMatchesRequired;
    }

    public void setMinMatchesRequired(int value) {
        this.minMatchesRequired = value;
    }

    public FeatureClassificationParameters clone() {
        // Both fields are primitives, so the field copy from Object.clone leaves nothing shared.
        return Errors.rethrow().get(() -> (FeatureClassificationParameters) super.clone());
    }

    public boolean equalsWith(FeatureClassificationParameters obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FeatureClassificationParameters other = obj;
        // floatToIntBits makes NaN equal NaN and keeps 0.0f and -0.0f apart, unlike ==.
        return (Float.floatToIntBits(minCandidateDiff) == Float.floatToIntBits(other.minCandidateDiff)) && (minMatchesRequired == other.minMatchesRequired);
    }
}
