/*
 * Checked exception that a `ScanClientApi` call raises when the server returns a
 * `ScanServerException` fault; it carries the message, an optional cause and the fault bean.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.ws.WebFault;

@WebFault(name = "ScanServerException", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class ScanServerException_Exception
extends java.lang.Exception {
    /**
     * Fault detail bean unmarshalled from the SOAP fault; it may be null if the caller passed
     * null.
     */
    private ScanServerException faultInfo;

    public ScanServerException_Exception(String message, ScanServerException scanServerException) {
        super(message);
        this.faultInfo = scanServerException;
    }

    public ScanServerException_Exception(String message, ScanServerException scanServerException, Throwable throwable) {
        super(message, throwable);
        this.faultInfo = scanServerException;
    }

    public ScanServerException getFaultInfo() {
        return this.faultInfo;
    }
}
