/*
 * Stand-in for the commercial JIDE Combobox class of this name, written on plain Swing: a
 * MultiSelectListChooserPanel whose items are chosen with check boxes (the CheckBoxList of the
 * open-source JIDE layer); each check makes the checked items the selected object.
 */
package com.jidesoft.combobox;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JList;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.CheckBoxList;

public class CheckBoxListChooserPanel extends MultiSelectListChooserPanel {

    public CheckBoxListChooserPanel(ComboBoxModel model, Class<?> elementType, ConverterContext context,
                                    Action okAction, Action cancelAction) {
        super(model, elementType, context, okAction, cancelAction);
        ((CheckBoxList) getList()).getCheckBoxListSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                setSelectedObject(getChosenObjects());
            }
        });
    }

    @Override
    protected JList createList(ComboBoxModel model) {
        return new CheckBoxList(model);
    }

    @Override
    public Object[] getChosenObjects() {
        return ((CheckBoxList) getList()).getCheckBoxListSelectedValues();
    }

    @Override
    public void setChosenObjects(Object[] objects) {
        java.util.List<Object> chosen = objects == null ? java.util.Collections.emptyList() : java.util.Arrays.asList(objects);
        javax.swing.ListModel model = getList().getModel();
        ((CheckBoxList) getList()).setCheckBoxListSelectedIndices(java.util.stream.IntStream.range(0, model.getSize())
                .filter(i -> chosen.contains(model.getElementAt(i))).toArray());
    }
}
