/*
 * Gives a named table with IField columns, string cells addressed by row and column index, and row
 * add, insert and delete.
 */
package com.miriria.tc.model.object;

import java.util.List;

public interface ITable {

    String getName();

    List<IField> getColumns();

    int getColumnCount();

    int getRowCount();

    String getValueAt(int rowIndex, int columnIndex);

    void setValueAt(int rowIndex, int columnIndex, String value);

    void addRow();

    void insertRow(int rowIndex);

    void deleteRow(int rowIndex);
}
