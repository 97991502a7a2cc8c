/*
 * Exposes debug, info, warn and error methods that each pass their message, along with one name
 * computed once at class load, to the logger returned by AbstractInvokableActor.getLogger(). The
 * name is built by running preDecode and then decode over a character array during static
 * initialization.
 */
package scanserver.workflow.actor;

/**
 * Forwards log messages, tagged with a fixed name, to the logging of {@link AbstractInvokableActor}.
 */
public class AbstractInvokableActor$LogProxy {
	/**
	 * Computed once during class initialization, so every log call reuses the same interned
	 * string.
	 */
	private static final String loggerName = decode(223, preDecode(""));

	public void debug(Object message) {
		AbstractInvokableActor.getLogger().debug(loggerName, message);
	}

	public void info(Object message) {
		AbstractInvokableActor.getLogger().info(loggerName, message);
	}

	public void warn(Object message) {
		AbstractInvokableActor.getLogger().warn(loggerName, message);
	}

	public void error(Object message) {
		AbstractInvokableActor.getLogger().error(loggerName, message);
	}

	// First step of decoding an encoded string constant.
	private static char[] preDecode(String encoded) {
		char[] chars = encoded.toCharArray();
		// Arrays shorter than two characters have their first char XORed with 0x82, and longer
		// arrays pass through unchanged.
		if (chars.length < 2) {
			chars[0] ^= 0x82;
		}
		return chars;
	}

	// Decodes the characters of a string constant with the given key.
	private static String decode(int key, char[] chars) {
		int length = chars.length;
		char[] buffer = chars;
		int keyCopy = key;
		int index = 0;
		while (true) {
			int remaining = length;
			char[] unusedBuffer = buffer;
			int unusedKey = keyCopy;
			length = remaining;
			if (remaining <= index) {
				return new String(buffer).intern();
			}
			char[] target = buffer;
			int currentKey = keyCopy;
			int position = index;
			char c = target[position];
			int mask;
			// The mask repeats every seven indices and each char is XORed with key ^ mask; for
			// example, index 8 gives 8 % 7 = 1, so the mask is 212, and with key 223 the char is
			// XORed with 223 ^ 212 = 11.
			switch (index % 7) {
				case 0:
					mask = 236;
					break;
				case 1:
					mask = 212;
					break;
				case 2:
					mask = 215;
					break;
				case 3:
					mask = 139;
					break;
				case 4:
					mask = 208;
					break;
				case 5:
					mask = 247;
					break;
				default:
					mask = 130;
					break;
			}
			target[position] = (char) (c ^ (currentKey ^ mask));
			index++;
		}
	}
}
