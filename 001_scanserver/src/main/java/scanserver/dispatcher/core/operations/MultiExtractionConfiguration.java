/*
 * Builds a list that pairs zone configurations with single recognition profiles for one extraction
 * run. Each added zone is expanded through RecognitionProfile.getProfileList, so a zone can appear
 * once per profile. ExtractionOperation uses requiresNuance to decide licensing, and
 * getUniqueZones reduces the list back to one config per zone uuid.
 */
package scanserver.dispatcher.core.operations;

import com.miriria.tc.model.object.RecognitionEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import scanclient.model.index.IndexZone;
import scanclient.model.index.OMRProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.RecognitionZone;
import scanclient.util.Pair;

public class MultiExtractionConfiguration {
    /**
     * Each pair holds its own ZoneConfig, so a zone with several profiles gets several config
     * objects.
     */
    public List<Pair<MultiExtractionConfiguration$ZoneConfig, RecognitionProfile>> zones = new ArrayList<Pair<MultiExtractionConfiguration$ZoneConfig, RecognitionProfile>>();

    public MultiExtractionConfiguration() {
    }

    public MultiExtractionConfiguration(List<Pair<RecognitionZone, RecognitionProfile>> list) {
        for (Pair<RecognitionZone, RecognitionProfile> pair : list) {
            this.addZone(pair.getA(), pair.getB());
        }
    }

    public void addZone(RecognitionZone recognitionZone, RecognitionProfile recognitionProfile) {
        // One entry is added per profile returned, not one per zone.
        for (RecognitionProfile recognitionProfile2 : (List<RecognitionProfile>)(List)RecognitionProfile.getProfileList(recognitionProfile)) {
            // An OMR profile casts the zone to IndexZone, which throws ClassCastException for any
            // other zone type.
            MultiExtractionConfiguration$ZoneConfig zoneConfig = (Object)recognitionProfile2 instanceof OMRProfile ? new MultiExtractionConfiguration$OMRConfig((IndexZone)recognitionZone) : new MultiExtractionConfiguration$ZoneConfig(recognitionZone);
            this.zones.add(new Pair<MultiExtractionConfiguration$ZoneConfig, RecognitionProfile>(zoneConfig, recognitionProfile2));
        }
    }

    public boolean requiresNuance() {
        for (Pair<MultiExtractionConfiguration$ZoneConfig, RecognitionProfile> pair : this.zones) {
            // This returns true at the first pair whose engine is OCR_NUANCE and false for an
            // empty list.
            if (pair.getB().getEngine() != RecognitionEngine.OCR_NUANCE) continue;
            return true;
        }
        return false;
    }

    public Collection<MultiExtractionConfiguration$ZoneConfig> getUniqueZones() {
        // Configs are keyed by uuid, so a later config replaces an earlier one with the same uuid.
        // For example, one zone with two profiles gives two pairs but one result. The HashMap does
        // not keep list order.
        HashMap<Object, MultiExtractionConfiguration$ZoneConfig> hashMap = new HashMap<Object, MultiExtractionConfiguration$ZoneConfig>(this.zones.size());
        for (Pair<MultiExtractionConfiguration$ZoneConfig, RecognitionProfile> pair : this.zones) {
            hashMap.put(pair.getA().getUuid(), pair.getA());
        }
        return hashMap.values();
    }
}
