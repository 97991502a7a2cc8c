/*
 * Chooses which Recurrence fields apply: none, a calendar day, or every X periods.
 */
package daltetec.licensing.volumelic;

public enum RecurrenceType {
  NONE,
  CALENDAR_DAY,
  EVERY_X;
}
