/*
 * Spinner model that keeps a nullable calendar date and steps it by whole days. Values enter
 * through the constructor or setValue and leave as Date objects from getValue, getDate and the
 * step methods. A null date means no value, and stepping then yields null. Listeners are notified
 * only when the stored time actually changes.
 */
package scanclient.gui.utils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import javax.swing.SpinnerDateModel;

class CustomSpinnerDateModel extends SpinnerDateModel implements Serializable {

	/**
	 * Null while no date is set; otherwise one calendar that later setValue calls keep reusing.
	 */
	private Calendar value;
	private final static String invalidValueMessage;

	static {
		// the message is stored XOR-encoded
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 101;
				break;
			case 1:
				mask = 252;
				break;
			case 2:
				mask = 147;
				break;
			case 3:
				mask = 126;
				break;
			case 4:
				mask = 221;
				break;
			case 5:
				mask = 138;
				break;
			default:
				mask = 9;
				break;
			}
			chars[i] = (char) (chars[i] ^ (190 ^ mask));
		}
		invalidValueMessage = new String(chars).intern();
	}

	public CustomSpinnerDateModel(Date date) {
		super();
		if (date != null) {
			value = Calendar.getInstance();
			value.setTime(date);
		}
	}

	public CustomSpinnerDateModel() {
		this(null);
	}

	@Override
	public Object getNextValue() {
		if (value == null)
			return null;
		// A fresh calendar keeps stepping from altering the stored value; the last day of a month
		// yields the first of the next, because add carries into the month field.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(value.getTime());
		calendar.add(Calendar.DATE, +1);
		return calendar.getTime();
	}

	@Override
	public Object getPreviousValue() {
		if (value == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(value.getTime());
		calendar.add(Calendar.DATE, -1);
		return calendar.getTime();
	}

	@Override
	public Date getDate() {
		return (value != null ? value.getTime() : null);
	}

	@Override
	public Object getValue() {
		return (value != null ? value.getTime() : null);
	}

	@Override
	public void setValue(Object aValue) {
		// Only a Date or null is accepted; any other type fails with the stored message.
		if (aValue != null && !(aValue instanceof Date)) {
			throw new IllegalArgumentException(invalidValueMessage);
		}
		if (aValue == null && value == null) {
			// nothing to do
		} else if (aValue == null) {
			value = null;
			fireStateChanged();
		} else {
			// The calendar is created the first time a non-null date arrives after none was set.
			if (value == null) {
				value = Calendar.getInstance();
			}
			// Setting an equal time raises no event, so setting the same date again does not
			// notify listeners.
			if (!aValue.equals(value.getTime())) {
				value.setTime((Date) aValue);
				fireStateChanged();
			}
		}
	}
}
