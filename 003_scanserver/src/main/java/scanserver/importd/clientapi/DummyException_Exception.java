/*
 * Checked exception wrapping a DummyException bean, which the constructors store unchanged and
 * getFaultInfo hands back; the @WebFault name ties it to the matching SOAP fault element.
 */
package scanserver.importd.clientapi;

import javax.xml.ws.WebFault;

@WebFault(name = "DummyException", targetNamespace = "http://scanvendor.example/scanserver/clientapi")
@SuppressWarnings("serial")
public class DummyException_Exception
    extends java.lang.Exception
{

    private DummyException faultInfo;

    /**
     * Both constructors keep the bean exactly as given, so getFaultInfo returns null if null was
     * passed.
     */
    public DummyException_Exception(String message, DummyException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public DummyException_Exception(String message, DummyException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: scanserver.importd.clientapi.DummyException
     */
    public DummyException getFaultInfo() {
        return faultInfo;
    }

}
