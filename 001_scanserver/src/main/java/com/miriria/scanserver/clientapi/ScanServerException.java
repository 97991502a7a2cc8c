/*
 * JAXB fault bean of a general server failure, bound by field with canRetry before message; it
 * shares its simple name with scanserver.model.ScanServerException, so imports decide which one is
 * meant.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** The fault bean of {@link ScanServerException_Exception}. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScanServerException", propOrder = { "canRetry", "message" })
public class ScanServerException {

    // Absent, reads as false.
    protected boolean canRetry;
    protected String message;

    public boolean isCanRetry() {
        return canRetry;
    }

    public void setCanRetry(boolean value) {
        this.canRetry = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }
}
