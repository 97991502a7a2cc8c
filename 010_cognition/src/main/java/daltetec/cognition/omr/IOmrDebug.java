package daltetec.cognition.omr;

/**
 * Single-method interface, so a lambda can receive each named processing step together with its
 * value.
 */
@FunctionalInterface
public interface IOmrDebug {

	/**
	 * Provide internal OMR variables for debugging.
	 * @param name
	 * @param obj
	 */
	void procStep(String name, Object obj);

}
