/*
 * Stand-in for the commercial JIDE Grids interface of this name: a table model that gives its cells
 * a CellStyle.
 */
package com.jidesoft.grid;

public interface StyleModel {

    CellStyle getCellStyleAt(int rowIndex, int columnIndex);

    boolean isCellStyleOn();
}
