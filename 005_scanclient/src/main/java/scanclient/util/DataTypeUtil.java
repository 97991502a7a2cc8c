/*
 * Converts field values to and from XML Schema lexical strings according to the field data type,
 * so typed values can travel as text. encodeFieldDataType writes numbers via long or double and
 * writes dates through dateToXmlGregorianCalendar. When the value's class does not match the type,
 * it falls back to toString with a warning. decodeFieldDataType parses the text back into a Long,
 * Double, Date or the string itself, and null maps to ENCODED_NULL in both directions. A
 * per-thread DatatypeFactory supplies the XML calendars.
 */
package scanclient.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.DatatypeConverter;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.log4j.Logger;

import scanclient.model.index.FieldType;

public class DataTypeUtil {
	/**
	 * Warnings for values whose class does not match the requested type go to this logger.
	 */
	static Logger logger = Logger.getLogger(DataTypeUtil.class);

	public static final String ENCODED_NULL = "";
	/**
	 * Each thread lazily builds its own factory on its first get, and a configuration failure
	 * surfaces there as a RuntimeException.
	 */
	private static final ThreadLocal<DatatypeFactory> XML_DATATYPE_FACTORY = new ThreadLocal<DatatypeFactory>() {
		@Override
		protected DatatypeFactory initialValue() {
			try {
				return DatatypeFactory.newInstance();
			} catch (DatatypeConfigurationException e) {
				throw new RuntimeException("failed to create "+DatatypeFactory.class.getSimpleName(), e);
			}
		}
	};
	
	// Non-primitives are converted using toString(). 
	// For types with milliseconds: If millis are 0 they're skipped in the format.
	public static String encodeFieldDataType(Object obj, FieldType.FieldDataType fldDataType) {
		// The type is checked before the value, so a null type throws even when the object is
		// null.
		if(fldDataType == null) 
			throw new RuntimeException("No ITDataType specified");
		
		if (obj == null)
			return ENCODED_NULL;
		
		if (fldDataType == FieldType.FieldDataType.CHAR)
			return obj.toString();
		else if (fldDataType == FieldType.FieldDataType.INTEGER) {
			// all integral numbers
			if (obj instanceof Number) {
				// Fractions are truncated, so 3.7 encodes as "3".
				return String.valueOf(((Number)obj).longValue());
			} else {
				logger.warn("encodeFieldDataType: Not a Number instance for INTEGER, using toString().");
				return obj.toString();
			}
		} else if (fldDataType == FieldType.FieldDataType.DOUBLE) { // all floats (float, double, decimal)
			if (obj instanceof Number) {
				// Whole numbers still get a fraction, so 2 encodes as "2.0".
				return String.valueOf(((Number)obj).doubleValue());
			} else {
				logger.warn("encodeFieldDataType: Not a Number instance for DOUBLE, using toString().");
				return obj.toString();
			}
		} else if (fldDataType.isDateTime()) {
			if (obj instanceof Date) {
				Date d = (Date) obj;
				XMLGregorianCalendar xmlC = dateToXmlGregorianCalendar(d, fldDataType);
				return xmlC.toXMLFormat();
			} else {
				logger.warn(String.format("encodeFieldDataType: Not a Date instance for %s, using toString().", fldDataType.name()));
				return obj.toString();
			}
		} else {
			logger.warn("encodeITDataType: Unknown SimpleSqlType: "+fldDataType.name()+", using toString().");
			return obj.toString();
		}
			
	}
	
	/**
	 * Builds the calendar from the Date's fields in the default time zone. Only DATE, TIME,
	 * DATETIME and TIMESTAMP are accepted, and any other type throws.
	 */
	public static XMLGregorianCalendar dateToXmlGregorianCalendar(Date dateTime, FieldType.FieldDataType forDataType) {
		XMLGregorianCalendar xmlCal = null;
		
		switch (forDataType) {
		case DATE : 
			{
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(dateTime);
				
				// Calendar months run from 0, hence the +1. The zone is left undefined, so the
				// output has none.
				xmlCal = XML_DATATYPE_FACTORY.get().newXMLGregorianCalendarDate(
					cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH) + 1, cal.get(GregorianCalendar.DATE), DatatypeConstants.FIELD_UNDEFINED);
			}
			break;
			
		case TIME:
			{
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(dateTime);

				// Zero milliseconds become undefined, so they are left out of the text.
				int millis = cal.get(Calendar.MILLISECOND);
				
				xmlCal = XML_DATATYPE_FACTORY.get().newXMLGregorianCalendarTime(
						cal.get(GregorianCalendar.HOUR_OF_DAY),
						cal.get(GregorianCalendar.MINUTE),
						cal.get(GregorianCalendar.SECOND),
						(millis != 0) ? millis : DatatypeConstants.FIELD_UNDEFINED, 
						DatatypeConstants.FIELD_UNDEFINED);
			}
			break;
			
		case TIMESTAMP :
		case DATETIME :
			{
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(dateTime);
				
				int timezoneOffsetSecs = 0;
			    // getOffset at this instant includes daylight saving. Dividing by 60000 gives
			    // minutes, the unit the factory takes, so 7200000 ms becomes 120.
			    int timezoneOffsetMillis = cal.getTimeZone().getOffset(cal.getTimeInMillis());
				// milli -> minuten-Offset
				timezoneOffsetSecs = timezoneOffsetMillis / (1000*60);
				
				int millis = cal.get(Calendar.MILLISECOND);
				
				xmlCal = XML_DATATYPE_FACTORY.get().newXMLGregorianCalendar(
					cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH) + 1, cal.get(GregorianCalendar.DATE),
						cal.get(GregorianCalendar.HOUR_OF_DAY),
						cal.get(GregorianCalendar.MINUTE),
						cal.get(GregorianCalendar.SECOND),
						(millis != 0) ? millis : DatatypeConstants.FIELD_UNDEFINED,
						(forDataType == FieldType.FieldDataType.TIMESTAMP) ? timezoneOffsetSecs : DatatypeConstants.FIELD_UNDEFINED);	
			}
			break;
			
		default:
			throw new RuntimeException("Invalid FieldDataType: "+forDataType.name());
		}
		
		return xmlCal;
	}
	
	
	// Formats in XML schema notation:
	// DATE: YYYY-MM-DD
	// TIME: hh:mm:ss[.ms]
	// DATETIME: YYYY-MM-DDThh:mm:ss[.ms]
	// TIMESTAMP: YYYY-MM-DDThh:mm:ss[.ms] with zone offset
	
	// Returns Date for date/time types, Long or Double for numbers, the string otherwise; null for null or empty input.
	public static Object decodeFieldDataType(String strg, FieldType.FieldDataType fldDataType) {
		if(fldDataType == null) 
			throw new RuntimeException("No ITDataType specified");
		// Null and ENCODED_NULL both decode to null before any parsing.
		if (strg == null || strg.equals(ENCODED_NULL))
			return null;
		
		switch (fldDataType) {
		case CHAR :
			return strg.toString();
			
		case INTEGER:
			// Input with a fraction, such as "1.5", makes parseLong throw rather than being
			// truncated.
			return DatatypeConverter.parseLong(strg); // returns long pre-boxed as Long
			
		case DATE:
		case TIME:
		case TIMESTAMP:
		case DATETIME:
			// Each parser returns a Calendar, and getTime turns it into a Date for the caller.
			if (fldDataType == FieldType.FieldDataType.DATE)
				return DatatypeConverter.parseDate(strg).getTime();
			else if (fldDataType == FieldType.FieldDataType.TIME)
				return DatatypeConverter.parseTime(strg).getTime(); // Time = "00:00:00" (inkl. ms)
			else
				return DatatypeConverter.parseDateTime(strg).getTime(); // "0000-00-00T00:00:00", with offset if given
			
		case DOUBLE: // all floats (float, double, decimal)
			return DatatypeConverter.parseDouble(strg);

		default:
			// Types not listed above fall back to the string itself.
			return strg.toString();
		}
	}

	/**
	 * Prints the current time encoded as each date type, then decodes sample strings under each
	 * date type to show how the parsers read them.
	 */
	public static void main(String[] args) throws Exception {
		Date dd = new Date();
		
		System.out.println(encodeFieldDataType(dd, FieldType.FieldDataType.DATE));
		System.out.println(encodeFieldDataType(dd, FieldType.FieldDataType.TIME));
		System.out.println(encodeFieldDataType(dd, FieldType.FieldDataType.DATETIME));
		System.out.println(encodeFieldDataType(dd, FieldType.FieldDataType.TIMESTAMP));
		
		
		String[] vals = new String[]{
				"11:13:03.073",
				"2017-10-05T11:13:03.073",
				"2017-10-05T11:13:03.073+03:00",
				"2017-10-04T14:45:12.789Z"
		};
		
		for (String strg : vals) {
			System.out.println("\r\n>> "+strg);
			System.out.println(decodeFieldDataType(strg, FieldType.FieldDataType.DATE));
			System.out.println(decodeFieldDataType(strg, FieldType.FieldDataType.TIME));
			System.out.println(decodeFieldDataType(strg, FieldType.FieldDataType.DATETIME));
			System.out.println(decodeFieldDataType(strg, FieldType.FieldDataType.TIMESTAMP));
		}
	}
}
