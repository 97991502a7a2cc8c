/*
 * Holds a recurrence schedule through chainable setters. The type decides which fields count: day
 * and month for CALENDAR_DAY, periodType and period for EVERY_X. toString prints only the pair
 * that fits the type.
 */
package daltetec.licensing.volumelic;

import java.util.Calendar;

/**
 * Stores recurrence information
 */
public class Recurrence {

  private RecurrenceType type;
  private int            day;
  /**
   * Zero-based like Calendar months: toString prints month + 1, so a stored 0 shows as 1.
   */
  private int            month;
  /**
   * Holds a Calendar field constant; setPeriodType admits only DAY_OF_YEAR, MONTH or YEAR, though
   * the unset default 0 is none of them.
   */
  private int            periodType;
  private int            period;


  public RecurrenceType getType() {
    return type;
  }


  public Recurrence setType(RecurrenceType type) {
    this.type = type;
    return this;
  }


  public int getDay() {
    return day;
  }


  public Recurrence setDay(int day) {
    this.day = day;
    return this;
  }


  public int getMonth() {
    return month;
  }


  public Recurrence setMonth(int month) {
    this.month = month;
    return this;
  }


  public int getPeriodType() {
    return periodType;
  }

  public Recurrence setPeriodType(int periodType) {
    if ((periodType == Calendar.DAY_OF_YEAR) ||
        (periodType == Calendar.MONTH) ||
        (periodType == Calendar.YEAR)) {
      this.periodType = periodType;
      return this;
    } else {
      throw new IllegalArgumentException(
          "Provided periodType does not match the possible values.");
    }
  }


  public int getPeriod() {
    return period;
  }


  public Recurrence setPeriod(int period) {
    this.period = period;
    return this;
  }


  @Override
  public String toString() {
    if (type == RecurrenceType.EVERY_X) {
      String pType = "";
      // Anything other than YEAR or MONTH, including an unset 0, prints as DAY.
      if (periodType == Calendar.YEAR) {
        pType = "YEAR";
      } else if (Calendar.MONTH == periodType) {
        pType = "MONTH";
      } else {
        pType = "DAY";
      }
      return "Recurrence{" +
             "type=" + type +
             ", periodType=" + pType +
             ", period=" + period +
             '}';
    }
    return "Recurrence{" +
           "type=" + type +
           ", day=" + day +
           ", month=" + (month + 1) +
           '}';
  }
}
