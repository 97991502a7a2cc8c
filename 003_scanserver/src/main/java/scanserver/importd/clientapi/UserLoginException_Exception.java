/*
 * Checked exception that JAX-WS raises for the UserLoginException web-service fault, pairing a
 * message and an optional cause with the fault's detail bean.
 */
package scanserver.importd.clientapi;

import javax.xml.ws.WebFault;

@WebFault(name = "UserLoginException", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class UserLoginException_Exception extends java.lang.Exception
{

    /**
     * Fault detail exactly as passed to the constructor; getFaultInfo returns this same reference,
     * so it is null if null was given.
     */
    private UserLoginException faultInfo;

    public UserLoginException_Exception(String message, UserLoginException faultInfo)
    {
        super(message);
        this.faultInfo = faultInfo;
    }

    public UserLoginException_Exception(String message, UserLoginException faultInfo, Throwable cause)
    {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public UserLoginException getFaultInfo()
    {
        return faultInfo;
    }

}
