package scanserver.restapi;

import com.owlike.genson.GenericType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LogMsg {
	
	public static GenericType GENSON_GEN_TYPE = new GenericType<List<LogMsg>>() {};

	String logger;
	String timestamp;
	String level;
	String url;
	String message;
	
	public LogMsg() {
		super();
	}
	
	public String getLogger() {
		return logger;
	}

	public void setLogger(String logger) {
		this.logger = logger;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	static ThreadLocal<SimpleDateFormat> tlSdf = new ThreadLocal<SimpleDateFormat>() {

		private final String pattern = xorDecode(104, 
				toXorChars(""));
		
		@Override
		protected SimpleDateFormat initialValue() {
			final SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();			
			sdf.applyPattern(pattern);
			
			return sdf;
		}
		
		private char[] toXorChars(String in) {
			char[] out = in.toCharArray();
			if (out.length < 2) {
				out[0] ^= (char)0x0036;
			}
	
			return out;
		}
	
		// Decodes an obfuscated string constant with a 7-char rolling key.
		private String xorDecode(int c0, char[] c) {
	
			for (int i = 0, len = c.length, i0 = c0; 
					i < len; 
					c[i] ^= (i0 ^ ((int) "\u00ec\u0030\u0049\u0071\u0051\u0027\u0036".charAt(i % 7))), i++) { }
	
			return new String(c).intern();
		}
	};
	
	private final static String toStringFormat = xorDecode(96, 
			toXorChars(""));
	
	@Override
	public String toString(){
		String dateStr = timestamp;
		
		try{
			final Date retDate = new Date();
			retDate.setTime(Long.parseLong(timestamp));
	
			dateStr = dateFormatHolderFormat(retDate);
		} catch(Exception ex){ 
			// not a numeric timestamp: keep the raw value
		}
		
		return (String.format(toStringFormat, dateStr, logger, level, message));	
	}
	
	private static String dateFormatHolderFormat(Date date) {
		return tlSdf.get().format(date);
	}
	
	private static char[] toXorChars(String in) {
		char[] out = in.toCharArray();
		if (out.length < 2) {
			out[0] ^= (char)0x00c0;
		}

		return out;
	}

	// Decodes an obfuscated string constant with a 7-char rolling key.
	private static String xorDecode(int c0, char[] c) {

		for (int i = 0, len = c.length, i0 = c0; 
				i < len; 
				c[i] ^= (i0 ^ ((int) "\u001a\u0057\u000f\u003c\u0079\u0058\u00c0".charAt(i % 7))), i++) { }

		return new String(c).intern();
	}
}
