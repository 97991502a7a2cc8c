/*
 * Wraps a BatchLockException fault bean in a checked exception, so a service call can raise it as
 * a SOAP fault and callers can catch it; the message goes to Throwable and the bean is kept for
 * getFaultInfo.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.ws.WebFault;

@WebFault(name = "BatchLockException", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class BatchLockException_Exception
    extends java.lang.Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     *
     */
    private BatchLockException faultInfo;

    public BatchLockException_Exception(String message, BatchLockException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Use this form to keep the underlying cause chained.
     */
    public BatchLockException_Exception(String message, BatchLockException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     *
     * @return
     *     returns fault bean: com.miriria.scanserver.clientapi.BatchLockException
     */
    public BatchLockException getFaultInfo() {
        return faultInfo;
    }

}
