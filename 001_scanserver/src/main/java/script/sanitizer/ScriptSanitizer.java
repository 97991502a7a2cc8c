/*
 * Runs the script through three rewriters in a fixed order, each taking the previous one's output.
 * First comes the call-statement prefixing, then property-assignment wrapping with one search
 * path, then WindowAlertOverrideFixer. The constructor only stores the script, and each sanitize()
 * call starts again from it.
 */
package script.sanitizer;

import java.io.IOException;
import java.util.ArrayList;

public class ScriptSanitizer {
	private String script;

	public ScriptSanitizer(String script) throws IOException {
		this.script = script;
	}

	public String sanitize() {
		ImportPackageFixer ipf = new ImportPackageFixer(script);
		String output = ipf.fix();
		ArrayList<String> searchList = new ArrayList<>();
		searchList.add(overrideTarget);
		StandardMethodOverrideFixer smof = new StandardMethodOverrideFixer(output, searchList);
		output = smof.fix();

		WindowAlertOverrideFixer waof = new WindowAlertOverrideFixer(output);
		output = waof.fix();
		return output;
	}

	/**
	 * The single property path string handed to StandardMethodOverrideFixer, computed once at
	 * class load.
	 */
	private static final String overrideTarget = decodeString2(47, toXoredChars4(""));

	private static char[] toXoredChars4(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 0xd3;
		return chars;
	}

	/**
	 * Uses the same per-character XOR scheme as the other decoders in this package, with its own
	 * seven constants; for k = 47 the first char uses 47 ^ 178 = 157.
	 */
	private static String decodeString2(int k, char[] ai) {
		for (int i = 0; i < ai.length; i++) {
			int j = k;
			switch (i % 7) {
			case 0:
				j ^= 178;
				break;

			case 1:
				j ^= 31;
				break;

			case 2:
				j ^= 22;
				break;

			case 3:
				j ^= 157;
				break;

			case 4:
				j ^= 176;
				break;

			case 5:
				j ^= 69;
				break;

			default:
				j ^= 211;
				break;
			}
			ai[i] = (char) (ai[i] ^ j);
		}
		return new String(ai).intern();
	}

}
