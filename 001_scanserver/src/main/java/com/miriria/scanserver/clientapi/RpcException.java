/*
 * JAXB fault bean of a failed remote call, with only a message and no canRetry flag, bound by
 * field.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** The fault bean of {@link RpcException_Exception}. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RpcException", propOrder = { "message" })
public class RpcException {

    // Null when the fault carries none.
    protected String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }
}
