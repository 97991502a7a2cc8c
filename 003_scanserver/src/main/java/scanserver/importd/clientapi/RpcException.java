package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RpcException complex type: the fault bean of the server's RpcException.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RpcException", propOrder = {
    "message"
})
public class RpcException {

    protected String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

}
