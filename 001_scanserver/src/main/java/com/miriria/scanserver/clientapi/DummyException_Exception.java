/*
 * Carries a DummyException fault bean in a checked exception; the WebFault name and namespace tie
 * it to the fault element of that name, and the bean travels as the fault detail.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.ws.WebFault;

@WebFault(name = "DummyException", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class DummyException_Exception
    extends java.lang.Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     *
     */
    private DummyException faultInfo;

    public DummyException_Exception(String message, DummyException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public DummyException_Exception(String message, DummyException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     *
     * @return
     *     returns fault bean: com.miriria.scanserver.clientapi.DummyException
     */
    public DummyException getFaultInfo() {
        // Returns whatever the constructor got, null included.
        return faultInfo;
    }

}
