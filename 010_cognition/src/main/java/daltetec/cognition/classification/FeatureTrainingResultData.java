/*
 * Stores the training result for one class as one FeatureRect per FeatureZone in a hash map.
 * Putting a zone again replaces its rectangle, and looking up an absent zone returns null.
 */
package daltetec.cognition.classification;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import scanclient.comm.ObfNoName;
import scanclient.model.index.FeatureZone;

import daltetec.model.cognition.FeatureRect;

@ObfNoName
public class FeatureTrainingResultData {

    private Map<FeatureZone, FeatureRect> featureRects;

    public FeatureTrainingResultData() {
        this.featureRects = new HashMap<>();
    }

    public void putFeatureRect(FeatureZone zone, FeatureRect rect) {
        this.featureRects.put(zone, rect);
    }

    public FeatureRect getFeatureRect(FeatureZone zone) {
        return this.featureRects.get(zone);
    }

    /**
     * Returns the map's live key view, so removing a zone through it also drops that zone's
     * rectangle.
     */
    public Set<FeatureZone> getFeatureZones() {
        return this.featureRects.keySet();
    }

    private Map<FeatureZone, FeatureRect> getFeatureRects() {
        return featureRects;
    }

    private void setFeatureRects(Map<FeatureZone, FeatureRect> featureRects) {
        this.featureRects = featureRects;
    }
}
