/*
 * Stand-in for the commercial JIDE Combobox class of this name, written on plain Swing: the panel an
 * ExComboBox drops down. It holds the chosen object and tells it as the bound property
 * "selectedObject".
 */
package com.jidesoft.combobox;

import java.awt.LayoutManager;

import javax.swing.Action;
import javax.swing.JPanel;

public class PopupPanel extends JPanel {

    public static final String SELECTED_OBJECT_PROPERTY = "selectedObject";

    private Object _selectedObject;
    private boolean _resizable;
    private Action _okAction;
    private Action _cancelAction;

    public PopupPanel() {
    }

    public PopupPanel(LayoutManager layout) {
        super(layout);
    }

    public Object getSelectedObject() {
        return _selectedObject;
    }

    /** Sets the chosen object without telling the listeners (as the combo box opens). */
    public void initSelectedObject(Object selectedObject) {
        _selectedObject = selectedObject;
    }

    public void setSelectedObject(Object selectedObject) {
        Object old = _selectedObject;
        _selectedObject = selectedObject;
        firePropertyChange(SELECTED_OBJECT_PROPERTY, old, selectedObject);
    }

    public boolean isResizable() {
        return _resizable;
    }

    public void setResizable(boolean resizable) {
        _resizable = resizable;
    }

    public Action getOkAction() {
        return _okAction;
    }

    public void setOkAction(Action okAction) {
        _okAction = okAction;
    }

    public Action getCancelAction() {
        return _cancelAction;
    }

    public void setCancelAction(Action cancelAction) {
        _cancelAction = cancelAction;
    }
}
