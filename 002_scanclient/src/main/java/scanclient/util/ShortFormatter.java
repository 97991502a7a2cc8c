package scanclient.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Short formatter: writes the source method name, the message and any stack trace.
 */
public class ShortFormatter extends Formatter {

	private static final int[] MASK = {220, 3, 4, 11, 189, 154, 110};

	private static final String[] STRINGS;

	private final static String format;

	static {
		STRINGS = unpack("", 2, 179, new String[3]);
		format = STRINGS[2];
	}

	Date dat = new Date();
	private MessageFormat formatter;

	private Object args[] = new Object[1];

	// Captured once when the formatter is created.
	private String lineSeparator = System.getProperty(STRINGS[1]);

	/**
	 * Decodes length-prefixed obfuscated text into {@code out}.
	 */
	private static String[] unpack(String packed, int firstLength, int seed, String[] out) {
		int count = 0;
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (seed ^ MASK[i % 7]));
			}
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return out;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Format the given LogRecord.
	 * @param record  the log record to be formatted.
	 * @return the formatted log record
	 */
	@Override
	synchronized public String format(LogRecord record) {
		StringBuffer sb = new StringBuffer();

		// Minimize memory allocations here.
		dat.setTime(record.getMillis());
		args[0] = dat;
		StringBuffer text = new StringBuffer();
		if (formatter == null) {
			formatter = new MessageFormat(format);
		}
		formatter.format(args, text, null);
		if (record.getSourceMethodName() != null) {
			sb.append(record.getSourceMethodName());
			sb.append(STRINGS[0]);
		}

		sb.append(formatMessage(record));
		sb.append(lineSeparator);
		if (record.getThrown() != null) {
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				record.getThrown().printStackTrace(pw);
				pw.close();
				sb.append(sw.toString());
			} catch (Exception ex) {
			}
		}
		return sb.toString();
	}

}
