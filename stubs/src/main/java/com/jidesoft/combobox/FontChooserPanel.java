/*
 * Stand-in for the commercial JIDE Combobox class of this name, written on plain Swing: chooses a
 * Font by name, size and style, with a preview; OK makes it the selected object.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class FontChooserPanel extends PopupPanel {

    protected JComboBox _fontNameComboBox;
    private final ComboBoxModel _fontNameComboBoxModel =
            new DefaultComboBoxModel(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    private final JSpinner _sizeSpinner = new JSpinner(new SpinnerNumberModel(12, 4, 200, 1));
    private final JCheckBox _bold = new JCheckBox();
    private final JCheckBox _italic = new JCheckBox();
    private final JLabel _preview = new JLabel("AaBbYyZz", JLabel.CENTER);

    public FontChooserPanel() {
        this(null, null);
    }

    public FontChooserPanel(Action okAction, Action cancelAction) {
        super(new BorderLayout(4, 4));
        setOkAction(okAction);
        setCancelAction(cancelAction);
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        _fontNameComboBox = new JComboBox(_fontNameComboBoxModel);
        _bold.setText(getText("FontChooserPanel.bold", "Bold"));
        _italic.setText(getText("FontChooserPanel.italic", "Italic"));
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEADING));
        top.add(_fontNameComboBox);
        top.add(_sizeSpinner);
        top.add(_bold);
        top.add(_italic);
        _preview.setBorder(BorderFactory.createEtchedBorder());
        _preview.setPreferredSize(new java.awt.Dimension(200, 48));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JButton ok = new JButton(getText("FontChooserPanel.ok", "OK"));
        ok.addActionListener(e -> {
            setSelectedObject(getChosenFont());
            if (getOkAction() != null) {
                getOkAction().actionPerformed(e);
            }
        });
        JButton cancel = new JButton(getText("FontChooserPanel.cancel", "Cancel"));
        cancel.addActionListener(e -> {
            if (getCancelAction() != null) {
                getCancelAction().actionPerformed(e);
            }
        });
        buttons.add(ok);
        buttons.add(cancel);
        add(top, BorderLayout.PAGE_START);
        add(_preview, BorderLayout.CENTER);
        add(buttons, BorderLayout.PAGE_END);
        installListeners();
    }

    private String getText(String key, String defaultText) {
        return Resource.text(getResourceString(key), defaultText);
    }

    protected String getResourceString(String key) {
        return null;
    }

    public ComboBoxModel getFontNameComboBoxModel() {
        return _fontNameComboBoxModel;
    }

    /** Keeps the preview in step with the choices (the name combo box may have been replaced). */
    protected void installListeners() {
        _fontNameComboBox.addActionListener(e -> updatePreview());
        _sizeSpinner.addChangeListener(e -> updatePreview());
        _bold.addActionListener(e -> updatePreview());
        _italic.addActionListener(e -> updatePreview());
    }

    private Font getChosenFont() {
        Object name = _fontNameComboBox.getSelectedItem();
        int style = (_bold.isSelected() ? Font.BOLD : 0) | (_italic.isSelected() ? Font.ITALIC : 0);
        return new Font(name == null ? Font.DIALOG : name.toString(), style, (Integer) _sizeSpinner.getValue());
    }

    private void updatePreview() {
        _preview.setFont(getChosenFont());
    }

    @Override
    public void initSelectedObject(Object selectedObject) {
        super.initSelectedObject(selectedObject);
        if (selectedObject instanceof Font) {
            Font font = (Font) selectedObject;
            _fontNameComboBox.setSelectedItem(font.getFamily());
            _sizeSpinner.setValue(font.getSize());
            _bold.setSelected(font.isBold());
            _italic.setSelected(font.isItalic());
            updatePreview();
        }
    }
}
