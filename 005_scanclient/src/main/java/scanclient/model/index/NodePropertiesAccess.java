/*
 * Converts property values between objects and strings. serialize always writes XML through
 * ObjUtils. deserialize reads three shapes: a length-prefixed form (type letter, decimal length,
 * colon, value) through isSerializedString and decode2, XML text starting with '<' through decode,
 * or a plain string turned into the default value's type through its static valueOf(String). Any
 * failure while reading is swallowed, and the caller's default is returned instead. encode2 writes
 * the length-prefixed form that decode2 reads.
 */
package scanclient.model.index;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import scanclient.util.ObjUtils;

public class NodePropertiesAccess {

	/**
	 * Type letters accepted as the first character of a length-prefixed value; each one matches a
	 * case in decode2.
	 */
	private final static String ENC_TYPE_CHARS = "sSilfdtDTbBoOe";

	public static <T> T deserialize(String s) {
		return deserialize(s, null);
	}

	public static <T> T deserialize(String s, T defaultValue) {
		// A decoded value is returned only if it is an instance of the default's class. For
		// example, "s3:abc" with an Integer default decodes to a String, so the default is
		// returned.
		if (isSerializedString(s) || s.startsWith("<")) {
			try {
				Object obj = isSerializedString(s) ? decode2(s) : decode(s);
				if (defaultValue == null || defaultValue.getClass().isInstance(obj))
					return (T) obj;
			}
			catch (Exception e) {
			}
		}
		else {
			if (defaultValue == null)
				return (T) s;
			// String has no static valueOf(String) method
			if (defaultValue instanceof String && s.length() > 0)
				return (T) s;
			// With an Integer default of 0, "17" gives Integer.valueOf("17") = 17, while "abc"
			// throws inside invoke and yields 0. An empty string with a String default also
			// reaches this point, finds no valueOf(String) and yields the default.
			try {
				Method m = defaultValue.getClass().getMethod("valueOf", String.class);
				return (T) m.invoke(null, s);
			}
			catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public static String serialize(Object o) {
		return encode(o);
	}

	/**
	 * The declared length must match the rest of the string exactly. In "i2:42" the colon is at 2
	 * and 2 + 2 + 1 = 5 equals the length, while "i3:42" fails. At least one digit must come
	 * before the colon.
	 */
	private static boolean isSerializedString(String s) {
		if (s.length() < 3 || !ENC_TYPE_CHARS.contains(s.substring(0, 1)))
			return false;
		int index = s.indexOf(':');
		if (index > 1) {
			String lenStr = s.substring(1, index);
			try {
				int len = Integer.parseInt(lenStr);
				return (index + len + 1) == s.length();
			}
			catch (NumberFormatException e) {
			}
		}
		return false;
	}

	private static Object decode(String s) {
		if (s == null)
			return null;
		else if (s.startsWith("<")) {
			try {
				return ObjUtils.objFromXml(s);
			}
			catch (Exception ex) {
			}
		}
		// Text that is not XML, or XML that fails to parse, comes back as the string itself.
		return s;
	}

	private static String encode(Object o) {
		return ObjUtils.objToXml(o);
	}

	/**
	 * Writes the type letter, the value length and a colon, then the value, so 42 becomes "i2:42".
	 */
	private static String encode2(Object o) {
		StringBuilder s = new StringBuilder();
		String type = null;
		String value = null;
		if (o == null) {
			type = "N";
			value = "";
		}
		else if (o instanceof String) {
			type = "s";
			value = (String) o;
		}
		else if (o instanceof Short) {
			type = "S";
			value = Short.toString((Short) o);
		}
		else if (o instanceof Integer) {
			type = "i";
			value = Integer.toString((Integer) o);
		}
		else if (o instanceof Long) {
			type = "l";
			value = Long.toString((Long) o);
		}
		else if (o instanceof Float) {
			type = "f";
			value = Float.toString((Float) o);
		}
		else if (o instanceof Double) {
			type = "d";
			value = Double.toString((Double) o);
		}
		else if (o instanceof Timestamp) {
			type = "t";
			value = ((Timestamp) o).toString();
		}
		else if (o instanceof Date) {
			type = "D";
			value = ((Date) o).toString();
		}
		else if (o instanceof Time) {
			type = "T";
			value = ((Time) o).toString();
		}
		else if (o instanceof java.util.Date) {
			type = "e";
			value = Long.toString(((java.util.Date)o).getTime());
		}
		else if (o instanceof BigInteger) {
			type = "b";
			value = ((BigInteger) o).toString();
		}
		else if (o instanceof BigDecimal) {
			type = "B";
			value = ((BigDecimal) o).toString();
		}
		else if (o instanceof Boolean) {
			type = "o";
			value = ((Boolean) o) ? "true" : "false";
		}
		else {
			type = "O";
			value = ObjUtils.objToXml(o);
		}
		s.append(type);
		s.append(value.length());
		s.append(":");
		s.append(value);
		return s.toString();
	}

	private static Object decode2(String value) {
		if (value == null || value.length() < 3)
			throw new RuntimeException("Error decoding string: invalid length");
		char type = value.charAt(0);
		int index = value.indexOf(':', 1);
		if (index == -1)
			throw new RuntimeException("Error decoding string: invalid length");
		// Takes exactly the declared number of characters after the first colon, so the value may
		// itself contain colons. A length that runs past the end throws from substring.
		String s1 = value.substring(index + 1, index + 1 + Integer.parseInt(value.substring(1, index)));
		switch (type) {
			case 'N':
				return null;
			case 's':
				return s1;
			case 'S':
				return Short.parseShort(s1);
			case 'i':
				return Integer.parseInt(s1);
			case 'l':
				return Long.parseLong(s1);
			case 'f':
				return Float.parseFloat(s1);
			case 'd':
				return Double.parseDouble(s1);
			case 't':
				return Timestamp.valueOf(s1);
			case 'D':
				return Date.valueOf(s1);
			case 'T':
				return Time.valueOf(s1);
			case 'e':
				return new java.util.Date(Long.parseLong(s1));
			case 'b':
				return new BigInteger(s1);
			case 'B':
				return new BigDecimal(s1);
			case 'o':
				// Accepts "1" as well as "true"; any other text gives false.
				return (s1.equals("true") || s1.equals("1")) ? Boolean.TRUE : Boolean.FALSE;
			case 'O':
				return ObjUtils.objFromXml(s1);
			default:
				break;
		}
		throw new RuntimeException("Error decoding string: unknown type");
	}

	/**
	 * Round-trips sample values through the XML encode and decode, then prints the original, the
	 * encoded form, the decoded value and its class name.
	 */
	static void testEncodeDecode() {
		ArrayList<Integer> arrayList = new ArrayList<Integer>(Arrays.asList(1, 2, 3));
		Object[] tests = new Object[] { null, "string", Short.parseShort("1"), Integer.parseInt("1"), Long.parseLong("1"),
				Float.parseFloat("1"), Double.parseDouble("1"), new Timestamp(new java.util.Date().getTime()), new java.util.Date(),
				new BigInteger("123"), new BigDecimal("27.23"), arrayList };
		for (Object o : tests) {
			String s = encode(o);
			Object ob = decode(s);
			System.out.println(o + ": " + s + ": " + ob + ": " + (ob != null ? ob.getClass().getSimpleName() : "null"));
		}
	}

	/**
	 * Times 1000 XML encodings of one Integer and prints the elapsed milliseconds.
	 */
	public static void main(String[] args) {
		long start = System.currentTimeMillis();
		for (int i = 0; i < 1000; i++) {
			encode(1);
		}
		System.out.println("Took: " + (System.currentTimeMillis() - start));
	}

}
