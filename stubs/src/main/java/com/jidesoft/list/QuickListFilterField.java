/*
 * Stand-in for the commercial JIDE Grids (list) class of this name, written on plain Swing: a text
 * field that keeps, in its display model (a FilterableListModel over the model it is given), only
 * the items whose text contains the typed text.
 */
package com.jidesoft.list;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class QuickListFilterField extends JPanel {

    private final JTextField _textField = new JTextField(12);
    private FilterableListModel _displayListModel;

    public QuickListFilterField() {
        super(new BorderLayout());
        _textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                applyFilter();
            }
        });
        add(_textField, BorderLayout.CENTER);
    }

    public String getResourceString(String key) {
        return null;
    }

    private void applyFilter() {
        if (_displayListModel != null) {
            _displayListModel.setFilterText(_textField.getText());
        }
    }

    public void setListModel(ListModel listModel) {
        _displayListModel = new FilterableListModel(listModel);
        _displayListModel.setFilterText(_textField.getText());
    }

    /** The filtered model to show in the list; null until setListModel. */
    public ListModel getDisplayListModel() {
        return _displayListModel;
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        _textField.setToolTipText(text);
    }
}
