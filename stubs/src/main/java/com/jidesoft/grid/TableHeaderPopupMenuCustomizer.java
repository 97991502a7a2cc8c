/*
 * Stand-in for the commercial JIDE Grids interface of this name: adds its items to the menu that a
 * TableHeaderPopupMenuInstaller opens on a table header.
 */
package com.jidesoft.grid;

import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

public interface TableHeaderPopupMenuCustomizer {

    /** clickingColumn is the view column clicked, or -1 where the menu opens for no column. */
    void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn);
}
