package daltetec.gui.utils;

/**
 * Interface for a table model that can be used to provide _dynamic_ tooltip text (varies per cell) on its JTable view. 
 */
public interface TableModelTooltipTextGetter {
	/**
	 * Called per cell, so the text can differ for every row and column.
	 */
	public String getToolTipTextAt(int rowIndex, int columnIndex);
}
