package scanclient.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import scanclient.model.index.Field;
import scanclient.util.ColorUtils;

import daltetec.gui.GuiConfig;

/**
 *
 * Table cell renderer that changes foreground color for rows with invalid data and alternates background row
 * colors.
 *
 * @see TFECellInfo
 */
public class DefaultFieldCellRenderer implements TableCellRenderer
{

	private JLabel realRenderer;
	private Field field;

	public DefaultFieldCellRenderer()
	{
		createRenderer();
	}

	/**
	 * @param field Metadata for rendered field.
	 */
	public DefaultFieldCellRenderer(Field field)
	{
		this.field = field;
		createRenderer();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		   boolean hasFocus, int row, int column)
	{
		TFECellInfo cellInfo = (TFECellInfo) value;
		Color x = GuiConfig.getBaseColor();

		realRenderer.setText(cellInfo.value);
		realRenderer.setForeground(cellInfo.valid ? Color.BLACK : Color.RED);
		realRenderer.setBackground(row % 2 == 0 ? ColorUtils.setLuma(x, 235) : Color.white);		
		
		return realRenderer;
	}

	private void createRenderer()
	{
		realRenderer = new JLabel();
		realRenderer.setOpaque(true);
	}
}
