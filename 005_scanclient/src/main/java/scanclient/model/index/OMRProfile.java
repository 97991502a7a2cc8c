/*
 * Recognition profile for OMR that holds two blackness thresholds as fractions, where 0.75 means
 * 75%, and includes both in profile comparison.
 */
package scanclient.model.index;

public class OMRProfile extends RecognitionProfile {
	@Override
	public RecognitionProfileType getType() {
		return RecognitionProfileType.OMR;
	}

	public final static float DEFAULT_POSITIVE_MIN = 0.75f; // min 75% blackness for positive
	public final static float DEFAULT_NEGATIVE_MAX = 0.5f; // max 50% blackness for negative
	 
	/*
	 *  Min/Max values for "blackness".
	 */
	private float positiveMin = DEFAULT_POSITIVE_MIN;
	private float negativeMax = DEFAULT_NEGATIVE_MAX;

	public float getPositiveMin() {
		return positiveMin;
	}

	/**
	 * No range or order check is made, so positiveMin can be set below negativeMax.
	 */
	public void setPositiveMin(float positiveMin) {
		this.positiveMin = positiveMin;
	}

	public float getNegativeMax() {
		return negativeMax;
	}

	public void setNegativeMax(float negativeMax) {
		this.negativeMax = negativeMax;
	}

	/**
	 * Runs the base comparison first, then casts o to OMRProfile. It compares both thresholds with
	 * exact float equality, so 0.75f and 0.7500001f count as different.
	 */
	@Override
	public boolean equalsWithRecognitionProfile(RecognitionProfile o) {
		if (!super.equalsWithRecognitionProfile(o))
			return false;
		OMRProfile omrProfile = (OMRProfile)o;
		if (positiveMin != omrProfile.positiveMin)
			return false;
		if (negativeMax != omrProfile.negativeMax)
			return false;
		return true;
	}
}
