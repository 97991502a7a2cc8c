/*
 * Orders extraction results by ascending confidence, so the most confident result sorts last. A
 * tie between two results on OMR index zones is broken by whether each result's value equals its
 * zone's marked value, and the matching result ranks higher.
 */
package scanserver.workflow.actor;

import java.util.Comparator;

import scanclient.model.ExtractionData;
import scanclient.model.index.IndexZone;

class ExtractionConfidenceComparator implements Comparator<ExtractionData> {
	final ExtractionActor extractionActor;

	ExtractionConfidenceComparator(ExtractionActor outer) {
		this.extractionActor = outer;
	}

	@Override
	public int compare(ExtractionData ed1, ExtractionData ed2) {
		float confidenceDiff = ed1.getConfidence() - ed2.getConfidence();
		if (confidenceDiff != 0.0f) {
			// The difference only decides the sign; for example, 0.4 against 0.8 gives -0.4 and so
			// -1.
			return confidenceDiff < 0? -1: 1;
		} else {
			if ((ed1.getZone() instanceof IndexZone) && (ed2.getZone() instanceof IndexZone)) {
				IndexZone izone1 = (IndexZone) ed1.getZone();
				IndexZone izone2 = (IndexZone) ed2.getZone();
				if (izone1.isOMRZone() && izone2.isOMRZone()) {
					boolean markMatches1 = izone1.getOmrMarkedValue().equals(ed1.getValue());
					boolean markMatches2 = izone2.getOmrMarkedValue().equals(ed2.getValue());
					if (markMatches1 == markMatches2) return 0;
					return markMatches1? 1: -1;
				}
			}
		}
		return 0;
	}
}
