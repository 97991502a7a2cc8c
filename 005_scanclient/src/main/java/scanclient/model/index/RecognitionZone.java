/*
 * Base for zones that read content through a recognition profile and accept results at or above a
 * minimum confidence; equality and copying extend those of Zone.
 */
package scanclient.model.index;

public abstract class RecognitionZone extends Zone {
	protected RecognitionProfile recognitionProfile = null;
	protected float minConfidence;
	{
		this.minConfidence = this.getClass().isAssignableFrom(AnchorZone.class) ? 0.9f : 0.75f;
	}

	public RecognitionProfile getRecognitionProfile() {
		return recognitionProfile;
	}

	public void setRecognitionProfile(RecognitionProfile recognitionProfile) {
		this.recognitionProfile = recognitionProfile;
	}

	public float getMinConfidence() {
		return minConfidence;
	}

	public void setMinConfidence(float minConfidence) {
		this.minConfidence = minConfidence;
	}

	public boolean equalsWithRecognitionZone(RecognitionZone r2) {
		if (r2 == null)
			return false;
		if (!equalsWithZone(r2))
			return false;
		// Equal references, including both null, pass; otherwise the profiles' equals decides.
		if (recognitionProfile == r2.recognitionProfile) {
		} else if (recognitionProfile == null) {
			return false;
		} else if (!recognitionProfile.equals(r2.recognitionProfile))
			return false;
		// Bitwise comparison makes NaN equal to NaN and 0.0f unequal to -0.0f.
		if (Float.floatToIntBits(minConfidence) != Float.floatToIntBits(r2.minConfidence))
			return false;
		return true;
	}

	public boolean usesRecognitionProfile(RecognitionProfile p) {
		if (recognitionProfile == null)
			return false;
		if (recognitionProfile.equals(p))
			return true;
		return false;
	}

	public RecognitionZone clone() {
		return (RecognitionZone) super.clone();
	}

	public RecognitionZone backup() {
		return (RecognitionZone) super.backup();
	}
}
