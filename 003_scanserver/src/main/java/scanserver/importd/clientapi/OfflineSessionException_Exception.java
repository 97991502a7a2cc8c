/*
 * Wraps an OfflineSessionException bean in a checked exception, so a caller catches the fault and
 * reads its details through getFaultInfo.
 */
package scanserver.importd.clientapi;

import javax.xml.ws.WebFault;

/**
 * The fault OfflineSessionException of the ScanClientApi operations, carrying its fault bean.
 */
@WebFault(name = "OfflineSessionException", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class OfflineSessionException_Exception extends java.lang.Exception {

    private OfflineSessionException faultInfo;

    /**
     * Keeps the reference to the bean as given; faultInfo is null if null is passed, so callers of
     * getFaultInfo must allow for that.
     */
    public OfflineSessionException_Exception(String message, OfflineSessionException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public OfflineSessionException_Exception(String message, OfflineSessionException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public OfflineSessionException getFaultInfo() {
        return faultInfo;
    }

}
