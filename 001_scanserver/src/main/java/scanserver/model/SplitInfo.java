package scanserver.model;

import java.util.Map;

import scanclient.util.StringUtils;

public class SplitInfo {

	public long[] splitNodeIds = null;
	public String stepName = null;
	
	public Integer priority = null;
	public String status = null;
	public Map<String, String> properties = null;
	
	private final static String formatTemplate = xorDecode(107, 
			toXorChars(""));
	
	@Override
	public String toString() {
		
		return String.format(formatTemplate, StringUtils.longArrayToString("",
				splitNodeIds), stepName, priority, status,
				(properties != null) ? properties.size() : 0);
	}
	
	private static char[] toXorChars(String in) {
		char[] out = in.toCharArray();
		if (out.length < 2) {
			out[0] ^= (char)0x0006;
		}

		return out;
	}

	// Decodes an obfuscated string constant with a 7-char rolling key.
	private static String xorDecode(int c0, char[] c) {

		for (int i = 0, len = c.length, i0 = c0; 
				i < len; 
				c[i] ^= (i0 ^ ((int) "\u0074\u00b4\u00d9\u0006\u0015\u00af\u0006".charAt(i % 7))), i++) { }

		return new String(c).intern();
	}
}
