package daltetec.cognition.omr;

import scanclient.util.Pair;

/**
 * OMR result wrapper. If {@link #marked} is null, result is
 * ill-defined and caller must use {@link #diffBC} to come up with a meaningful
 * answer.
 *
 */
public class OmrResult {

	/**
	 * Null means undecided. set() leaves it unchanged while diffBC lies in [lowThres, hiThres).
	 */
	private Boolean marked = null;

	/** template DPI **/
	Pair<Double/*xRes*/, Double/*yRes*/> tplDpi;

	/** image DPI **/
	Pair<Double/*xRes*/, Double/*yRes*/> imgDpi;

	/** difference between pixel brightness and contrast of image versus template. */
	int diffBC;

	/** actual values used for temptative decision **/
	int lowThres;
	int hiThres;
	int speckleThres;

	/** flag telling whether the mask tile has any content in it (vs. being clear). **/
	boolean tplHasContent = false;

	/**
	 * Setter for attribute {@link #marked}. If diffBC is at or above hiThres,
	 * marked flag is set to true; if it is below lowThres, it is set to false;
	 * otherwise it is left unchanged.
	 * @param diffBC
	 * @param lowThres
	 * @param hiThres
	 */
	public void set(int diffBC, int lowThres, int hiThres) {
		this.diffBC = diffBC;
		this.lowThres = lowThres;
		this.hiThres = hiThres;
		// The high threshold is tested first, so it wins if lowThres exceeds hiThres. Example with
		// low=10, hi=20: 25 marks, 5 unmarks, and 15 keeps the previous value, which is null on a
		// fresh result.
		if (diffBC >= hiThres)
			marked = true;
		else if (diffBC < lowThres)
			marked = false;
	}

	/**
	 * Print status of this result. Returned value is one of:
	 * [MARKED], [UNMARKED], [UNDEFINED].
	 */
	public String getMarkedAsString() {
		if (!isSuccess())
			return "[UNDEFINED]";
		else
			return isMarked() ? "[MARKED]" : "[UNMARKED]";
	}

	public Boolean getMarked() {
		return marked;
	}

	public boolean isMarked() {
		// Unboxing throws NullPointerException while undecided, so callers must check isSuccess()
		// first.
		return marked;
	}

	/**
	 * Shortcut for !(marked == null)
	 * @return true if certainty for calling block marked or not is above
	 *  threshold.
	 */
	public boolean isSuccess() {
		return marked != null;
	}

	@Override
	public String toString() {
		// tplDpi and imgDpi default to null and must be assigned before this is called, or getA()
		// throws.
		return String.format("marked=\"%s\", diffBC=%d, tplHasContent=%b, lowThres=%d, " +
				"hiThres=%d, speckleThres=%d, tplDpi=(%.0f,%.0f), imgDpi=(%.0f,%.0f)",
				getMarkedAsString(), diffBC, tplHasContent, lowThres,
				hiThres, speckleThres, tplDpi.getA(), tplDpi.getB(),
				imgDpi.getA(), imgDpi.getB());
	}

}
