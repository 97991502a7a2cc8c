/*
 * Adds feature-match settings to a recognition zone: an enabled flag, a negative flag that inverts
 * the match test, and a mandatory flag. isMatch and getMatchConfidence both measure a confidence
 * against the inherited minimum confidence. equalsWithFeatureZone extends the base zone comparison
 * with the three flags.
 */
package scanclient.model.index;

public class FeatureZone extends RecognitionZone {

    public enum MatchType {
        EXACT,
        REGEX
    }

    public boolean enabled = true;
    public boolean negative = false;
    public boolean mandatory = false;

    @Override
    public FeatureZone clone() {
        return (FeatureZone) super.clone();
    }

    @Override
    public FeatureZone backup() {
        return (FeatureZone) super.backup();
    }

    public boolean equalsWithFeatureZone(FeatureZone recognitionZone) {
        if (this == recognitionZone) {
            return true;
        }
        if (!super.equalsWithRecognitionZone(recognitionZone)) {
            return false;
        }
        // Runs after the base comparison and rejects an instance of a subclass, even when every
        // shared field agrees.
        if (!getClass().equals(recognitionZone.getClass())) {
            return false;
        }
        if (this.enabled != recognitionZone.enabled) {
            return false;
        }
        if (this.negative != recognitionZone.negative) {
            return false;
        }
        return this.mandatory == recognitionZone.mandatory;
    }

    public static boolean areEqual(FeatureZone first, FeatureZone second) {
        // Two nulls count as equal; a null first argument with a non-null second gives false.
        return first == second || first != null && first.equalsWithFeatureZone(second);
    }

    public boolean isNegative() {
        return negative;
    }

    public void setNegative(boolean useNegativeMatch) {
        this.negative = useNegativeMatch;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The exact boundary goes to normal zones: with a minimum of 0.8, an input of 0.8 matches a
     * normal zone but not a negative one.
     */
    public boolean isMatch(double matchConfidenceIn) {
        if (!isNegative()) {
            return matchConfidenceIn >= getMinConfidence();
        } else {
            return matchConfidenceIn < getMinConfidence();
        }
    }

    // For negative zones, mirrors the confidence around the minimum confidence
    public double getMatchConfidence(double matchConfidenceIn) {
        if (!isNegative()) {
            return matchConfidenceIn;
        } else {
            // Inputs at or below the minimum map onto the range from the minimum up to 1, and
            // inputs above it map onto the range from the minimum down to 0. With a minimum of
            // 0.8, an input of 0.2 gives 0.8 + 0.2 * (0.6 / 0.8) = 0.95, and an input of 0.9 gives
            // 0.8 + 0.8 * (-0.1 / 0.2) = 0.4.
            double minConf = getMinConfidence();
            if (matchConfidenceIn <= minConf) {
                return minConf + Math.abs(1.0 - minConf) * ((minConf - matchConfidenceIn) / minConf);
            } else {
                return minConf + minConf * ((minConf - matchConfidenceIn) / Math.abs(1.0 - minConf));
            }
        }
    }
}
