/*
 * Holds the runtime settings for visual classification: two similarity thresholds, a minimum
 * accuracy fraction and two on/off switches. Each setter returns the same instance, so settings
 * can be chained after construction. Because every field is a primitive, clone gives a fully
 * independent copy. equalsWith compares all five fields, and VisualClassifierParameters uses it to
 * decide whether two runtime configurations match.
 */
package daltetec.model.cognition;

import java.io.Serializable;

import daltetec.util.Errors;

public class VisualClassificationParameters implements Serializable,
		Cloneable {
	/**
	 * These initial values apply only to the no-argument constructor; the five-argument
	 * constructor overwrites every field.
	 */
	private float classificationSimilarity = 0.7f;
	private float minimumClassDifference = 0.1f;
	private boolean dpiIndependent = false;
	private float minAccuracyPct = 0.15f;
	private boolean shiftCompensation = true;

	public VisualClassificationParameters() {
	}

	public VisualClassificationParameters(float classificationSimilarity,
			float minimumClassDifference, boolean dpiIndependent, float minAccuracyPct,
			boolean shiftCompensation) {
		super();
		this.classificationSimilarity = classificationSimilarity;
		this.minimumClassDifference = minimumClassDifference;
		this.dpiIndependent = dpiIndependent;
		this.minAccuracyPct = minAccuracyPct;
		this.shiftCompensation = shiftCompensation;
	}

	public float getClassificationSimilarity() {
		return classificationSimilarity;
	}

	/**
	 * Setters return this so calls can be chained, e.g. new
	 * VisualClassificationParameters().setDpiIndependent(true).setMinAccuracyPct(0.2f).
	 */
	public VisualClassificationParameters setClassificationSimilarity(
			float classificationSimilarity) {
		this.classificationSimilarity = classificationSimilarity;
		return this;
	}

	public float getMinimumClassDifference() {
		return minimumClassDifference;
	}

	public VisualClassificationParameters setMinimumClassDifference(
			float minimumClassDifference) {
		this.minimumClassDifference = minimumClassDifference;
		return this;
	}

	public boolean isDpiIndependent() {
		return dpiIndependent;
	}

	public VisualClassificationParameters setDpiIndependent(boolean dpiIndependent) {
		this.dpiIndependent = dpiIndependent;
		return this;
	}

	public float getMinAccuracyPct() {
		return minAccuracyPct;
	}

	public VisualClassificationParameters setMinAccuracyPct(float minAccuracyPct) {
		this.minAccuracyPct = minAccuracyPct;
		return this;
	}

	public boolean isShiftCompensation() {
		return shiftCompensation;
	}

	public VisualClassificationParameters setShiftCompensation(
			boolean shiftCompensation) {
		this.shiftCompensation = shiftCompensation;
		return this;
	}

	@Override
	public VisualClassificationParameters clone() {
		// Object.clone copies each field by value, which is enough here because no field refers to
		// another object; the checked CloneNotSupportedException is passed to Errors.rethrow
		// rather than declared.
		return Errors.rethrow().get(() -> (VisualClassificationParameters) super.clone());
	}

	@Override
	public int hashCode() {
		int result = 3;
		return result;
	}

	/**
	 * Floats are compared through floatToIntBits, so NaN matches NaN but 0.0f and -0.0f do not;
	 * the exact runtime classes must match, so a subclass instance never equals a base instance.
	 */
	public boolean equalsWith(VisualClassificationParameters obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		VisualClassificationParameters other = obj;
		if (Float.floatToIntBits(classificationSimilarity) != Float
				.floatToIntBits(other.classificationSimilarity))
			return false;
		if (Float.floatToIntBits(minimumClassDifference) != Float
				.floatToIntBits(other.minimumClassDifference))
			return false;
		if (dpiIndependent != other.dpiIndependent)
			return false;
		if (Float.floatToIntBits(minAccuracyPct) != Float
				.floatToIntBits(other.minAccuracyPct))
			return false;
		if (shiftCompensation != other.shiftCompensation)
			return false;
		return true;
	}

}
