/*
 * Stand-in for the commercial JIDE Combobox class of this name, written on plain Swing: a combo box
 * that chooses a Date (with its time, where shown) in a spinner panel and shows it in its format.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class DateExComboBox extends ExComboBox {

    private DefaultDateModel _dateModel = new DefaultDateModel();
    private DateFormat _format;
    private String _timeFormat;
    private boolean _timeDisplayed;
    private boolean _showNoneButton = true;

    public DateExComboBox() {
        super();
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Object text = value instanceof Date ? getFormat().format((Date) value) : (value == null ? " " : value);
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
    }

    @Override
    protected boolean isValueComboBox() {
        return true;
    }

    /**
     * The popup here is a date-and-time spinner with an OK button and an optional None button,
     * unlike JIDE's DateExComboBox, which drops down a calendar in a DateChooserPanel.
     */
    @Override
    public PopupPanel createPopupComponent() {
        final PopupPanel panel = new PopupPanel(new BorderLayout());
        Date now = getDate() != null ? getDate() : new Date();
        final JSpinner spinner = new JSpinner(new SpinnerDateModel(now, _dateModel.getMinDate(), _dateModel.getMaxDate(), java.util.Calendar.MINUTE));
        String pattern = getFormat() instanceof SimpleDateFormat ? ((SimpleDateFormat) getFormat()).toPattern() : "yyyy-MM-dd";
        spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
        panel.add(spinner, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JButton ok = new JButton(Resource.getString("com.jidesoft.combobox.date", "Date.ok", "OK"));
        ok.addActionListener(e -> panel.setSelectedObject(spinner.getValue()));
        buttons.add(ok);
        if (_showNoneButton) {
            JButton none = new JButton(Resource.getString("com.jidesoft.combobox.date", "Date.none", "None"));
            none.addActionListener(e -> panel.setSelectedObject(null));
            buttons.add(none);
        }
        panel.add(buttons, BorderLayout.PAGE_END);
        return panel;
    }

    public Date getDate() {
        Object item = getSelectedItem();
        return item instanceof Date ? (Date) item : null;
    }

    public void setDate(Date date) {
        setSelectedItem(date == null || _dateModel.isValidDate(date) ? date : null);
    }

    public DefaultDateModel getDateModel() {
        return _dateModel;
    }

    public void setDateModel(DefaultDateModel dateModel) {
        _dateModel = dateModel;
    }

    /** The format the date shows in: the one set, else the locale's (with the time where shown). */
    public DateFormat getFormat() {
        if (_format != null) {
            return _format;
        }
        if (_timeDisplayed && _timeFormat != null) {
            DateFormat d = DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
            if (d instanceof SimpleDateFormat) {
                return new SimpleDateFormat(((SimpleDateFormat) d).toPattern() + " " + _timeFormat, getLocale());
            }
        }
        return _timeDisplayed ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getLocale())
                : DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
    }

    public void setFormat(DateFormat format) {
        _format = format;
        repaint();
    }

    public String getTimeFormat() {
        return _timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        _timeFormat = timeFormat;
    }

    public boolean isTimeDisplayed() {
        return _timeDisplayed;
    }

    public void setTimeDisplayed(boolean timeDisplayed) {
        _timeDisplayed = timeDisplayed;
    }

    public boolean isShowNoneButton() {
        return _showNoneButton;
    }

    public void setShowNoneButton(boolean showNoneButton) {
        _showNoneButton = showNoneButton;
    }
}
