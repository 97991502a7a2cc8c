/*
 * Recognition profile that holds an ordered list of child profiles and reports the GROUP type.
 * Copies made by clone and backup get their own list holding the same child objects, so adding or
 * removing children on a copy leaves the source list unchanged while the children themselves stay
 * shared.
 */
package scanclient.model.index;

import java.util.ArrayList;
import java.util.List;

public class RecognitionProfileGroup extends RecognitionProfile {
	protected List<RecognitionProfile> profiles = new ArrayList<RecognitionProfile>();

	@Override
	public RecognitionProfileType getType() {
		return RecognitionProfileType.GROUP;
	}

	public List<RecognitionProfile> getProfiles() {
		return profiles;
	}

	public void setProfiles(List<RecognitionProfile> profiles) {
		this.profiles = profiles;
	}

	public RecognitionProfileGroup clone() {
		RecognitionProfileGroup c = (RecognitionProfileGroup) super.clone();
		c.profiles = new ArrayList<RecognitionProfile>(this.profiles);
		return c;
	}

	public RecognitionProfileGroup backup() {
		RecognitionProfileGroup c = (RecognitionProfileGroup) super.backup();
		c.profiles = new ArrayList<RecognitionProfile>(this.profiles);
		return c;
	}

	/**
	 * Runs the inherited comparison first, then compares children by position using their equals:
	 * [A, B] against [B, A] is unequal, and a null entry matches only a null entry.
	 */
	public boolean equalsWithRecognitionProfile(RecognitionProfile p2) {
		if (!super.equalsWithRecognitionProfile(p2))
			return false;
		RecognitionProfileGroup other = (RecognitionProfileGroup) p2;

		if (profiles == other.profiles)
			return true;
		if (profiles == null || other.profiles == null)
			return false;
		if (this.profiles.size() != other.profiles.size())
			return false;

		for (int i = 0; i < profiles.size(); i++) {
			RecognitionProfile tempProfile = profiles.get(i);
			RecognitionProfile otherTempProfile = other.profiles.get(i);

			if (tempProfile == otherTempProfile)
				continue;
			if (tempProfile == null || otherTempProfile == null)
				return false;
			if (!tempProfile.equals(otherTempProfile))
				return false;
		}
		return true;
	}
}
