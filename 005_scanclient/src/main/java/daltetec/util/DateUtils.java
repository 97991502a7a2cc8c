package daltetec.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility methods for working with dates.
 */
public class DateUtils {
    
    /**
     * Returns <code>true<code> if the two dates are the same day.
     * 
     * @param d1        Date to test
     * @param d2        Date to test
     * @param timezone  Time zone
     * @return The boolean value
     */
    public static boolean isSameDay(Date d1, Date d2, TimeZone timezone) {
        // toCalendar turns a null Date into null, so null input ends in IllegalArgumentException
        // rather than a result.
        return isSameDay(toCalendar(d1, timezone), toCalendar(d2, timezone));
    }

    /**
     * Returns <code>true<code> if the two dates are the same day.
     * 
     * @param c1    Date to test
     * @param c2    Date to test
     * @return The boolean value
     */
    public static boolean isSameDay(Calendar c1, Calendar c2) {
        if(c1 == null || c2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // ERA is compared first because YEAR counts within an era in a Gregorian calendar. Without
        // it, a year 1 before and after the era change would match. Each calendar's fields are
        // read in its own time zone.
        if(c1.get(Calendar.ERA) != c2.get(Calendar.ERA)) {
            return false;
        }
        if(c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
            return false;
        }
        if(c1.get(Calendar.DAY_OF_YEAR) != c2.get(Calendar.DAY_OF_YEAR)) {
            return false;
        }
        return true;
    }

    /**
     * Returns <code>true<code> if the date is today.
     * 
     * @param d1        Date to test
     * @param timezone  Time zone
     * @return The boolean value
     */
    public static boolean isToday(Date d1, TimeZone timezone) {
        return isToday(toCalendar(d1, timezone));
    }

    /**
     * Returns <code>true<code> if the date is today.
     * 
     * @param c1    Date to test
     * @return The boolean value
     */
    public static boolean isToday(Calendar c1) {
        // Today is taken in c1's time zone, not the default one. A null c1 reaches isSameDay,
        // which throws IllegalArgumentException.
        return isSameDay(c1, c1 != null ? Calendar.getInstance(c1.getTimeZone()) : null);
    }
    
    /**
     * Returns <code>true<code> if the given date is before the second date by day.
     * 
     * @param d1        Date to test
     * @param d2        Date to test
     * @param timezone  Time zone
     * @return The boolean value
     */
    public static boolean isBeforeDay(Date d1, Date d2, TimeZone timezone) {
        return isBeforeDay(toCalendar(d1, timezone), toCalendar(d2, timezone));
    }

    /**
     * Returns <code>true<code> if the given date is before the second date by day.
     * 
     * @param c1    Date to test
     * @param c2    Date to test
     * @return The boolean value
     */
    public static boolean isBeforeDay(Calendar c1, Calendar c2) {
        if(c1 == null || c2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // The order is ERA, then YEAR, then DAY_OF_YEAR. Two instants on the same day return
        // false, and the time of day is never consulted.
        if(c1.get(Calendar.ERA) < c2.get(Calendar.ERA)) {
            return true;
        }
        if(c1.get(Calendar.ERA) > c2.get(Calendar.ERA)) {
            return false;
        }
        if(c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR)) {
            return true;
        }
        if(c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR)) {
            return false;
        }
        return c1.get(Calendar.DAY_OF_YEAR) < c2.get(Calendar.DAY_OF_YEAR);
    }
    
    /**
     * Returns <code>true<code> if the given date is after the second date by day.
     * 
     * @param d1        Date to test
     * @param d2        Date to test
     * @param timezone  Time zone
     * @return The boolean value
     */
    public static boolean isAfterDay(Date d1, Date d2, TimeZone timezone) {
        return isAfterDay(toCalendar(d1, timezone), toCalendar(d2, timezone));
    }

    /**
     * Returns <code>true<code> if the given date is after the second date by day.
     * 
     * @param c1    Date to test
     * @param c2    Date to test
     * @return The boolean value
     */
    public static boolean isAfterDay(Calendar c1, Calendar c2) {
        if(c1 == null || c2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if(c1.get(Calendar.ERA) < c2.get(Calendar.ERA)) {
            return false;
        }
        if(c1.get(Calendar.ERA) > c2.get(Calendar.ERA)) {
            return true;
        }
        if(c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR)) {
            return false;
        }
        if(c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR)) {
            return true;
        }
        return c1.get(Calendar.DAY_OF_YEAR) > c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the start of the given date.
     * 
     * @param date  Date to test
     * @param tz    Time zone
     * @return The date to return
     */     
    public static Date getStart(Date date, TimeZone tz) {
        return getStart(toCalendar(date, tz));
    }
    
    /**
     * Returns the start of the given date.
     * 
     * @param c The calendar date to test
     * @return  The date to return
     */      
    public static Date getStart(Calendar c) {
        return clearTime(c);
    }
    
    /**
     * Clears time components from a date.
     * 
     * @param date  Date to test
     * @param tz    Time zone
     * @return The date to return
     */     
    public static Date clearTime(Date date, TimeZone tz) {
        return clearTime(toCalendar(date, tz));
    }

    /**
     * Clears time components from a date.
     * 
     * @param c The calendar date to test
     * @return  The date to return
     */      
    public static Date clearTime(Calendar c) {
        // The passed calendar is modified in place. The Date overloads hand in a fresh calendar
        // from toCalendar, so their arguments are left unchanged.
        if(c == null) {
            return null;
        }
        // HOUR_OF_DAY is used, not HOUR, so the result is midnight regardless of the AM_PM field.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
    
    /**
     * Returns true if the date/time is not 00:00:00.000, false if it is 00:00:00.000 or null
     * @param date date to check - could be null
     * @return The boolean value
     */
    public static boolean hasTime( Date date ) {
    	if( date == null )
    		return false;
    	
    	// The fields are read in the JVM default time zone. The same instant can have a time here
    	// and none in another zone.
    	Calendar cal = Calendar.getInstance();
    	cal.setTime( date );
    	if( cal.get(Calendar.HOUR_OF_DAY) > 0 )
    		return true;
    	if( cal.get(Calendar.MINUTE) > 0 )
    		return true;
    	if( cal.get(Calendar.SECOND) > 0 )
    		return true;
    	if( cal.get(Calendar.MILLISECOND) > 0 )
    		return true;
    	
    	return false;
    }
    
    /**
     * Returns the end of the given date.
     * 
     * @param date  Date to test
     * @param tz    Time zone
     * @return  The date to return
     */      
    public static Date getEnd(Date date, TimeZone tz) {
        return getEnd(toCalendar(date, tz));
    }
    
    /**
     * Returns the end of the given date.
     * 
     * @param c The calendar date to test
     * @return  The date to return
     */      
    public static Date getEnd(Calendar c) {
        if(c == null) {
            return null;
        }
        // The result is the last millisecond of the day. A check of the form start <= t <= end
        // therefore covers the whole day, and end plus 1 ms is the next day's start.
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }
    
    /**
     * Returns the max of the two dates.
     * 
     * @param date1 Date to test
     * @param date2 Date to test
     * @return The date to return
     */      
     public static Date max(Date date1, Date date2) {
         if(date1 == null && date2 == null) {
             return null;
         } else if(date1 == null) {
             return date2;
         } else if(date2 == null) {
             return date1;
         }
         // after() is strict, so when the two dates are equal, date2 is returned.
         return date1.after(date2) ? date1 : date2;
     }
    
    /**
     * Returns the min of the two dates.
     * 
     * @param date1 Date to test
     * @param date2 Date to test
     * @return The minimum of the two dates
     */     
     public static Date min(Date date1, Date date2) {
         if(date1 == null && date2 == null) {
             return null;
         } else if(date1 == null) {
             return date2;
         } else if(date2 == null) {
             return date1;
         }
         // before() is strict, so when the two dates are equal, date2 is returned.
         return date1.before(date2) ? date1 : date2;
     }

     /**
      * The latest representable date.
      */
     public static Date MAX_DATE = new Date( Long.MAX_VALUE );

    /**
     * Returns <code>true</code> if the date is within the given number of days from now.
     * 
     * @param date  Date to test
     * @param tz    Time zone
     * @param days  Maximum days
     * @return The boolean value
     */	
    public static boolean isWithinDays(final Date date, final TimeZone tz, final int days) {
            return isWithin(toCalendar(date, tz), days, Calendar.DAY_OF_YEAR);
    }
    
    /**
     * Returns <code>true</code> if the two dates are of the same week.
     * 
     * @param date  Date to test
     * @param date2 Date to test
     * @param tz    Time zone 
     * @return The boolean value
     */		
    public static boolean isSameWeek(final Date date, final Date date2, final TimeZone tz) {
            return isSame(date, date2, tz, Calendar.WEEK_OF_YEAR);
    }

    /**
     * Returns <code>true</code> if the date is within the given number of weeks from now.
     * 
     * @param date  Date to test
     * @param tz    Time zone
     * @param weeks Maximum weeks
     * @return The boolean value
     */		
    public static boolean isWithinWeeks(final Date date, final TimeZone tz, final int weeks) {
            return isWithin(toCalendar(date, tz), weeks, Calendar.WEEK_OF_YEAR);
    }
    
    /**
     * Returns <code>true</code> if the two dates are of the same month.
     * 
     * @param date  Date to test
     * @param date2 Date to test
     * @param tz    Time zone
     * @return The boolean value
     */		
    public static boolean isSameMonth(final Date date, final Date date2, final TimeZone tz) {
            return isSame(date, date2, tz, Calendar.MONTH);
    }

    /**
     * Returns <code>true</code> if the date is within the given number of months from now.
     * 
     * @param date  Date to test
     * @param tz    Time zone
     * @param months Maximum months
     * @return The boolean value
     */		
    public static boolean isWithinMonths(final Date date, final TimeZone tz, final int months) {
            return isWithin(toCalendar(date, tz), months, Calendar.MONTH);
    }

    /**
     * Returns <code>true</code> if two dates are of the same quarter.
     * 
     * @param date  Date to test
     * @param date2 Date to test
     * @param tz    Time zone
     * @return The boolean value
     */		
    public static boolean isSameQuarter(final Date date, final Date date2, final TimeZone tz) {
            return isSameQuarter(toCalendar(date, tz), toCalendar(date2, tz));
    }

    /**
     * Returns <code>true</code> if two dates are of the same quarter.
     * 
     * @param c1	Date to test
     * @param c2	Date to test
     * @return The boolean value
     */		
    public static boolean isSameQuarter(final Calendar c1, final Calendar c2) {
    	if(c1 == null || c2 == null) {
    		throw new IllegalArgumentException("The dates must not be null");
    	}
    	if(c1.get(Calendar.ERA) != c2.get(Calendar.ERA)) {
    		return false;
    	}
    	if(c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
    		return false;
    	}
    	return getQuarter(c1) == getQuarter(c2);
    }
    
    /**
     * Returns <code>true</code> if the date is within the given number of quarters from now.
     * 
     * @param date		Date to test
     * @param tz		Time zone
     * @param quarters	Maximum quarters
     * @return The boolean value
     */		
    public static boolean isWithinQuarters(final Date date, final TimeZone tz, final int quarters) {
            return isWithinQuarters(toCalendar(date, tz), quarters);
    }

    /**
     * Returns <code>true</code> if the date is within the given number of quarters from now.
     * 
     * @param c			Date to test
     * @param quarters  Maximum quarters
     * @return The boolean value
     */		
    public static boolean isWithinQuarters(final Calendar c, final int quarters) {
    	if(c == null) {
    		throw new IllegalArgumentException("The date must not be null");
    	}
    	
    	final Calendar now = Calendar.getInstance(c.getTimeZone());
            
    	// isSameQuarter also compares ERA and YEAR, so zero means the same quarter of the same
    	// year.
    	if(quarters == 0) { // check same quarter
    		return isSameQuarter(c, now);
    	}
    	
    	int nowQuarter = now.get(Calendar.YEAR) * 4 + getQuarter(now);
    	int cQuarter = c.get(Calendar.YEAR) * 4 + getQuarter(c);
    	
    	// Quarters are counted as YEAR * 4 plus the quarter index, so a range may run into another
    	// year. With now in the second quarter and quarters 2, the third and fourth quarters pass.
    	if(quarters >= 0) {
    		// check that the date's quarter is greater now's quarter, and that the
    		// date's quarter is less than or equal to now's quarter plus x (quarters)
    		return cQuarter > nowQuarter && cQuarter <= nowQuarter+quarters;
    	} else {
    		// check that the date's quarter is less than now's quarter, and that the
    		// date's quarter is greater than or equal to now's quarter plus x (quarters)
    		return cQuarter < nowQuarter && cQuarter >= nowQuarter+quarters;
    	}
    }

    /**
     * Returns <code>true</code> if two dates are of the same year.
     * 
     * @param date	Date to test
     * @param date2 Date to test
     * @param tz	Time zone
     * @return The boolean value
     */		
    public static boolean isSameYear(final Date date, final Date date2, final TimeZone tz) {
            return isSame(date, date2, tz, Calendar.YEAR);
    }

    /**
     * Returns <code>true</code> if the date is within the given number of years from now.
     * 
     * @param date	Date to test
     * @param tz	Time zone
     * @param years	Maximum years
     * @return The boolean value
     */		
    public static boolean isWithinYears(final Date date, final TimeZone tz, final int years) {
            return isWithin(toCalendar(date, tz), years, Calendar.YEAR);
    }
    
    /**
     * Returns <code>true</code> if the two dates are the same hierarchically by checking the ERA, YEAR
     * and field given.
     * 
     * @param date  Date to test
     * @param date2 Date to test
     * @param tz    Time zone
     * @param field Value to check, like Calendar.MONTH or Calendar.WEEK_OF_YEAR
     * @return The boolean value
     */	
    private static boolean isSame(final Date date, final Date date2, final TimeZone tz, final int field) {
            return isSame(toCalendar(date, tz), toCalendar(date2, tz), field);
    }
    
    /**
     * Returns <code>true</code> if the two dates are the same hierarchically by checking the ERA, YEAR
     * and field given.
     * 
     * @param c1    Calendar to test
     * @param c2	Calendar to test
     * @param field Value to check, like Calendar.MONTH or Calendar.WEEK_OF_YEAR
     * @return The boolean value
     */	
    private static boolean isSame(final Calendar c1, final Calendar c2, final int field) {
    	if(c1 == null || c2 == null) {
    		throw new IllegalArgumentException("The dates must not be null");
    	}
    	if(c1.get(Calendar.ERA) != c2.get(Calendar.ERA)) {
    		return false;
    	}
    	// YEAR is skipped when it is the field itself, because the final comparison already covers
    	// it.
    	// WEEK_OF_YEAR is numbered within the week year, so that year is compared for it instead.
    	if(field == Calendar.WEEK_OF_YEAR && c1.isWeekDateSupported() && c2.isWeekDateSupported()) {
    		if(c1.getWeekYear() != c2.getWeekYear()) {
    			return false;
    		}
    	} else if(field != Calendar.YEAR && c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
    		return false;
    	}
    	return c1.get(field) == c2.get(field);
    }

    /**
     * Returns <code>true</code> if the first date is before the second hierarchically by checking the ERA, YEAR
     * and field given.
     * 
     * @param date  Date to test
     * @param date2 Date to test
     * @param tz    Time zone
     * @param field Value to check, like Calendar.MONTH or Calendar.WEEK_OF_YEAR
     * @return The boolean value
     */		
    private static boolean isBefore(final Date date, final Date date2, final TimeZone tz, final int field) {
            return isBefore(toCalendar(date, tz), toCalendar(date2, tz), field);
    }
    
    /**
     * Returns <code>true</code> if the first calendar is before the second hierarchically by checking the ERA, YEAR
     * and field given.
     * 
     * @param c1    	Calendar to test
     * @param c2		Calendar to test
     * @param field 	Value to check, like Calendar.MONTH or Calendar.WEEK_OF_YEAR
     * @return The boolean value
     */		
    private static boolean isBefore(final Calendar c1, final Calendar c2, final int field) {
    	if(c1 == null || c2 == null) {
    		throw new IllegalArgumentException("The dates must not be null");
    	}
    	if(c1.get(Calendar.ERA) < c2.get(Calendar.ERA)) {
    		return true;
    	}
    	if(c1.get(Calendar.ERA) > c2.get(Calendar.ERA)) {
    		return false;
    	}
    	if(yearFor(c1, field) < yearFor(c2, field)) {
    		return true;
    	}
    	if(yearFor(c1, field) > yearFor(c2, field)) {
    		return false;
    	}
    	return c1.get(field) < c2.get(field);
    }

    /**
     * WEEK_OF_YEAR is numbered within the week year, so that year is compared for it instead of
     * YEAR.
     */
    private static int yearFor(final Calendar c, final int field) {
    	return field == Calendar.WEEK_OF_YEAR && c.isWeekDateSupported() ? c.getWeekYear() : c.get(Calendar.YEAR);
    }

    /**
     * Returns <code>true</code> if the first date is after the second hierarchically by checking the ERA, YEAR
     * and field given.
     * 
     * @param date  Date to test
     * @param date2 Date to test
     * @param tz    Time zone
     * @param field Value to check, like Calendar.MONTH or Calendar.WEEK_OF_YEAR
     * @return The boolean value
     */		
    private static boolean isAfter(final Date date, final Date date2, final TimeZone tz, final int field) {
            return isAfter(toCalendar(date, tz), toCalendar(date2, tz), field);
    }
    
    /**
     * Returns <code>true</code> if the first calendar is after the second hierarchically by checking the ERA, YEAR
     * and field given.
     * 
     * @param c1     	Calendar to test
     * @param c2		Calendar to test
     * @param field 	Value to check, like Calendar.MONTH or Calendar.WEEK_OF_YEAR
     * @return The boolean value
     */		
    private static boolean isAfter(final Calendar c1, final Calendar c2, final int field) {
    	if(c1 == null || c2 == null) {
    		throw new IllegalArgumentException("The dates must not be null");
    	}
    	if(c1.get(Calendar.ERA) < c2.get(Calendar.ERA)) {
    		return false;
    	}
    	if(c1.get(Calendar.ERA) > c2.get(Calendar.ERA)) {
    		return true;
    	}
    	if(yearFor(c1, field) < yearFor(c2, field)) {
    		return false;
    	}
    	if(yearFor(c1, field) > yearFor(c2, field)) {
    		return true;
    	}
    	return c1.get(field) > c2.get(field);
    }
    
    /**
     * This method is used to check if the date lies within the given amount of a field from now.
     * Example: A value of -1 for DAY_OF_YEAR checks for yesterday.
     * 
     * <pre>
     * Now = 1985-01-01
     * Field = MONTH
     * Amount = -1
     * 
     * isWithin = True when:
     * 	Date is within "1984-12-01 and 1984-12-31"
     * </pre>
     * 
     * <pre>
     * Now = 1985-01-01
     * Field = MONTH
     * Amount = +1
     * 
     * isWithin = True when:
     * 	Date is within "1985-02-01 and 1985-02-28"
     * </pre>     
     * 
     * @param date		Date to test
     * @param tz		Time zone
     * @param amount	Maximum field value to check
     * @param field		Value to check, like Calendar.MONTH or Calendar.WEEK_OF_YEAR
     * @return The boolean value
     */
    public static boolean isWithin( final Date date, final TimeZone tz, final int amount, final int field ) {
    	return isWithin(toCalendar(date, tz), amount, field);
    }
    
    /**
     * Each comparison checks ERA, then YEAR, then the field, so a bound that rolls into the next
     * year still orders correctly. For example, with now in November, MONTH and +2, the bound is
     * January of the next year, and December passes.
     */
    public static boolean isWithin( final Calendar c, final int amount, final int field ) {
		// sanity checks
		if( c == null )
			throw new IllegalArgumentException( "The date must not be null" );
    	
    	// Now is read in c's time zone so that both calendars split fields on the same zone's
    	// boundaries.
    	final Calendar current = Calendar.getInstance(c.getTimeZone());
    	
    	// Zero means "same period as now", which includes both earlier and later instants of that
    	// period.
    	if( amount == 0 )
    		return isSame(c, current, field );    	
    	
    	// setup bounding calendar
    	final Calendar bound = Calendar.getInstance(c.getTimeZone());    	
    	// add() carries into YEAR when needed, so the bound may sit in a different year from
    	// current. With amount -1 and DAY_OF_YEAR on the first day of a year, the bound is the
    	// last day of the prior year.
    	bound.add(field, amount);

    	// The current period is excluded and the bound's period is included. With now in March,
    	// MONTH and +2, April and May pass, but March and June do not.
    	if( amount >= 0 ) { // forward
    		if(!isAfter(c, current, field )) return false;
    		if(isAfter(c, bound, field ))    return false;
    		return true; // test passed we are between now and bound
    	}

		// backward
    	if(!isBefore(c, current, field )) return false;
    	// This mirrors the forward case. A date in the current period fails, and a date in the
    	// bound's own period passes.
    	if(isBefore(c, bound, field ))    return false;
    	return true; // test passed we are between bound and now
    }
        
    /**
     * Convert a date and timezone into a calendar objet
     * 
     * @param date	The date
     * @param tz	Time zone
     * @return A Calendar object
     */
    private static Calendar toCalendar(final Date date, final TimeZone tz) {
        if(date == null) {
            return null;
        }
        
        // A null zone falls back to the default zone. Every call builds a new Calendar, whose
        // first day of week follows the default locale.
        final Calendar c = tz == null ? Calendar.getInstance() : Calendar.getInstance(tz);
        c.setTime(date);
        
        return c;
    }
    
    /**
     * Returns the assumed quarter of the date based on the Calendar.MONTH divided by 3.
     * 
     * @param c	Date to test
     * @return	Quarter of the year
     */
    private static int getQuarter(final Calendar c) {
    	if(c == null) {
    		throw new IllegalArgumentException("The date must not be null");
    	}
    	// MONTH is zero-based, so January to March gives 0 and October to December gives 3. For
    	// example, August is MONTH 7, and 7 / 3 = 2.
    	return c.get(Calendar.MONTH) / 3;
    }

    /**
     * Returns the month of the date based off of the timezone
     * 
     * @param date The java date object
     * @param tz The given time zone
     * @return Month of the year
     */
    public static int getMonth(Date date, TimeZone tz) {
    	return toCalendar(date, tz).get(Calendar.MONTH);
    }
    
    public static Date getWeekStart(final Date date, final TimeZone tz) {
        return getWeekStart(toCalendar(date, tz));
    }
    
    public static Date getWeekStart(final Calendar c) {
    	if(c == null) {
            return null;
        }
    	
    	// The week start comes from the calendar's first-day-of-week setting, so it can differ by
    	// locale. c is moved to that day and then cleared to midnight.
    	c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
    	return getStart(c);
    }

    public static Date getWeekEnd(final Date date, final TimeZone tz) {
        return getWeekEnd(toCalendar(date, tz));
    }
    
    public static Date getWeekEnd(final Calendar c) {
    	if(c == null) {
            return null;
        }
    	
    	// getWeekStart moves c itself, and the arithmetic then runs on a new calendar in c's zone.
    	// For a week starting Sunday the 2nd: +1 week gives the 9th, and -1 day gives Saturday the
    	// 8th at 23:59:59.999.
    	Calendar weekEnd = toCalendar(getWeekStart(c), c.getTimeZone());
    	weekEnd.add(Calendar.WEEK_OF_YEAR, 1);
    	weekEnd.add(Calendar.DAY_OF_YEAR, -1);
    	return getEnd(weekEnd);
    }
    
    public static Date getMonthStart(final Date date, final TimeZone tz) {
        return getMonthStart(toCalendar(date, tz));
    }
    
    public static Date getMonthStart(final Calendar c) {
    	if(c == null) {
            return null;
        }
    	
    	c.set(Calendar.DAY_OF_MONTH, 1);
    	return getStart(c);
    }

    public static Date getMonthEnd(final Date date, final TimeZone tz) {
        return getMonthEnd(toCalendar(date, tz));
    }
    
    public static Date getMonthEnd(final Calendar c) {
    	if(c == null) {
            return null;
        }

    	// The month is taken from its start as +1 month, then -1 day, so month lengths are never
    	// listed. February 1st becomes March 1st, then February 28th or 29th.
    	Calendar monthEnd = toCalendar(getMonthStart(c), c.getTimeZone());
    	monthEnd.add(Calendar.MONTH, 1);
    	monthEnd.add(Calendar.DAY_OF_YEAR, -1);
    	return getEnd(monthEnd);
    }
    
    public static Date getYearStart(final Date date, final TimeZone tz) {
        return getYearStart(toCalendar(date, tz));
    }
    
    public static Date getYearStart(final Calendar c) {
    	if(c == null) {
            return null;
        }
    	
    	// Setting DAY_OF_YEAR to 1 keeps the calendar's YEAR, which gives January 1st of that
    	// year.
    	c.set(Calendar.DAY_OF_YEAR, 1);
    	return getStart(c);
    }
    
    public static Date getYearEnd(final Date date, final TimeZone tz) {
        return getYearEnd(toCalendar(date, tz));
    }
    
    public static Date getYearEnd(final Calendar c) {
    	if(c == null) {
            return null;
        }
    	
    	// January 1st plus one year, minus one day, gives December 31st of the same year.
    	Calendar yearEnd = toCalendar(getYearStart(c), c.getTimeZone());
    	yearEnd.add(Calendar.YEAR, 1);
    	yearEnd.add(Calendar.DAY_OF_YEAR, -1);
    	return getEnd(yearEnd);
    }

    public static Date getQuarterStart(final Date date, final TimeZone tz) {
        return getQuarterStart(toCalendar(date, tz));
    }
    
    public static Date getQuarterStart(final Calendar c) {
    	if(c == null) {
            return null;
        }
    	
    	// set to first month in quarter and first day of the month
    	c.set(Calendar.MONTH, getQuarter(c)*3);
    	// For August, quarter 2 times 3 gives MONTH 6, which is July. The day is then set to 1,
    	// and the time is cleared below.
    	c.set(Calendar.DAY_OF_MONTH, 1);
    	return getStart(c);
    }
    
    public static Date getQuarterEnd(final Date date, final TimeZone tz) {
        return getQuarterEnd(toCalendar(date, tz));
    }
    
    public static Date getQuarterEnd(final Calendar c) {
    	if(c == null) {
            return null;
        }
    	
    	// From a quarter start of July 1st, +3 months gives October 1st, and -1 day gives
    	// September 30th. c is left at the quarter start by getQuarterStart.
    	Calendar quarterEnd = toCalendar(getQuarterStart(c), c.getTimeZone());
    	quarterEnd.add(Calendar.MONTH, 3);
    	quarterEnd.add(Calendar.DAY_OF_YEAR, -1);
    	return getEnd(quarterEnd);
    }
    
}
