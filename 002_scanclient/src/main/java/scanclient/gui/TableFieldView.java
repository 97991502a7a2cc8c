package scanclient.gui;

import com.jidesoft.grid.JideTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import scanclient.model.index.Field;
import scanclient.model.index.TableField;

import daltetec.gui.utils.SwingUtils;

public class TableFieldView extends JPanel  {
    /** the table model used to store the data */
    private DefaultTableModel model;
    private JideTable table;    
    private TableField tf;
    
    public TableField getTable() {
	return tf;
    }
    
    public TableFieldView(TableField tf) {
	super(new BorderLayout());
	this.tf = tf;
	createUI();
    }
    
    public void updateColumnWidths() {
	double tableWidth = table.getWidth();
	double sumWeights = 0;
	for (Object column : tf.getColumns()) {
	    Field f = (Field) column;
	    sumWeights += f.getRelativeWidth();
	}
	for (int i=0; i < tf.getColumns().size(); i++) {
	    double adjustedWeight = tableWidth/sumWeights * tf.getColumns().get(i).getRelativeWidth();
	    TableColumn tc = table.getColumnModel().getColumn(i);
	    tc.setPreferredWidth((int) Math.round(adjustedWeight));
	}
    }

    /** Maps from a field to the column index in the table */
    private HashMap<Field, Integer> fieldIndex = new HashMap<Field, Integer>();

    private static final String PANE_CONSTRAINT;

    static {
        // decodes the packed string
        char[] mech = "".toCharArray();
        for (int pos = 0; pos < mech.length; pos++) {
            int mask;
            switch (pos % 7) {
                case 0: mask = 7; break;
                case 1: mask = 50; break;
                case 2: mask = 134; break;
                case 3: mask = 46; break;
                case 4: mask = 232; break;
                case 5: mask = 226; break;
                default: mask = 201; break;
            }
            mech[pos] = (char) (mech[pos] ^ (194 ^ mask));
        }
        PANE_CONSTRAINT = new String(mech).intern();
    }

    /**
     * Creates the read-only table with one column per field.
     */
    private void createUI() {

	this.setBackground(Color.YELLOW);
	this.setOpaque(true);

	model = new DefaultTableModel() {
	    @Override
	    public boolean isCellEditable(int i, int j) {
		return false;
	    }
	};
	int cols = tf.getColumns().size();
        model.setColumnCount(cols);

	String[] colNames = new String[cols];

	for (int i = 0; i < cols; i++) {
	    Field f = tf.getColumns().get(i);
	    colNames[i] = f.getName();
	    fieldIndex.put(f, i);
	}

        model.setColumnIdentifiers(colNames);

	JideTable t = new JideTable(model);

	JScrollPane jScrollPane1 = new JScrollPane(t);
	SwingUtils.prepareJTable(t);
	t.setShowHorizontalLines(true);

	this.table = t;

	// Set default cell renderer.
	DefaultFieldCellRenderer renderer = new DefaultFieldCellRenderer();
	for (int i = 0; i < t.getColumnCount(); i++) {
	    t.getColumnModel().getColumn(i).setCellRenderer(renderer);
	}
	
	t.setFillsViewportHeight(true);


	this.add(jScrollPane1, PANE_CONSTRAINT);
    }
    
    /**
     * Ensures that the table has at least the given number of rows.
     * Check the number of rows and adds if necessary
     * @param rowIndex
     */
    private void ensureNumberOfRows(int rowIndex) {
	int rowsCount = model.getRowCount();

	if (rowIndex > rowsCount) {
	    model.setRowCount(rowIndex);
	}
    }
    
    /**
     * Sets an specific amount of rows in this viewer.
     * 
     * @param rowCount amount of rows this viewer should display.
     */
    public void setRowCount(int rowCount) {
	model.setRowCount(rowCount);
    }

    /**
     * Adds an entry to the given cell.
     * This method does not check the type of the data and it's the duty of the caller to verify
     * that the data is of the right type.
     * @param field The field whose column receives the data
     * @param rowIndex Index of the row (record) to add to.
     * @param data string rep of data being entered in that table cell
     */
    public void displayValue(Field field, int rowIndex, String data) {
	ensureNumberOfRows(rowIndex + 1);
	int column = fieldIndex.get(field);
	TFECellInfo tfci = (TFECellInfo) model.getValueAt(rowIndex, column);
	if (null == tfci) {
	    tfci = new TFECellInfo();
	}
	tfci.value = data;
	model.setValueAt(tfci, rowIndex, column);
    }

    /**
     * Marks the given cell as valid/invalid.
     * 
     * @param field
     * @param rowIndex
     * @param valid flag indicating whether cell is valid or invalid.
     */
    public void setValid(Field field, int rowIndex, boolean valid) {
	ensureNumberOfRows(rowIndex + 1);
	int column = fieldIndex.get(field);
	TFECellInfo tfci = (TFECellInfo) model.getValueAt(rowIndex, column);
	if (null == tfci) {
	    tfci = new TFECellInfo();
	}
	tfci.valid = valid;
	model.setValueAt(tfci, rowIndex, column);
    }
    
    /**
     * returns the value currently displayed for the given field and record index.
     * 
     * @param field
     * @param rowIndex
     * @return
     */
    public String getText(Field field, int rowIndex) {
	TFECellInfo tfci = null;
	if (rowIndex < model.getRowCount()) {
	    int column = fieldIndex.get(field);
	    tfci = (TFECellInfo) model.getValueAt(rowIndex, column);    
	}
	return (null == tfci) ? null : ((tfci.value == null) ? null : tfci.value.toString());
    }
}
