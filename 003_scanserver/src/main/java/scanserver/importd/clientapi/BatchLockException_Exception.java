/*
 * Wraps a BatchLockException fault bean in a checked exception, so a service fault can be thrown
 * and caught in Java while the bean stays reachable through getFaultInfo.
 */
package scanserver.importd.clientapi;

import javax.xml.ws.WebFault;

/**
 * The fault BatchLockException of the ScanClientApi operations, carrying its fault bean.
 */
@WebFault(name = "BatchLockException", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class BatchLockException_Exception extends java.lang.Exception {

    private BatchLockException faultInfo;

    public BatchLockException_Exception(String message, BatchLockException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Also keeps the underlying cause for chaining, with the same fault bean.
     */
    public BatchLockException_Exception(String message, BatchLockException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public BatchLockException getFaultInfo() {
        return faultInfo;
    }

}
