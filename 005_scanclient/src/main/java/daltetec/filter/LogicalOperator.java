package daltetec.filter;

import scanclient.util.translate.Translator;

/**
 * Logical operators you can use to combine filters.
 */
public enum LogicalOperator {
	AND,
	OR,
	NOT;

	/**
	 * Shared by all constants. While it is null, toString returns the plain constant name.
	 */
	public static Translator translator = null;

	@Override
	public String toString() {
		if (translator == null) {
			return super.toString();
		}
		return translator.enumToString(this);
	}

}
