/*
 * Defines an actor whose name and error text are decoded in a static initializer from a chunked
 * string table into the two-element messages array. The constructor passes messages[1] as the
 * actor name to AbstractInvokableActor. workOnNode unconditionally throws
 * UnsupportedOperationException carrying messages[0], so each call through workOn ends in that
 * exception.
 */
package scanserver.workflow.actor;

import com.miriria.tc.model.object.INode;
import com.miriria.workflow.Process;

import org.apache.log4j.Logger;

import daltetec.scripting.ScriptExecutor;

public class SmartBoxActor extends AbstractInvokableActor  {

	private static final String[] messages;

	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u0012';
		int offset = -1;
		while (true) {
			offset++;
			String value = decode(30, preDecode(encoded.substring(offset, offset + chunkLength)));
			decoded[count++] = value;
			// Stops once offset reaches the table length; decoded has room for only two values,
			// messages[0] and messages[1].
			if ((offset += chunkLength) >= length) {
				break;
			}
			chunkLength = encoded.charAt(offset);
		}
		messages = decoded;
	}

	private static final Logger logger = Logger.getLogger(SkiljaActor.class);
	
	/**
	 * Constructs a new instance of this class.
	 * @param activityID the ID of the activity associated with this actor
	 */
	public SmartBoxActor(String activityID) {
		super(activityID, messages[1]);
	}

	@Override
	protected void workOnNode(Process process, INode node, ScriptExecutor scriptExecutor) throws Exception {
		throw new UnsupportedOperationException(messages[0]);
	}

	// First step of decoding an encoded string constant.
	private static char[] preDecode(String encoded) {
		char[] chars = encoded.toCharArray();
		// Inputs shorter than two characters get their first char XORed with 0xe9, and longer
		// chunks pass through unchanged.
		if (chars.length < 2) {
			chars[0] ^= 0xe9;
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
			// With key 30, index 5 picks mask 178, so that char is XORed with 30 ^ 178 = 172.
			switch (index % 7) {
				case 0:
					mask = 80;
					break;
				case 1:
					mask = 58;
					break;
				case 2:
					mask = 31;
					break;
				case 3:
					mask = 27;
					break;
				case 4:
					mask = 122;
					break;
				case 5:
					mask = 178;
					break;
				default:
					mask = 233;
					break;
			}
			// The XOR writes back into the array it was given, which is then wrapped in a new
			// interned String.
			target[position] = (char) (c ^ (currentKey ^ mask));
			index++;
		}
	}
}
