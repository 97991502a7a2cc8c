/*
 * Stand-in for the commercial JIDE Grids class of this name: helpers for row-tree table models.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

public class TreeTableUtils {

    /** The rows directly beneath a group row (none beneath a data row). */
    public static List<Row> getChildren(TableModel model, Row parent) {
        if (parent instanceof DefaultGroupRow) {
            return new ArrayList<>(((DefaultGroupRow) parent).getChildren());
        }
        return new ArrayList<>();
    }
}
