/*
 * Stand-in for the commercial JIDE Grids class of this name: the cell renderers JideTable uses for
 * a value class.
 */
package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

public class CellRendererManager {

    private static final Map<Class<?>, TableCellRenderer> RENDERERS = new HashMap<>();

    public static synchronized void registerRenderer(Class<?> clazz, TableCellRenderer renderer) {
        RENDERERS.put(clazz, renderer);
    }

    public static synchronized TableCellRenderer getRenderer(Class<?> clazz) {
        return RENDERERS.get(clazz);
    }

    public static void initDefaultRenderer() {
        registerRenderer(Boolean.class, new BooleanCheckBoxCellRenderer());
    }
}
