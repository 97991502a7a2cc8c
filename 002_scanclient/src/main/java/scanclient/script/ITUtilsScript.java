/*
 * Gives scripts static helpers backed by one DynaFieldEvaluator that all instances share. eval
 * expands a sequence with no other context, and vars lists the names of every
 * DynaFieldEvaluator.VAR constant in declaration order. The scripting class name comes from the
 * static initializer.
 */
package scanclient.script;

import org.mozilla.javascript.ScriptableObject;

import scanclient.model.index.DynaFieldEvaluator;

/**
 * 
 * Clasa ce adăposteste metode statice utile intr-un script
 *
 */

public class ITUtilsScript extends ScriptableObject {

	private static final long serialVersionUID = 2581899987237545484L;
	
	/**
	 * Created once in the static initializer, after the class name is set, and shared by every
	 * call from every script.
	 */
	private static DynaFieldEvaluator fieldEvaluator;

	private static final String className;

	static {
		// decode the XOR-masked class name
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 241;
					break;
				case 2:
					key = 225;
					break;
				case 3:
					key = 122;
					break;
				case 4:
					key = 227;
					break;
				case 5:
					key = 60;
					break;
				default:
					key = 30;
					break;
			}
			chars[i] = (char) (chars[i] ^ (241 ^ key));
		}
		className = new String(chars).intern();
		fieldEvaluator = new DynaFieldEvaluator();
	}

	public ITUtilsScript() {
	}

	@Override
	public String getClassName() {
		return className;
	}

	/**
	 * Passes null for the first and third arguments, so the evaluator receives nothing but the
	 * sequence.
	 */
	public static String jsStaticFunction_eval(String sequence){
		return fieldEvaluator.eval(null, sequence, null);
	}

	/**
	 * Built from the enum constant names, so the list follows any constant that is added, removed
	 * or renamed.
	 */
	public static String[] jsStaticFunction_vars() {
		DynaFieldEvaluator.VAR vars[] = DynaFieldEvaluator.VAR.values();
		String list[] = new String[vars.length];
		for (int i = 0; i < vars.length; i++) {
			list[i] = vars[i].name();
		}
		return list;
	}
}
