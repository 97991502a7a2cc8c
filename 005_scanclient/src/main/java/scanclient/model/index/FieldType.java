package scanclient.model.index;

import java.sql.Types;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.IDeletable;
import scanclient.util.DataTypeUtil;
import scanclient.util.GUtil;

/**
 * The type of index fields: a data type with length and scale, the pattern dates are shown in,
 * the ranges a value must lie in and, for a list type, the allowed values (rows of columns).
 * Values are stored in the encoding of DataTypeUtil and shown in the pattern or the locale.
 */
public class FieldType extends AbstractUuidEntity implements IDeletable {

    public enum FieldDataType {
        CHAR, INTEGER, DOUBLE, DATE, TIME, DATETIME, TIMESTAMP;

        public boolean isDateTime() {
            return this == DATE || this == TIME || this == DATETIME || this == TIMESTAMP;
        }
    }

    /**
     * A row of a list type: one value per column.
     */
    public static class ListItem implements java.io.Serializable {
        private List<String> columns = new ArrayList<String>();

        public ListItem() {
        }

        public ListItem(List<String> columns) {
            this.columns = new ArrayList<String>(columns);
        }

        public ListItem(ListItem other) {
            this(other.columns);
        }

        /** The value of the column, "" past the last one. */
        public String getColumnValue(int col) {
            return col >= 0 && col < columns.size() && columns.get(col) != null ? columns.get(col) : "";
        }

        public List<String> getData() {
            return columns;
        }

        @Override
        public String toString() {
            return String.join(", ", columns);
        }
    }

    /** Between the ranges of the type. */
    public static final String RANGE_SEPARATOR = " ; ";
    /** Between the bounds of a range. */
    public static final String RANGE_BOUND_SEPARATOR = " - ";

    private String name;
    private String description;
    private FieldDataType dataType = FieldDataType.CHAR;
    private int length;
    private int scale;
    private String dateTimePattern;
    private boolean strict;
    private boolean caseSensitive;
    private String ranges;
    private List<String> listItemsColumnNames;
    private List<ListItem> values = new ArrayList<ListItem>();
    private boolean deleted;

    public FieldType() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public FieldDataType getDataType() { return dataType; }
    public void setDataType(FieldDataType dataType) { this.dataType = dataType; }

    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }

    public int getScale() { return scale; }
    public void setScale(int scale) { this.scale = scale; }

    public String getDateTimePattern() { return dateTimePattern; }
    public void setDateTimePattern(String dateTimePattern) { this.dateTimePattern = dateTimePattern; }

    public boolean isStrict() { return strict; }
    public void setStrict(boolean strict) { this.strict = strict; }

    public boolean isCaseSensitive() { return caseSensitive; }
    public void setCaseSensitive(boolean caseSensitive) { this.caseSensitive = caseSensitive; }

    public String getRanges() { return ranges; }
    public void setRanges(String ranges) { this.ranges = ranges; }

    @Override
    public boolean isDeleted() { return deleted; }
    @Override
    public void setDeleted(boolean deleted) { this.deleted = deleted; }

    // ------------------------------------------------------------------ list

    public boolean isList() {
        return listItemsColumnNames != null;
    }

    public void enableList(List<String> columnNames) {
        listItemsColumnNames = new ArrayList<String>(columnNames);
    }

    public void disableList() {
        listItemsColumnNames = null;
        values.clear();
    }

    public List<String> getListItemsColumnNames() {
        return listItemsColumnNames;
    }

    public List<ListItem> getValues() {
        return values;
    }

    public void addValue(List<String> columns) {
        values.add(new ListItem(columns));
    }

    /** Whether the other type has the same settings and list values as this one. */
    public boolean equalsWithFieldType(FieldType other) {
        if (other == null || values.size() != other.values.size())
            return false;
        for (int i = 0; i < values.size(); i++)
            if (!values.get(i).getData().equals(other.values.get(i).getData()))
                return false;
        return Objects.equals(name, other.name) && Objects.equals(description, other.description)
                && dataType == other.dataType && length == other.length && scale == other.scale
                && Objects.equals(dateTimePattern, other.dateTimePattern) && strict == other.strict
                && caseSensitive == other.caseSensitive && Objects.equals(ranges, other.ranges)
                && Objects.equals(listItemsColumnNames, other.listItemsColumnNames) && deleted == other.deleted;
    }

    // ------------------------------------------------------------------ type

    public int getSqlType() {
        switch (dataType) {
            case INTEGER: return Types.BIGINT;
            case DOUBLE: return Types.DOUBLE;
            case DATE: return Types.DATE;
            case TIME: return Types.TIME;
            case DATETIME:
            case TIMESTAMP: return Types.TIMESTAMP;
            default: return Types.VARCHAR;
        }
    }

    /** The type as in SQL: "CHAR(20)", "DOUBLE(10,2)", "DATE". */
    public String getTypeAsString() {
        switch (dataType) {
            case CHAR:
            case INTEGER: return length > 0 ? dataType + "(" + length + ")" : dataType.name();
            case DOUBLE: return length > 0 ? dataType + "(" + length + "," + scale + ")" : dataType.name();
            default: return dataType.name();
        }
    }

    /** True when the pattern (or the type) shows the time of day. */
    public boolean dateFormatIncludesTime() {
        if (dateTimePattern != null && !dateTimePattern.isEmpty()) {
            return dateTimePattern.matches(".*[HhKkmsSa].*");
        }
        return dataType == FieldDataType.TIME || dataType == FieldDataType.DATETIME || dataType == FieldDataType.TIMESTAMP;
    }

    // ------------------------------------------------------------------ conversion

    private DateFormat displayDateFormat(Locale loc, String pattern) {
        Locale l = loc != null ? loc : GUtil.getDefaultFormatLocale();
        if (pattern != null && !pattern.isEmpty()) {
            return new SimpleDateFormat(pattern, l);
        }
        switch (dataType) {
            case DATE: return DateFormat.getDateInstance(DateFormat.SHORT, l);
            case TIME: return DateFormat.getTimeInstance(DateFormat.MEDIUM, l);
            default: return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, l);
        }
    }

    /**
     * The value as an object (Long, Double, Date, String): from the stored encoding, else from the
     * display form in the locale and pattern; null for an empty value, or one that is neither.
     */
    private Object parse(String value, Locale loc, String pattern) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String v = value.trim();
        try {
            Object o = DataTypeUtil.decodeFieldDataType(v, dataType);
            if (o != null) {
                return o;
            }
        } catch (RuntimeException e) {
            // not the stored encoding: try the display form
        }
        Locale l = loc != null ? loc : GUtil.getDefaultFormatLocale();
        ParsePosition pos = new ParsePosition(0);
        Object o;
        if (dataType.isDateTime()) {
            DateFormat f = displayDateFormat(l, pattern);
            f.setLenient(false);
            o = f.parse(v, pos);
        } else if (dataType == FieldDataType.INTEGER) {
            NumberFormat f = NumberFormat.getIntegerInstance(l);
            f.setParseIntegerOnly(true);
            Number n = f.parse(v, pos);
            o = n == null ? null : n.longValue();
        } else if (dataType == FieldDataType.DOUBLE) {
            Number n = NumberFormat.getNumberInstance(l).parse(v, pos);
            o = n == null ? null : n.doubleValue();
        } else {
            return value;
        }
        return pos.getIndex() == v.length() ? o : null;
    }

    private String format(Object o, boolean display) {
        if (o == null) {
            return "";
        }
        if (!display) {
            return DataTypeUtil.encodeFieldDataType(o, dataType);
        }
        if (o instanceof Date) {
            return displayDateFormat(null, dateTimePattern).format((Date) o);
        }
        if (dataType == FieldDataType.DOUBLE) {
            NumberFormat f = NumberFormat.getNumberInstance(GUtil.getDefaultFormatLocale());
            f.setGroupingUsed(false);
            if (scale > 0) {
                f.setMinimumFractionDigits(scale);
                f.setMaximumFractionDigits(scale);
            }
            return f.format(o);
        }
        return o.toString();
    }

    /**
     * The value (stored or shown) in the display form (toDisplay) or in the stored encoding. A
     * value that can't be read is given back as it is, or with strict an
     * IllegalArgumentException.
     */
    public String convertStringValue(String value, boolean toDisplay, boolean strict) {
        if (value == null || value.isEmpty() || dataType == FieldDataType.CHAR) {
            return value;
        }
        Object o = parse(value, null, dateTimePattern);
        if (o == null) {
            if (strict) {
                throw new IllegalArgumentException("Not a valid " + dataType + " value: " + value);
            }
            return value;
        }
        return format(o, toDisplay);
    }

    /**
     * The value as an object for SQL: String, Long, Double, java.sql.Date, Time or Timestamp;
     * null when empty or unreadable.
     */
    public Object getParsedValueAsObject(String value, Locale loc) {
        Object o = parse(value, loc, dateTimePattern);
        if (o instanceof Date) {
            long t = ((Date) o).getTime();
            switch (dataType) {
                case DATE: return new java.sql.Date(t);
                case TIME: return new java.sql.Time(t);
                default: return new java.sql.Timestamp(t);
            }
        }
        return o;
    }

    /**
     * Whether the value fits the type: its length, its data type, the list (when strict) and the
     * ranges.
     */
    public boolean isValid(String value, Locale loc) {
        if (value == null || value.isEmpty()) {
            return true;
        }
        if (dataType == FieldDataType.CHAR && length > 0 && value.length() > length) {
            return false;
        }
        Object o = parse(value, loc, dateTimePattern);
        if (o == null) {
            return false;
        }
        if (isList() && strict && !isListValue(value)) {
            return false;
        }
        return isInRanges(o);
    }

    private boolean isListValue(String value) {
        for (ListItem item : values) {
            for (String c : item.getData()) {
                if (caseSensitive ? value.equals(c) : value.equalsIgnoreCase(c)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return caseSensitive ? a.toString().compareTo(b.toString()) : a.toString().compareToIgnoreCase(b.toString());
    }

    private boolean isInRanges(Object o) {
        if (ranges == null || ranges.trim().isEmpty()) {
            return true;
        }
        for (String range : ranges.split(RANGE_SEPARATOR)) {
            String[] bounds = range.split(RANGE_BOUND_SEPARATOR);
            Object low = DataTypeUtil.decodeFieldDataType(bounds[0].trim(), dataType);
            Object high = bounds.length > 1 ? DataTypeUtil.decodeFieldDataType(bounds[1].trim(), dataType) : low;
            if ((low == null || compare(o, low) >= 0) && (high == null || compare(o, high) <= 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ranges in the display form of the locale and pattern.
     */
    public String getRangesAsString(Locale loc, String pattern) {
        if (ranges == null || ranges.isEmpty()) {
            return "";
        }
        List<String> result = new ArrayList<String>();
        for (String range : ranges.split(RANGE_SEPARATOR)) {
            List<String> b = new ArrayList<String>();
            for (String bound : range.split(RANGE_BOUND_SEPARATOR)) {
                Object o = DataTypeUtil.decodeFieldDataType(bound.trim(), dataType);
                b.add(o instanceof Date ? displayDateFormat(loc, pattern).format((Date) o) : String.valueOf(o));
            }
            result.add(String.join(RANGE_BOUND_SEPARATOR, b));
        }
        return String.join(RANGE_SEPARATOR, result);
    }

    /**
     * Sets the ranges from their display form; throws IllegalArgumentException for a bound that
     * can't be read.
     */
    public void setRangesFromString(String text, Locale loc, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            ranges = null;
            return;
        }
        List<String> result = new ArrayList<String>();
        for (String range : text.split(RANGE_SEPARATOR.trim())) {
            List<String> b = new ArrayList<String>();
            for (String bound : Arrays.asList(range.split(RANGE_BOUND_SEPARATOR))) {
                Object o = parse(bound.trim(), loc, pattern);
                if (o == null) {
                    throw new IllegalArgumentException("Not a valid " + dataType + " value: " + bound);
                }
                b.add(DataTypeUtil.encodeFieldDataType(o, dataType));
            }
            result.add(String.join(RANGE_BOUND_SEPARATOR, b));
        }
        ranges = String.join(RANGE_SEPARATOR, result);
    }

    /**
     * A sample of the current time in the date/time pattern, or null when the pattern is empty or
     * not valid.
     */
    public static String isPatternValid(String pattern, FieldDataType type) {
        if (pattern == null || pattern.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).format(new Date());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A date whose year was typed with two digits (year below 100) moved into the century that puts
     * it at most 80 years before and 20 years after today; any other date as it is.
     */
    public static Date fix2DigitYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        if (year >= 100) {
            return date;
        }
        int now = Calendar.getInstance().get(Calendar.YEAR);
        int fixed = now / 100 * 100 + year;
        if (fixed > now + 20) {
            fixed -= 100;
        } else if (fixed <= now - 80) {
            fixed += 100;
        }
        c.set(Calendar.YEAR, fixed);
        return c.getTime();
    }

    @Override
    public String toString() {
        return name;
    }
}
