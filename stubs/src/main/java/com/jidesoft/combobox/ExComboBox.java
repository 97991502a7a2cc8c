/*
 * Stand-in for the commercial JIDE Combobox class of this name, written on plain Swing: a JComboBox
 * that, where createPopupComponent gives a PopupPanel, drops down that panel instead of the list;
 * the object chosen in the panel becomes the selected item.
 */
package com.jidesoft.combobox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ExComboBox extends JComboBox implements PropertyChangeListener {

    private PopupPanel _popupPanel;
    private JPopupMenu _panelPopup;
    private boolean _keepPopupSize;
    private int _popupCancelBehavior;
    private int _focusLostBehavior;
    private final Action _dialogOKAction = new AbstractAction("OK") {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (_popupPanel != null) {
                setSelectedItem(_popupPanel.getSelectedObject());
            }
            hidePopup();
        }
    };
    private final Action _dialogCancelAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent e) {
            hidePopup();
        }
    };

    public ExComboBox() {
        super(new DefaultComboBoxModel());
    }

    public ExComboBox(Object[] items) {
        super(items);
    }

    public ExComboBox(Vector<?> items) {
        super(items);
    }

    public ExComboBox(ComboBoxModel model) {
        super(model);
    }

    /** The panel to drop down; null drops down the plain list. */
    public PopupPanel createPopupComponent() {
        return null;
    }

    public PopupPanel getPopupPanel() {
        return _popupPanel;
    }

    @Override
    public void firePopupMenuWillBecomeVisible() {
        super.firePopupMenuWillBecomeVisible();
        if (_panelPopup != null && _panelPopup.isVisible()) {
            return;
        }
        if (_popupPanel == null) {
            _popupPanel = createPopupComponent();
            if (_popupPanel != null) {
                _popupPanel.addPropertyChangeListener(PopupPanel.SELECTED_OBJECT_PROPERTY, this);
            }
        }
        if (_popupPanel != null) {
            // the look and feel's list opens now: it gives way to the panel
            SwingUtilities.invokeLater(() -> {
                getUI().setPopupVisible(this, false);
                showPanel();
            });
        }
    }

    private void showPanel() {
        _popupPanel.initSelectedObject(getSelectedItem());
        if (_panelPopup == null) {
            _panelPopup = new JPopupMenu();
            _panelPopup.add(_popupPanel);
        }
        if (!_keepPopupSize) {
            Dimension size = _popupPanel.getPreferredSize();
            _popupPanel.setPreferredSize(new Dimension(Math.max(size.width, getWidth()), size.height));
        }
        _panelPopup.applyComponentOrientation(getComponentOrientation());
        _panelPopup.show(this, 0, getHeight());
    }

    @Override
    public void hidePopup() {
        if (_panelPopup != null) {
            _panelPopup.setVisible(false);
        }
        super.hidePopup();
    }

    @Override
    public boolean isPopupVisible() {
        return (_panelPopup != null && _panelPopup.isVisible()) || super.isPopupVisible();
    }

    /** The panel chose an object. */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (PopupPanel.SELECTED_OBJECT_PROPERTY.equals(evt.getPropertyName())) {
            setSelectedItem(evt.getNewValue());
            hidePopup();
        }
    }

    /** Whether the combo box holds values its panel makes (a colour, a date …) rather than a list. */
    protected boolean isValueComboBox() {
        return false;
    }

    @Override
    public void setSelectedItem(Object item) {
        if (isValueComboBox() && getModel() instanceof DefaultComboBoxModel) {
            // the value becomes the model's one item
            DefaultComboBoxModel model = (DefaultComboBoxModel) getModel();
            if (item == null ? model.getSelectedItem() == null : item.equals(model.getSelectedItem())) {
                return;
            }
            // added and selected first, so the listeners hear of the new value alone
            if (item != null) {
                model.addElement(item);
            }
            model.setSelectedItem(item);
            while (model.getSize() > (item != null ? 1 : 0)) {
                model.removeElementAt(0);
            }
            return;
        }
        super.setSelectedItem(item);
    }

    @Override
    public void fireActionEvent() {
        super.fireActionEvent();
    }

    public Action getDialogOKAction() {
        return _dialogOKAction;
    }

    public Action getDialogCancelAction() {
        return _dialogCancelAction;
    }

    public void setKeepPopupSize(boolean keepPopupSize) {
        _keepPopupSize = keepPopupSize;
    }

    public void setPopupCancelBehavior(int popupCancelBehavior) {
        _popupCancelBehavior = popupCancelBehavior;
    }

    public void setFocusLostBehavior(int focusLostBehavior) {
        _focusLostBehavior = focusLostBehavior;
    }
}
