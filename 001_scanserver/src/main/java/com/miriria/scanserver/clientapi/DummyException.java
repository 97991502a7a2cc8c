/*
 * JAXB fault bean that carries only a message, bound by field and read back through its getter and
 * setter.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** The fault bean of {@link DummyException_Exception}. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DummyException", propOrder = { "message" })
public class DummyException {

    // Null when the fault names no message.
    protected String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }
}
