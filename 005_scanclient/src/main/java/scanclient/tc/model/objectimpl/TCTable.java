/*
 * Presents a table field as rows and columns, where each column is a TCField and a row index
 * selects the value at that position in every column. The column wrappers are built once and
 * reused. When a node is present, they come from that node through the context, so edits land in
 * the node. Row inserts and deletes are applied to every column in turn and then reported to an
 * optional delegate. All mutating calls require a node, and all row changes except setValueAt also
 * pass the context's read-only check.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.ITable;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.WNode;
import scanclient.model.index.Field;
import scanclient.model.index.TableField;

public class TCTable extends TCObject<TableField> implements ITable {
	/**
	 * A null node means the table is detached. Reads still work, but every mutating method throws.
	 */
	private WNode wnode;
	private TableField pTable;
	private ArrayList<IField> fields;
	/**
	 * Optional listener, told about row inserts and deletes after all columns have been changed.
	 */
	public TCTableRuntimeDelegate delegate;

	public TCTable(WNode wnode, TableField pTable, TCContext pCtx) {
		super(pCtx);
		this.wnode = wnode;
		this.pTable = pTable;
	}

	public TableField getWrappedObject() {
		return this.pTable;
	}

	public String getName() {
		return this.pTable.getName();
	}

	public int getColumnCount() {
		return this.pTable.getColumns().size();
	}

	public List<IField> getColumns() {
		// Built on first use and then returned as the same list. Columns later added to the table
		// field are not picked up.
		if (this.fields == null) {
			this.fields = new ArrayList<IField>();
			for (Field f : this.pTable.getColumns()) {
				TCField field = null;
				// In node context, each column is looked up by name on the node's wrapper, so
				// values are shared with that node. Without a node, a standalone field wrapper is
				// created.
				if (this.wnode != null)
					field = (TCField) this.ctx.getTCNode(this.wnode).getField(
							f.getName());
				else
					field = (TCField) this.ctx.newTCField((WNode) null, f);
				this.fields.add(field);
			}
		}
		return this.fields;
	}

	public int getRowCount() {
		// The row count is the longest column's value count. For example, columns holding 3 and 5
		// values give 5. A table with no columns yields -1.
		int count = -1;
		for (IField f : getColumns()) {
			int c = f.getValueCount();
			if (c > count) {
				count = c;
			}
		}
		return count;
	}

	public String getValueAt(int pRow, int pColumn) {
		// The column is validated before the row, so an invalid column is reported even if the row
		// is also out of range.
		if ((pColumn < 0) || (pColumn >= getColumnCount())) {
			throw new IllegalArgumentException(String.format(
					"Invalid column %d. Table %s has %d columns",
					new Object[] { Integer.valueOf(pColumn), getName(),
							Integer.valueOf(getColumnCount()) }));
		}
		if ((pRow < 0) || (pRow >= getRowCount())) {
			throw new IllegalArgumentException(String.format(
					"Invalid row %d. Table %s has %d rows", new Object[] {
							Integer.valueOf(pRow), getName(),
							Integer.valueOf(getRowCount()) }));
		}
		IField field = getColumns().get(pColumn);
		return field.getValueAt(pRow);
	}

	public void setValueAt(int pRow, int pColumn, String pValue) {
		// The node check runs first, so a detached table throws before the bounds are checked.
		checkInWNodeContext();
		if ((pColumn < 0) || (pColumn >= getColumnCount())) {
			throw new IllegalArgumentException(String.format(
					"Invalid column %d. Table %s has %d columns",
					new Object[] { Integer.valueOf(pColumn), getName(),
							Integer.valueOf(getColumnCount()) }));
		}
		if ((pRow < 0) || (pRow >= getRowCount())) {
			throw new IllegalArgumentException(String.format(
					"Invalid row %d. Table %s has %d rows", new Object[] {
							Integer.valueOf(pRow), getName(),
							Integer.valueOf(getRowCount()) }));
		}
		IField field = getColumns().get(pColumn);
		field.setValueAt(pRow, pValue);
	}

	public void addRow() {
		checkInWNodeContext();
		this.ctx.modifyCheck(this.wnode,
				"Cannot add row to table, object is read-only");

		// Appending uses the current row count as the insert index, so each column grows at its
		// end.
		int row = getRowCount();

		for (IField f : getColumns()) {
			TCField field = (TCField) f;

			field.insertAt(row);
		}
		if (this.delegate != null)
			this.delegate.rowAdded(this, row);
	}

	public void insertRow(int pRow) {
		checkInWNodeContext();
		// The node check must come first because modifyCheck is given the node.
		this.ctx.modifyCheck(this.wnode,
				"Cannot insert row to table, object is read-only");
		// The upper bound is inclusive here, so pRow equal to the row count appends a row, just as
		// addRow does.
		if ((pRow < 0) || (pRow > getRowCount())) {
			throw new IllegalArgumentException(String.format(
					"Invalid row %d. Table %s has %d rows", new Object[] {
							Integer.valueOf(pRow), getName(),
							Integer.valueOf(getRowCount()) }));
		}

		for (IField f : getColumns()) {
			TCField field = (TCField) f;

			field.insertAt(pRow);
		}
		if (this.delegate != null)
			this.delegate.rowAdded(this, pRow);
	}

	public void deleteRow(int pRow) {
		checkInWNodeContext();
		this.ctx.modifyCheck(this.wnode,
				"Cannot remove row from table, object is read-only");

		for (IField f : getColumns()) {
			TCField field = (TCField) f;

			field.deleteAt(pRow);
		}
		// The delegate hears about the change only after every column has dropped the row.
		if (this.delegate != null)
			this.delegate.rowDeleted(this, pRow);
	}

	private void checkInWNodeContext() {
		if (this.wnode == null)
			throw new RuntimeException("field not in node context");
	}
}
