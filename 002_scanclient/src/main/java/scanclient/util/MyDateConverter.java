/*
 * Supplies a one-way JIDE converter that renders Date values as short date plus short time in the
 * default locale. Loading the class builds a named ConverterContext and registers a new converter
 * for Date under it with ObjectConverterManager. Cells or fields using that context then get this
 * format. Parsing text back into dates is not supported.
 */
package scanclient.util;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDateConverter implements ObjectConverter
{
	/**
	 * Set once in the constructor and reused for every toString call.
	 */
	private SimpleDateFormat dateFormat = null;
	public static final ConverterContext DateConverterDATESHORT_TIMESHORT;
	static {

        // The context name is stored scrambled.
        char[] chars = "".toCharArray();
        int key = 235;
        for (int i = 0, length = chars.length; i < length; ++i) {
            // The key is combined with a mask chosen by position modulo 7. For example, position 9
            // uses 205 (9 % 7 = 2), so that character is XORed with 235 ^ 205 = 38.
            chars[i] ^= key ^ (i % 7 == 0 ? 38
                                         : i % 7 == 1 ? 232
                                                 : i % 7 == 2 ? 205
                                                         : i % 7 == 3 ? 60
                                                                 : i %
                                                                   7 == 4 ?
                                                                   92
                                                                 : i %
                                                                   7 == 5 ?
                                                                   225
                                                                 : 20);
        }
        String contextName = new String(chars).intern();
        DateConverterDATESHORT_TIMESHORT = new ConverterContext(contextName);
        // init must run after the context field is assigned, because registration reads
        // DateConverterDATESHORT_TIMESHORT. Each call creates and registers a fresh converter
        // instance.
        init();
    }

    public MyDateConverter(int formatStyle, int timeStyle) {
		super();
        // The cast assumes the DateFormat returned is a SimpleDateFormat; the styles are
        // DateFormat constants such as SHORT.
        dateFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance(formatStyle, timeStyle);
    }

    public static void init() {
        ObjectConverterManager.registerConverter(Date.class, new MyDateConverter(DateFormat.SHORT, DateFormat.SHORT),
                                                 DateConverterDATESHORT_TIMESHORT);
      }

	/* (non-Javadoc)
	 * @see com.jidesoft.converter.ObjectConverter#toString(java.lang.Object, com.jidesoft.converter.ConverterContext)
	 */
	@Override
	public String toString(Object object, ConverterContext context)
	{
		// Null gives an empty string; a non-Date argument throws ClassCastException at the cast.
		return object != null ? dateFormat.format((Date) object) : "";
	}

	/* (non-Javadoc)
	 * @see com.jidesoft.converter.ObjectConverter#supportToString(java.lang.Object, com.jidesoft.converter.ConverterContext)
	 */
	@Override
	public boolean supportToString(Object object, ConverterContext context)
	{
		// Reports support whatever the object or context.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.jidesoft.converter.ObjectConverter#fromString(java.lang.String, com.jidesoft.converter.ConverterContext)
	 */
	@Override
	public Object fromString(String string, ConverterContext context)
	{
		// Always null, in line with supportFromString returning false.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.jidesoft.converter.ObjectConverter#supportFromString(java.lang.String, com.jidesoft.converter.ConverterContext)
	 */
	@Override
	public boolean supportFromString(String string, ConverterContext context)
	{
		return false;
	}

}
