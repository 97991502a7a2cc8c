/*
 * Checked exception that a `ScanClientApi` call raises when the server returns a
 * `UserLoginException` fault; it keeps the message, an optional cause and the fault bean.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.ws.WebFault;

@WebFault(name = "UserLoginException", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class UserLoginException_Exception
extends java.lang.Exception {
    /**
     * Fault detail bean taken from the SOAP fault; it is set only by the constructors and may be
     * null.
     */
    private UserLoginException faultInfo;

    public UserLoginException_Exception(String message, UserLoginException userLoginException) {
        super(message);
        this.faultInfo = userLoginException;
    }

    public UserLoginException_Exception(String message, UserLoginException userLoginException, Throwable throwable) {
        super(message, throwable);
        this.faultInfo = userLoginException;
    }

    public UserLoginException getFaultInfo() {
        return this.faultInfo;
    }
}
