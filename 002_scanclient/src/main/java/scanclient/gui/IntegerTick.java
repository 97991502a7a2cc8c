/*
 * Labels ticks with whole numbers by rounding each float value to the nearest integer.
 */
package scanclient.gui;

public class IntegerTick extends Tick {
	public IntegerTick(float spacing, float length) {
		super(spacing, length);
	}

	public String getDisplayValue(float value) {
		// Rounds half up, so 2.5 shows as 3 and -2.5 shows as -2.
		int rounded = Math.round(value);
		return Integer.toString(rounded);
	}
}
