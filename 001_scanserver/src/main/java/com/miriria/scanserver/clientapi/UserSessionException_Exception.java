/*
 * Checked exception that a `ScanClientApi` call raises when the server returns a
 * `UserSessionException` fault; it keeps the message, an optional cause and the fault bean.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.ws.WebFault;

@WebFault(name = "UserSessionException", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class UserSessionException_Exception
extends java.lang.Exception {
    /**
     * Fault detail bean unmarshalled from the SOAP fault and returned unchanged by `getFaultInfo`;
     * it may be null.
     */
    private UserSessionException faultInfo;

    public UserSessionException_Exception(String message, UserSessionException userSessionException) {
        super(message);
        this.faultInfo = userSessionException;
    }

    public UserSessionException_Exception(String message, UserSessionException userSessionException, Throwable throwable) {
        super(message, throwable);
        this.faultInfo = userSessionException;
    }

    public UserSessionException getFaultInfo() {
        return this.faultInfo;
    }
}
