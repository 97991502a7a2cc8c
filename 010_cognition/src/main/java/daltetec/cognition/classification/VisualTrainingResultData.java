/*
 * Holds the set of trained feature groups of one image class; free releases each group that is
 * freeable.
 */
package daltetec.cognition.classification;

import java.util.HashSet;
import java.util.Set;

import scanclient.comm.ObfNoName;

import daltetec.graphics.IFreeable;

public class VisualTrainingResultData implements IFreeable {

	@ObfNoName
	private Set<FeatureThumbGroup> features = new HashSet<>();

	public VisualTrainingResultData() {

	}

	/**
	 * A null set keeps the empty default set, so getFeatures does not return null after
	 * construction.
	 */
	public VisualTrainingResultData(Set<FeatureThumbGroup> featureThumbGroups) {
		if (featureThumbGroups != null) {
			features = featureThumbGroups;
		}
	}

	@Override
	public void free() {
		features.forEach(f -> {
			if (f instanceof IFreeable) {
				((IFreeable) f).free();
			}
		});
	}

	public Set<FeatureThumbGroup> getFeatures() {
		return features;
	}

	public void setFeatures(Set<FeatureThumbGroup> features) {
		this.features = features;
	}

}
