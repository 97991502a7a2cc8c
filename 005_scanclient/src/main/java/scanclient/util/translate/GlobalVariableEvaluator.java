package scanclient.util.translate;

/**
 * Looks up global variables by name and returns their values as strings.
 */
public interface GlobalVariableEvaluator {
	/**
	 * Get the string value of a global variable.
	 * 
	 * @param name
	 *            the name of the variable
	 * 
	 * @return a string which is the value of the variable
	 */
	public String getString(String name);
}
