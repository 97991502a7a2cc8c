/*
 * Checked exception carrying an EndUserMessageException bean, whose canRetry flag, message and
 * trMessages travel as the SOAP fault detail named in @WebFault; callers read them through
 * getFaultInfo.
 */
package scanserver.importd.clientapi;

import javax.xml.ws.WebFault;

@WebFault(name = "EndUserMessageException", targetNamespace = "http://scanvendor.example/scanserver/clientapi")
@SuppressWarnings("serial")
public class EndUserMessageException_Exception
    extends java.lang.Exception
{

    private EndUserMessageException faultInfo;

    public EndUserMessageException_Exception(String message, EndUserMessageException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * This variant also passes the underlying Throwable to the superclass as the cause, while
     * storing the same bean unchanged.
     */
    public EndUserMessageException_Exception(String message, EndUserMessageException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: scanserver.importd.clientapi.EndUserMessageException
     */
    public EndUserMessageException getFaultInfo() {
        return faultInfo;
    }

}
