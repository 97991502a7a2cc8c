/*
 * Stand-in for the commercial JIDE Grids class of this name: the cell editors JideTable uses for a
 * value class.
 */
package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableCellEditor;

public class CellEditorManager {

    private static final Map<Class<?>, TableCellEditor> EDITORS = new HashMap<>();

    public static synchronized void registerEditor(Class<?> clazz, TableCellEditor editor) {
        EDITORS.put(clazz, editor);
    }

    public static synchronized TableCellEditor getEditor(Class<?> clazz) {
        return EDITORS.get(clazz);
    }

    public static void initDefaultEditor() {
        registerEditor(Boolean.class, new BooleanCheckBoxCellEditor());
    }
}
