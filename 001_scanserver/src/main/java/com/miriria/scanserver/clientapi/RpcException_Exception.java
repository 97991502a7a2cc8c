/*
 * Checked exception carrying an RpcException bean as the fault detail named by its @WebFault.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.ws.WebFault;

@WebFault(name = "RpcException", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class RpcException_Exception
    extends java.lang.Exception
{

    private RpcException faultInfo;

    /**
     * The message given here is the exception's own; the bean keeps its message separately.
     */
    public RpcException_Exception(String message, RpcException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public RpcException_Exception(String message, RpcException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public RpcException getFaultInfo() {
        return faultInfo;
    }

}
