package daltetec.extract;

import java.util.Objects;

import scanclient.model.Page;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.RecognitionZone;

/**
 * One recognition to run: a zone read on a page by its recognition profile, or a page read whole
 * by a profile (no zone). Two tasks of the same page and zone are equal.
 */
public class ExtractionTask {
    public final Page page;
    public final RecognitionZone zone;
    /** null for a zone that takes its value from another zone */
    public final RecognitionProfile profile;

    public ExtractionTask(Page page, RecognitionZone zone) {
        this.page = page;
        this.zone = zone;
        this.profile = zone.getRecognitionProfile();
    }

    public ExtractionTask(Page page, RecognitionProfile profile) {
        this.page = page;
        this.zone = null;
        this.profile = profile;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExtractionTask && Objects.equals(page, ((ExtractionTask) o).page)
                && Objects.equals(zone, ((ExtractionTask) o).zone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(page, zone);
    }
}
