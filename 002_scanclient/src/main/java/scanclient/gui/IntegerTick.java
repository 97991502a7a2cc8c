package scanclient.gui;

public class IntegerTick extends Tick {
	public IntegerTick(float argFloat, float argFloat2) {
		super(argFloat, argFloat2);
	}

	public String getDisplayValue(float value) {
		int rounded = Math.round(value);
		return Integer.toString(rounded);
	}
}
