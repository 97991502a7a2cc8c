package daltetec.gui.utils;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import daltetec.gui.GuiConfig;

/**
 * Converter to display "time elapsed since..." given a Java date. To be used to display more "human" information, given a date.
 * "Converting back / parsing" is not supported.
 * 
 * Three modes are available to make the conversion: display only one field (via TimeElapsed1FIELD_CONTEXT) 
 * e.g. "5m", display 2 fields "5m 10s" (via TimeElapsed2FIELDS_CONTEXT, default mode) or 3 fields (via TimeElapsed3FIELDS_CONTEXT) 
 * e.g. "1h 5m 10s"
 */
public class TimeElapsedConverter implements ObjectConverter {

	public final static ConverterContext TimeElapsed1FIELD_CONTEXT = new ConverterContext("TimeElapsed1");
	public final static ConverterContext TimeElapsed2FIELDS_CONTEXT = new ConverterContext("TimeElapsed2");
	public final static ConverterContext TimeElapsed3FIELDS_CONTEXT = new ConverterContext("TimeElapsed3");

	// for translation purpose
	public static String SECONDS = GuiConfig.getTransMsg("__rc_seconds", "TimeElapsedConverter");	
	public static String MINUTES = GuiConfig.getTransMsg("__rc_minutes", "TimeElapsedConverter");
	public static String HOURS = GuiConfig.getTransMsg("__rc_hours", "TimeElapsedConverter");
	public static String DAYS = GuiConfig.getTransMsg("__rc_days", "TimeElapsedConverter");
	public static String WEEKS = GuiConfig.getTransMsg("__rc_weeks", "TimeElapsedConverter");

	/**
	 * Every toString call overwrites this from its context. An unknown context keeps the previous
	 * value, which starts at 2.
	 */
	private int maxfields = 2;
	
	private DateFormat _defaultDatetimeFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

	static {
		// Static initializers run in order, so the context constants above are already set here.
		// Each context gets its own instance because toString stores the field count in maxfields.
		ObjectConverterManager.registerConverter(Date.class, new TimeElapsedConverter(),TimeElapsed1FIELD_CONTEXT);
		ObjectConverterManager.registerConverter(Date.class, new TimeElapsedConverter(),TimeElapsed2FIELDS_CONTEXT);
		ObjectConverterManager.registerConverter(Date.class, new TimeElapsedConverter(),TimeElapsed3FIELDS_CONTEXT);
	}
	
	@Override
	public boolean supportToString(Object value, ConverterContext context) {
		return true;
	}

	@Override
	public String toString(Object object, ConverterContext context) {
		if (object == null) {
			return "";
		}

		if( TimeElapsed1FIELD_CONTEXT.equals(context) )
			maxfields = 1;
		else if( TimeElapsed2FIELDS_CONTEXT.equals(context) )
			maxfields = 2;
		else if( TimeElapsed3FIELDS_CONTEXT.equals(context) )
			maxfields = 3;
		
		// convert input to Date if possible
		Date then;
		if (object instanceof Calendar) {
			then = ((Calendar) object).getTime();
		} else if (object instanceof Date) {
			then = (Date) object;
		} else
			return object.toString();

		// calculate elapsed time in milliseconds		
		Date now = new Date();
		long diff = now.getTime() - then.getTime();
		// This also catches a date in the same millisecond or in the future, which is shown as a
		// medium date and time.
		if( diff <= 0 ) { // date not in the past: fall back to default formatting
			return _defaultDatetimeFormat.format(then);
		}
		
		// transform elapsed time into human readable form
		int secs = 0, mins = 0, hrs = 0, days = 0, weeks = 0;
		secs = (int) (diff / 1000);

		// Below a minute makeString is skipped, so up to 999 ms shows as 0 seconds.
		if (secs < 60) {
			// example: 35s
			return String.format("%d%s", secs, SECONDS);
		}
		
		// For example, diff 3,790,000 ms gives 3790 s, then 63 min 10 s, then 1 h 3 min 10 s. With
		// maxfields 2, only hours and minutes are shown.
		mins = secs / 60;
		secs = secs % 60;
		if (mins < 60) {
			// example: 2m
			// example: 2m 36s
			return makeString(secs, mins, hrs, days, weeks);
		}

		hrs = mins / 60;
		mins = mins % 60;
		if (hrs < 24) {
			// example: 3h
			// example: 3h 22m
			// example: 3h 22m 10s
			return makeString(secs, mins, hrs, days, weeks);
		}
		
		days = hrs / 24;
		hrs = hrs % 24;
		if (days < 7) {
			// example: 4 days
			// example: 4 days 3h
			// example: 4 days 3h 22m
			return makeString(secs, mins, hrs, days, weeks);
		}
		
		weeks = days / 7;
		days = days % 7;
		// example: 3 weeks
		// example: 3 weeks 1 day
		return makeString(secs, mins, hrs, days, weeks);
	}

	/**
	 * Subfunction to create the final string like "<weeks> <days>" showing the most significant fields
	 * (maxfields sets the number N of fields shown, where N=1,2,3).
	 * */ 
	private String makeString(int secs, int mins, int hrs, int days, int weeks) {
		// Each later field gets a leading space; trim drops it when weeks is zero.
		String s = "";
		int c = 0;
		if (weeks > 0) {
			s += weeks + WEEKS;
			c++;
		}
		// Only non-zero fields count toward maxfields, and zeros are left out. So 1 week, 0 days,
		// 5 hours with maxfields 2 shows weeks and hours.
		if (c == maxfields) return s.trim();
		
		if (days > 0) {
			s += " " + days + DAYS;
			c++;
		}
		if (c == maxfields) return s.trim();
		
		if (hrs > 0) {
			s += " " + hrs + HOURS;
			c++;
		}
		if (c == maxfields) return s.trim();
		
		if (mins > 0) {
			s += " " + mins + MINUTES;
			c++;
		}
		if (c == maxfields) return s.trim();
		
		if (secs > 0) {
			s += " " + secs + SECONDS;
		}
		
		return s.trim();
	}

	@Override
	public boolean supportFromString(String string, ConverterContext context) {
		return false;
	}

	@Override
	public Object fromString(String string, ConverterContext context) {
		return null;
	}

}
