/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: maps row and
 * column indexes through a chain of wrapping models (DefaultTableModelWrapper) down to the
 * innermost model, and back.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

public class TableModelWrapperUtils {

    /** The innermost model's row for a row of the outer model, or -1 where it holds none. */
    public static int getActualRowAt(TableModel model, int row) {
        while (model instanceof DefaultTableModelWrapper && row >= 0) {
            DefaultTableModelWrapper w = (DefaultTableModelWrapper) model;
            row = w.getActualRowAt(row);
            model = w.getActualModel();
        }
        return row;
    }

    public static int[] getActualRowsAt(TableModel model, int[] rows, boolean ignoreNegative) {
        List<Integer> result = new ArrayList<>();
        for (int row : rows) {
            int actual = getActualRowAt(model, row);
            if (actual >= 0 || !ignoreNegative) {
                result.add(actual);
            }
        }
        return result.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The outer model's row for a row of the innermost model, or -1 where it shows none. */
    public static int getRowAt(TableModel model, int actualRow) {
        List<DefaultTableModelWrapper> chain = new ArrayList<>();
        while (model instanceof DefaultTableModelWrapper) {
            chain.add((DefaultTableModelWrapper) model);
            model = ((DefaultTableModelWrapper) model).getActualModel();
        }
        int row = actualRow;
        for (int i = chain.size() - 1; i >= 0 && row >= 0; i--) {
            row = chain.get(i).getVisualRowAt(row);
        }
        return row;
    }

    /** The wrappers keep the inner model's columns, so the index stays. */
    public static int getActualColumnAt(TableModel model, int column) {
        return column;
    }

    /** The model the given one wraps, or the model itself where it wraps none. */
    public static TableModel getNextInnerTableModel(TableModel model) {
        return model instanceof DefaultTableModelWrapper ? ((DefaultTableModelWrapper) model).getActualModel() : model;
    }

    public static TableModel getActualTableModel(TableModel model) {
        while (model instanceof DefaultTableModelWrapper) {
            model = ((DefaultTableModelWrapper) model).getActualModel();
        }
        return model;
    }

    /** The first model of the given class on the way in, or null. */
    public static TableModel getActualTableModel(TableModel model, Class<?> modelClass) {
        while (model != null) {
            if (modelClass.isInstance(model)) {
                return model;
            }
            TableModel inner = getNextInnerTableModel(model);
            model = inner == model ? null : inner;
        }
        return null;
    }
}
