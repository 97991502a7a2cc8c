/*
 * Holds one classification outcome: a class title and a confidence fixed at construction, a
 * mutable matched flag and optional per-zone scores.
 */
package daltetec.cognition.classification;

import java.util.Map;
import java.util.Objects;

import scanclient.model.index.FeatureZone;

public class ClassificationResultEntry {

    public static ClassificationResultEntry FAIL = new ClassificationResultEntry("", 0.0, false);

    public final String title;
    public final double confidence;

    /**
     * Not part of equals, hashCode or the ordering used by ClassificationMatches, so flipping it
     * on an entry already in that set leaves the entry's position unchanged.
     */
    public boolean matched;
    /**
     * Transient, so the per-zone scores are dropped when the entry is serialized.
     */
    public transient Map<FeatureZone, Double> perZoneFeatureResults;

    public ClassificationResultEntry(String title, double confidence) {
        this(title, confidence, false);
    }

    public ClassificationResultEntry(String title, double confidence, boolean matched) {
        this.title = title;
        this.confidence = confidence;
        this.matched = matched;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 19 * hash + Objects.hashCode(this.title);
        hash = 19 * hash + (int) (Double.doubleToLongBits(this.confidence) ^ (Double.doubleToLongBits(this.confidence) >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ClassificationResultEntry other = (ClassificationResultEntry) obj;
        if (Double.doubleToLongBits(this.confidence) != Double.doubleToLongBits(other.confidence)) {
            return false;
        }
        if (!Objects.equals(this.title, other.title)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ClassificationResultEntry{" + "title=" + title + ", confidence=" + confidence + ", matched=" + matched + '}';
    }

}
