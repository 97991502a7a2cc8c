/*
 * Stand-in for the commercial JIDE Grids interface of this name: a table model whose columns carry
 * identifiers that stay the same whatever their (translated) names; JideTable gives them to its
 * columns.
 */
package com.jidesoft.grid;

public interface ColumnIdentifierTableModel {

    Object getColumnIdentifier(int columnIndex);
}
