/*
 * Checked exception that @WebFault ties to the "Exception" fault of the client API namespace; each
 * instance keeps the fault-info object given at construction, which getFaultInfo returns
 * unchanged.
 */
package scanserver.importd.clientapi;

import javax.xml.ws.WebFault;

/**
 * The fault Exception of the ScanClientApi operations, carrying its fault bean.
 */
@WebFault(name = "Exception", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class Exception_Exception extends java.lang.Exception {

    private Exception faultInfo;

    public Exception_Exception(String message, Exception faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Also records the underlying cause, which getCause then returns.
     */
    public Exception_Exception(String message, Exception faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public Exception getFaultInfo() {
        return faultInfo;
    }

}
