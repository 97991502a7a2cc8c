/*
 * Defines three fixed choices with no fields or behaviour: NONE, LEAD_INDEX, TRAILING_INDEX.
 */
package daltetec.gui;

public enum SelectionDisplayOption {
	NONE,
	LEAD_INDEX,
	TRAILING_INDEX;
}
