/*
 * Stand-in for the commercial JIDE Grids class of this name: the TableSearchable of a GroupTable,
 * matching a group row by its text.
 */
package com.jidesoft.grid;

import javax.swing.JTable;

import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.swing.TableSearchable;

public class GroupTableSearchable extends TableSearchable {

    public GroupTableSearchable(JTable table) {
        super(table);
    }

    @Override
    protected String convertElementToString(Object element) {
        if (element instanceof DefaultGroupRow) {
            return ObjectConverterManager.toString(element, DefaultGroupRow.class);
        }
        return super.convertElementToString(element);
    }
}
