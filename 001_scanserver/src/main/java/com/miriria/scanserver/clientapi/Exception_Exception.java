/*
 * Wraps a fault bean in a checked exception that JAX-WS maps to the fault named Exception in the
 * service namespace.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.ws.WebFault;

@WebFault(name = "Exception", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class Exception_Exception
    extends java.lang.Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     *
     */
    private Exception faultInfo;

    public Exception_Exception(String message, Exception faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public Exception_Exception(String message, Exception faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     *
     * @return
     *     returns fault bean: com.miriria.scanserver.clientapi.Exception
     */
    public Exception getFaultInfo() {
        return faultInfo;
    }

}
