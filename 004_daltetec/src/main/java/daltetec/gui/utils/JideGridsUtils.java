/*
 * Sets up JIDE grid defaults once and provides helpers for grouped, styled and wrapped tables. The
 * static initializer installs the library's default renderers, editors, groupers and converters.
 * It then adds a group-row converter, context-keyed Date converters, a Date grouper keyed by
 * GUtil.truncDate and an Integer converter without digit grouping; calling init() is enough to run
 * it. StyledGroupTableModel colors group rows and stripes the other rows, mapping indexes through
 * an optional outer model. The remaining static methods find the group model inside a wrapper
 * chain, flatten tree rows, refresh data while keeping the selection, and translate view
 * selections into actual model rows.
 */
package daltetec.gui.utils;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.IntegerConverter;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.DefaultGroupRow;
import com.jidesoft.grid.DefaultGroupTableModel;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.grid.TreeTableUtils;
import com.jidesoft.grouper.DefaultObjectGrouper;
import com.jidesoft.grouper.GrouperContext;
import com.jidesoft.grouper.ObjectGrouperManager;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import scanclient.util.ColorUtils;
import scanclient.util.GUtil;

import daltetec.gui.GuiConfig;

public class JideGridsUtils {


	/**
	 * Context that selects the non-grouping Integer converter registered below instead of the
	 * default Integer converter.
	 */
	public static final ConverterContext IDConvCtx = new ConverterContext("IDConvCtx");

	static {
		// The four init calls install the library defaults first, so the registrations after them
		// override or extend those defaults.
		CellRendererManager.initDefaultRenderer();
		CellEditorManager.initDefaultEditor();
		ObjectGrouperManager.initDefaultGrouper();
		ObjectConverterManager.initDefaultConverter();

		ObjectConverterManager.registerConverter(DefaultGroupRow.class,
				new GroupRowCountItemsConverter());

		// The default Date converter is fetched before the three context-keyed
		// TimeElapsedConverter registrations and registered again without a context afterwards, so
		// it stays the converter for plain Date lookups.
		ObjectConverter dateConverter = ObjectConverterManager.getConverter(Date.class);
		ObjectConverterManager.registerConverter(Date.class,
				new TimeElapsedConverter(), TimeElapsedConverter.TimeElapsed1FIELD_CONTEXT);
		ObjectConverterManager.registerConverter(Date.class,
				new TimeElapsedConverter(), TimeElapsedConverter.TimeElapsed2FIELDS_CONTEXT);
		ObjectConverterManager.registerConverter(Date.class,
				new TimeElapsedConverter(), TimeElapsedConverter.TimeElapsed3FIELDS_CONTEXT);
		ObjectConverterManager.registerConverter(Date.class, dateConverter);
		ObjectGrouperManager.registerGrouper(Date.class,
				new MyDateGrouper(), MyDateGrouper.CONTEXT);


		// With grouping off, 12345 is formatted as 12345 rather than with a locale thousands
		// separator.
		final NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		IntegerConverter ic = new IntegerConverter() {
			@Override
			protected NumberFormat getNumberFormat() {
				return nf;
			}
		};
		ObjectConverterManager.registerConverter(Integer.class, ic, IDConvCtx);
	}


	/**
	 * Calling any static method loads the class and runs the static initializer once, so callers
	 * invoke this before building tables.
	 */
	public static void init() {}


	/**
	 * Groups Date cells by the value GUtil.truncDate returns, so dates that truncate alike share
	 * one group; it applies to columns whose grouper context is CONTEXT.
	 */
	public static class MyDateGrouper extends DefaultObjectGrouper {

		public static final GrouperContext CONTEXT = new GrouperContext("MyDateGrouper");

		@Override
		public Class<?> getType() {
			return Date.class;
		}

		@Override
		public Object getValue(Object value) {
			if (value instanceof Date) {
				return GUtil.truncDate((Date) value);
			}
			// Non-Date values, including null, are grouped by themselves.
			return value;
		}
	}

	/**
	 * Group table model that also supplies cell styles: group rows get a bold, padded style tinted
	 * from the base color, and other rows alternate between a lighter tint and white.
	 */
	public static class StyledGroupTableModel extends DefaultGroupTableModel implements StyleModel {
		protected final Color BACKGROUND1 = new Color(245, 249, 252);
		protected final Color BACKGROUND1_GROUP = new Color(224, 237, 245);
		protected final Color BACKGROUND2 = new Color(255, 255, 255);

		/**
		 * Both styles are shared and mutated on every getCellStyleAt call, so a returned style
		 * holds its colors only until the next call.
		 */
		CellStyle style = new CellStyle();
		CellStyle styleGroup = new CellStyle();

		/**
		 * Optional model wrapping this one; when set, the stripes follow row positions in that
		 * model rather than in this one.
		 */
		private TableModel outerModel = null;

		public StyledGroupTableModel(TableModel tableModel) {
			super(tableModel);

			styleGroup.setBackground(BACKGROUND1_GROUP);
			styleGroup.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
			styleGroup.setFontStyle(Font.BOLD);
			style.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		}

		public void setOuterModel(TableModel outerModel) {
			this.outerModel = outerModel;
		}

		/**
		 * Example: with no group columns, view row 4 is even and gets the luma-235 tint, and row 5
		 * is white; with group columns, any DefaultGroupRow gets styleGroup at luma 220 and only
		 * the other rows are striped.
		 */
		@Override
		public CellStyle getCellStyleAt(int rowIndex, int columnIndex) {
			Color baseColor = GuiConfig.getBaseColor();

			CellStyle cs = style;
			if (hasGroupColumns()) {
				Row row = getRowAt(rowIndex);
				boolean topLevel = false;
				if (row instanceof DefaultGroupRow) {
					topLevel = true;
				}
				// The group background is recomputed on each call so it tracks the current base
				// color from GuiConfig.
				styleGroup.setBackground(ColorUtils.setLuma(baseColor, 220));
				cs = topLevel ? styleGroup : style;
			}
			if (cs == style) {
				if (outerModel != null) {
					// Maps the row to its index in the inner model and then to its position in the
					// outer model, so the parity test uses the row as the outer view shows it.
					rowIndex = TableModelWrapperUtils.getActualRowAt(this, rowIndex);
					rowIndex = TableModelWrapperUtils.getRowAt(outerModel, rowIndex);
				}
				cs.setBackground((rowIndex % 2 == 0) ? ColorUtils.setLuma(baseColor, 235) : Color.white);
			}
			return cs;
		}

		@Override
		public boolean isCellStyleOn() {
			return true;
		}
	}

	/**
	 * Walks the wrapper chain from the outermost model inward and returns the first
	 * DefaultGroupTableModel, or null when the chain ends without one.
	 */
	public static DefaultGroupTableModel getGroupTableModel(TableModel model) {
		while (model != null) {
			if (model instanceof DefaultGroupTableModel) {
				return (DefaultGroupTableModel) model;
			}
			TableModel nextModel = TableModelWrapperUtils.getNextInnerTableModel(model);
			// A model that reports itself as its own inner model marks the end of the chain;
			// stopping here prevents an endless loop.
			if (model == nextModel) {
				break;
			}
			model = nextModel;
		}
		return null;
	}

	/**
	 * Returns false both when the chain holds no group model and when the group model has no group
	 * columns.
	 */
	public static boolean hasGroupColumns(TableModel model) {
		DefaultGroupTableModel m = getGroupTableModel(model);
		if (m == null) {
			return false;
		}
		return m.hasGroupColumns();
	}


	// ------------------ UTILS ---------------------------
	private static void _getChildrenRecursively(
			TableModel model, Row parent, boolean leafOnly, List<Row> rv) {
		// Depth-first in display order: a group row is added (unless leafOnly) before the walk
		// descends into it, and non-group rows are added as they are met.
		List<Row> rows = TreeTableUtils.getChildren(model, parent);
		for (Row row : rows) {
			if (row instanceof DefaultGroupRow) {
				if (!leafOnly) {
					rv.add(row);
				}
				JideGridsUtils._getChildrenRecursively(model, row, leafOnly, rv);
			}
			else {
				rv.add(row);
			}
		}
	}

	/**
	 * Le righe di gruppo vengono aggiunte solo nel caso non sia solo fogliare: @param leafOnly=false
	 */
	public static List<Row> getChildrenRecursively(
			TableModel model, Row parent, boolean leafOnly) {
		// Example: a parent holding group G (with leaves a and b) and then leaf c yields [a, b, c]
		// with leafOnly true and [G, a, b, c] with leafOnly false.
		List<Row> rows = new ArrayList<Row>();
		_getChildrenRecursively(model, parent, leafOnly, rows);
		return rows;
	}


	/**
	 * Header popup installer that can build the popup for a given column on demand and mirrors the
	 * menu to the table's orientation.
	 */
	public static class TableHeaderPopupMenuInstallerEx extends TableHeaderPopupMenuInstaller {

		private final JTable table;

		public TableHeaderPopupMenuInstallerEx(final JTable table) {
			super(table);
			this.table = table;
		}

		/**
		 * Builds a fresh popup and lets customizeMenuItems fill it for clickingColumn, for callers
		 * that open the menu themselves without a mouse event.
		 */
		public JPopupMenu getPopupMenu(final int clickingColumn) {
			JPopupMenu popup = createPopupMenu();

			customizeMenuItems(this.table.getTableHeader(), popup, clickingColumn);

			return popup;
		}


		/**
		 * Called to add or remove menu items.
		 */
		@Override
		protected void customizeMenuItems(
				final JTableHeader header, JPopupMenu popup, final int clickingColumn) {

			super.customizeMenuItems(header, popup, clickingColumn);
			// Applied after the base items are added, so every item picks up the table's
			// left-to-right or right-to-left orientation.
			popup.applyComponentOrientation(this.table.getComponentOrientation());
		}
	}


	/**
	 * Refresh dei soli dati visualizzati lasciando inalterato il resto della configurazione.<br>
	 * Il TableModel deve esporre un metodo fireTableDataChanged.
	 */
	public static void refreshTable(SortableTable table) {
		// ############# modello non cambiato ############
		int[] row = TableUtils.saveSelection(table);
		// The method is looked up by reflection because TableModel declares no
		// fireTableDataChanged; a model without a public no-argument one throws here, the stack
		// trace is printed, and the selection is still restored below.
		try {
			Class c = table.getModel().getClass();
			Method m = c.getMethod("fireTableDataChanged");
			m.invoke(table.getModel());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Restores the selection saved before the data change, because a JTable clears its
		// selection when the data changes.
		TableUtils.loadSelection(table, row);
	}


	/**
	 * Translates the selected view row down to the row index in the innermost model, so sorting or
	 * grouping wrappers do not shift it.
	 */
	public static int getSelectedRow(JTable table) {
		int row = table.getSelectedRow();
		return TableModelWrapperUtils.getActualRowAt(table.getModel(), row);
	}


	/**
	 * Applies the same translation to every selected row.
	 */
	public static int[] getSelectedRows(JTable table) {
		return TableModelWrapperUtils.getActualRowsAt(
				table.getModel(), table.getSelectedRows(), true);
	}



}
