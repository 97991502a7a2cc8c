/*
 * Holds the settings used when training the visual classifier: a group-match similarity, a minimum
 * accuracy fraction and two switches. Three of these share their names and defaults with the
 * runtime settings, but there is no minimum class difference here. All fields are primitives, so
 * the copy constructor and clone both produce fully independent copies. equalsWith compares the
 * four fields, and VisualClassifierParameters relies on it.
 */
package daltetec.model.cognition;

import java.io.Serializable;

public class VisualTrainingParameters implements Serializable, Cloneable {

	private float groupMatchSimilarity = 0.9f;

	private float minAccuracyPct = 0.15f;

	private boolean dpiIndependent = false;

	private boolean shiftCompensation = true;

	public VisualTrainingParameters() {
	}

	/**
	 * Copies the same four fields that clone copies; a null argument causes a
	 * NullPointerException.
	 */
	public VisualTrainingParameters(VisualTrainingParameters vtp) {
		groupMatchSimilarity = vtp.groupMatchSimilarity;
		minAccuracyPct = vtp.minAccuracyPct;
		dpiIndependent = vtp.dpiIndependent;
		shiftCompensation = vtp.shiftCompensation;
	}

	public VisualTrainingParameters(float groupMatchSimilarity,
			float minAccuracyPct, boolean dpiIndependent,
			boolean shiftCompensation) {
		super();
		this.groupMatchSimilarity = groupMatchSimilarity;
		this.minAccuracyPct = minAccuracyPct;
		this.dpiIndependent = dpiIndependent;
		this.shiftCompensation = shiftCompensation;
	}

	public float getGroupMatchSimilarity() {
		return groupMatchSimilarity;
	}

	public void setGroupMatchSimilarity(float groupMatchSimilarity) {
		this.groupMatchSimilarity = groupMatchSimilarity;
	}

	public float getMinAccuracyPct() {
		return minAccuracyPct;
	}

	public void setMinAccuracyPct(float minAccuracyPct) {
		this.minAccuracyPct = minAccuracyPct;
	}

	public boolean isDpiIndependent() {
		return dpiIndependent;
	}

	public void setDpiIndependent(boolean dpiIndependent) {
		this.dpiIndependent = dpiIndependent;
	}

	public boolean isShiftCompensation() {
		return shiftCompensation;
	}

	public void setShiftCompensation(boolean shiftCompensation) {
		this.shiftCompensation = shiftCompensation;
	}


	@Override
	public VisualTrainingParameters clone() {
		try {
			// Object.clone throws CloneNotSupportedException only for classes that do not
			// implement Cloneable, and this class does, so the catch exists only because the
			// exception is checked.
			return (VisualTrainingParameters) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Floats are compared through floatToIntBits, so NaN matches NaN and 0.0f differs from -0.0f;
	 * the runtime classes must match exactly.
	 */
	public boolean equalsWith(VisualTrainingParameters obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VisualTrainingParameters other = obj;
		if (Float.floatToIntBits(groupMatchSimilarity) != Float.floatToIntBits(other.groupMatchSimilarity))
			return false;
		if (Float.floatToIntBits(minAccuracyPct) != Float.floatToIntBits(other.minAccuracyPct))
			return false;
		if (dpiIndependent != other.dpiIndependent)
			return false;
		if (shiftCompensation != other.shiftCompensation)
			return false;
		return true;
	}

}
