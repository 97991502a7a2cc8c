// Stand-in for the scan server: its general SOAP fault, carried as the ScanServerException
// fault element (canRetry, message) that the clients declare.
package standin.importserver;

import javax.xml.ws.WebFault;

@WebFault(name = "ScanServerException", targetNamespace = ImportServer.NAMESPACE)
public class ScanServerException extends Exception {

    public ScanServerException(String message) {
        super(message);
    }

    public boolean isCanRetry() {
        return false;
    }
}
