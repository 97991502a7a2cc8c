/*
 * Stand-in for the commercial JIDE Combobox class of this name: the range of dates a DateExComboBox
 * accepts (any, unless a bound is set).
 */
package com.jidesoft.combobox;

import java.util.Date;

public class DefaultDateModel {

    private Date _minDate;
    private Date _maxDate;

    public Date getMinDate() {
        return _minDate;
    }

    public void setMinDate(Date minDate) {
        _minDate = minDate;
    }

    public Date getMaxDate() {
        return _maxDate;
    }

    public void setMaxDate(Date maxDate) {
        _maxDate = maxDate;
    }

    public boolean isValidDate(Date date) {
        return date != null && (_minDate == null || !date.before(_minDate)) && (_maxDate == null || !date.after(_maxDate));
    }
}
