/*
 * Checked exception mapped to the UserSessionException web-service fault; callers use getFaultInfo
 * to reach the detail bean, including its canRetry flag, beyond the plain message.
 */
package scanserver.importd.clientapi;

import javax.xml.ws.WebFault;

@WebFault(name = "UserSessionException", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class UserSessionException_Exception extends java.lang.Exception
{

    /**
     * Kept as given and may be null; the second constructor differs only by chaining the Throwable
     * as the cause.
     */
    private UserSessionException faultInfo;

    public UserSessionException_Exception(String message, UserSessionException faultInfo)
    {
        super(message);
        this.faultInfo = faultInfo;
    }

    public UserSessionException_Exception(String message, UserSessionException faultInfo, Throwable cause)
    {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public UserSessionException getFaultInfo()
    {
        return faultInfo;
    }

}
