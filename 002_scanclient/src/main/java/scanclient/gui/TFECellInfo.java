package scanclient.gui;

/**
 * Stores last value and error state.
 */
public class TFECellInfo {
	public String value;
	public boolean valid;
}
