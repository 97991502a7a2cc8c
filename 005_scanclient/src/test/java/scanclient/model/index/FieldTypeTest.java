/*
 * Covers how FieldType checks and converts index values. Values are validated against data type,
 * length, numeric ranges and pick lists. Dates convert between a display pattern and yyyy-MM-dd
 * storage, and two-digit years are corrected. Each test builds its types through the type helper,
 * which sets only the data type.
 */
package scanclient.model.index;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class FieldTypeTest {

    private static FieldType type(FieldType.FieldDataType t) {
        FieldType ft = new FieldType();
        ft.setDataType(t);
        return ft;
    }

    @Test
    void valuesAreCheckedAgainstTypeLengthRangesAndList() {
        FieldType chars = type(FieldType.FieldDataType.CHAR);
        chars.setLength(3);
        assertTrue(chars.isValid("abc", Locale.US));
        assertFalse(chars.isValid("abcd", Locale.US));

        FieldType ints = type(FieldType.FieldDataType.INTEGER);
        // The string gives two ranges, 1-10 and 20-30, separated by a semicolon. 5 and 25 fall
        // inside, 15 falls in the gap, "x" is not a number, and an empty value is accepted.
        ints.setRangesFromString("1 - 10 ; 20 - 30", Locale.US, null);
        assertTrue(ints.isValid("5", Locale.US));
        assertTrue(ints.isValid("25", Locale.US));
        assertFalse(ints.isValid("15", Locale.US));
        assertFalse(ints.isValid("x", Locale.US));
        assertTrue(ints.isValid("", Locale.US));

        FieldType list = type(FieldType.FieldDataType.CHAR);
        list.enableList(Arrays.asList("Value", "Description"));
        list.addValue(Arrays.asList("A", "Alpha"));
        list.setStrict(true);
        // In the strict list, "a" matches the entry "A" regardless of case, while "B" is not in
        // the list.
        assertTrue(list.isValid("a", Locale.US));
        assertFalse(list.isValid("B", Locale.US));
        assertEquals("Alpha", list.getValues().get(0).getColumnValue(1));
        // Asking for column 5 when only two columns are defined gives an empty string instead of
        // failing.
        assertEquals("", list.getValues().get(0).getColumnValue(5));
    }

    @Test
    void datesConvertBetweenDisplayAndStorage() {
        FieldType date = type(FieldType.FieldDataType.DATE);
        date.setDateTimePattern("dd.MM.yyyy");
        // With the second argument false, dd.MM.yyyy input becomes yyyy-MM-dd, and with it true
        // the conversion runs the other way. An unparsable value comes back unchanged unless the
        // third argument is true, in which case an IllegalArgumentException is thrown.
        assertEquals("2024-03-05", date.convertStringValue("05.03.2024", false, false));
        assertEquals("05.03.2024", date.convertStringValue("2024-03-05", true, false));
        assertEquals("31.02.x", date.convertStringValue("31.02.x", false, false));
        assertThrows(IllegalArgumentException.class, () -> date.convertStringValue("31.02.x", false, true));
        assertEquals(java.sql.Date.valueOf("2024-03-05"), date.getParsedValueAsObject("2024-03-05", null));
        assertFalse(date.dateFormatIncludesTime());
    }

    @Test
    void twoDigitYearsMoveIntoTheNearCentury() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        int now = c.get(java.util.Calendar.YEAR);
        // The year is set to the current year mod 100, and fix2DigitYear must bring back the
        // current year. (now + 30) mod 100 must instead land one century earlier, at now + 30 -
        // 100.
        c.set(java.util.Calendar.YEAR, now % 100);
        c.setTime(FieldType.fix2DigitYear(c.getTime()));
        assertEquals(now, c.get(java.util.Calendar.YEAR));
        c.set(java.util.Calendar.YEAR, (now + 30) % 100);
        c.setTime(FieldType.fix2DigitYear(c.getTime()));
        assertEquals(now + 30 - 100, c.get(java.util.Calendar.YEAR));
        c.set(java.util.Calendar.YEAR, 1999);
        // getYear counts years from 1900, so 1900 is added back; a four-digit 1999 is left as it
        // is.
        assertEquals(1999, FieldType.fix2DigitYear(c.getTime()).getYear() + 1900);
        assertNull(FieldType.isPatternValid("yyyy-qq", FieldType.FieldDataType.DATE));
    }
}
