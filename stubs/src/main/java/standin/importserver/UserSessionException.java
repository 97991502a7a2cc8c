// Stand-in for the scan server: the SOAP fault for a call without a valid session, carried as
// the UserSessionException fault element (canRetry, message) that the clients declare.
package standin.importserver;

import javax.xml.ws.WebFault;

@WebFault(name = "UserSessionException", targetNamespace = ImportServer.NAMESPACE)
public class UserSessionException extends Exception {

    public UserSessionException(String message) {
        super(message);
    }

    public boolean isCanRetry() {
        return true;
    }
}
