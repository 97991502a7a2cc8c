/*
 * Checked exception holding an EndUserMessageException bean, whose retry flag, message and
 * translated messages go out as the SOAP fault detail.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.ws.WebFault;

@WebFault(name = "EndUserMessageException", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class EndUserMessageException_Exception extends java.lang.Exception {

    private EndUserMessageException faultInfo;

    public EndUserMessageException_Exception(String message, EndUserMessageException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public EndUserMessageException_Exception(String message, EndUserMessageException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * Callers read the retry flag and messages from this bean, not from getMessage.
     */
    public EndUserMessageException getFaultInfo() {
        return this.faultInfo;
    }
}
