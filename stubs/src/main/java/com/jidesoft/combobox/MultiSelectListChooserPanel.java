/*
 * Stand-in for the commercial JIDE Combobox class of this name, written on plain Swing: a list of a
 * combo box model's items of which several are chosen; OK makes the chosen items (an Object[]) the
 * selected object.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import com.jidesoft.converter.ConverterContext;

public class MultiSelectListChooserPanel extends PopupPanel {

    private final ComboBoxModel _model;
    private final Class<?> _elementType;
    private final ConverterContext _converterContext;
    private JList _list;
    private ListCellRenderer _renderer;

    public MultiSelectListChooserPanel(ComboBoxModel model, Class<?> elementType, ConverterContext context,
                                       Action okAction, Action cancelAction) {
        super(new BorderLayout());
        _model = model;
        _elementType = elementType;
        _converterContext = context;
        setOkAction(okAction);
        setCancelAction(cancelAction);
        _list = createList(model);
        setupList(_list);
        add(new JScrollPane(_list), BorderLayout.CENTER);
        Component buttons = createButtonPanel(SwingConstants.HORIZONTAL);
        if (buttons != null) {
            add(buttons, BorderLayout.PAGE_END);
        }
    }

    protected JList createList(ComboBoxModel model) {
        JList list = new JList(model);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        return list;
    }

    protected void setupList(JList list) {
        if (_renderer != null) {
            list.setCellRenderer(_renderer);
        }
    }

    public JList getList() {
        return _list;
    }

    public Class<?> getElementType() {
        return _elementType;
    }

    public ConverterContext getConverterContext() {
        return _converterContext;
    }

    public void setRenderer(ListCellRenderer renderer) {
        _renderer = renderer;
        if (_list != null) {
            _list.setCellRenderer(renderer);
        }
    }

    /** The chosen items, in list order. */
    public Object[] getChosenObjects() {
        return _list.getSelectedValuesList().toArray();
    }

    /** Marks the given items chosen. */
    public void setChosenObjects(Object[] objects) {
        _list.clearSelection();
        if (objects != null) {
            for (int i = 0; i < _model.getSize(); i++) {
                if (Arrays.asList(objects).contains(_model.getElementAt(i))) {
                    _list.addSelectionInterval(i, i);
                }
            }
        }
    }

    @Override
    public void initSelectedObject(Object selectedObject) {
        super.initSelectedObject(selectedObject);
        setChosenObjects(selectedObject instanceof Object[] ? (Object[]) selectedObject : null);
    }

    public Component createButtonPanel(int orientation) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            setSelectedObject(getChosenObjects());
            if (getOkAction() != null) {
                getOkAction().actionPerformed(e);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> {
            if (getCancelAction() != null) {
                getCancelAction().actionPerformed(e);
            }
        });
        panel.add(ok);
        panel.add(cancel);
        return panel;
    }
}
