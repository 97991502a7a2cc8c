/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: a text field
 * that keeps, in its display model (a FilterableTableModel over the model it is given), only the
 * rows some cell of which contains the typed text.
 */
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

import com.jidesoft.swing.JidePopupMenu;

public class QuickTableFilterField extends JPanel {

    private static final Color MISMATCH_COLOR = new Color(255, 200, 200);

    private final JTextField _textField;
    private String _hintText;
    private FilterableTableModel _displayTableModel;
    private boolean _showMismatchColor;
    private boolean _wildcardEnabled;
    private Color _normalBackground;

    public QuickTableFilterField() {
        super(new BorderLayout());
        _textField = new JTextField(12) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (getText().isEmpty() && _hintText != null && !isFocusOwner()) {
                    g.setColor(getDisabledTextColor());
                    g.drawString(_hintText, getInsets().left + 2, getBaseline(getWidth(), getHeight()));
                }
            }
        };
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
        _textField.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showMenu(e);
            }
        });
        add(_textField, BorderLayout.CENTER);
    }

    private void showMenu(MouseEvent e) {
        if (e.isPopupTrigger()) {
            createContextMenu().show(_textField, e.getX(), e.getY());
        }
    }

    public String getResourceString(String key) {
        return Resource.getString("com.jidesoft.grid.grid", key, null);
    }

    protected JidePopupMenu createContextMenu() {
        JidePopupMenu menu = new JidePopupMenu();
        JMenuItem clear = new JMenuItem(Resource.text(getResourceString("QuickFilterField.clear"), "Clear"));
        clear.addActionListener(e -> _textField.setText(""));
        menu.add(clear);
        return menu;
    }

    private void applyFilter() {
        if (_displayTableModel != null) {
            _displayTableModel.setFilterText(_textField.getText());
        }
        // a text that keeps no row shows in the mismatch colour
        if (_normalBackground == null) {
            _normalBackground = _textField.getBackground();
        }
        boolean mismatch = _showMismatchColor && _displayTableModel != null && !_textField.getText().isEmpty()
                && _displayTableModel.getRowCount() == 0;
        _textField.setBackground(mismatch ? MISMATCH_COLOR : _normalBackground);
        _textField.repaint();
    }

    /** Whether * and ? in the typed text stand for any characters and any one character. */
    public void setWildcardEnabled(boolean wildcardEnabled) {
        _wildcardEnabled = wildcardEnabled;
        if (_displayTableModel != null) {
            _displayTableModel.setWildcardEnabled(wildcardEnabled);
        }
    }

    public void setShowMismatchColor(boolean showMismatchColor) {
        _showMismatchColor = showMismatchColor;
        applyFilter();
    }

    public void setTableModel(TableModel tableModel) {
        _displayTableModel = new FilterableTableModel(tableModel);
        _displayTableModel.setWildcardEnabled(_wildcardEnabled);
        _displayTableModel.setFilterText(_textField.getText());
    }

    /** The filtered model to show in the table; null until setTableModel. */
    public TableModel getDisplayTableModel() {
        return _displayTableModel;
    }

    public void setHintText(String hintText) {
        _hintText = hintText;
        _textField.repaint();
    }

    public String getSearchingText() {
        return _textField.getText();
    }

    public void setSearchingText(String text) {
        _textField.setText(text);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        if (_textField != null) {
            _textField.setToolTipText(text);
        }
    }
}
