/*
 * Stand-in for the commercial JIDE Grids interface of this name: told before and after a
 * SortableTableModel changes its sort order.
 */
package com.jidesoft.grid;

import java.util.EventListener;

public interface SortListener extends EventListener {

    void sortChanging(SortEvent event);

    void sortChanged(SortEvent event);
}
