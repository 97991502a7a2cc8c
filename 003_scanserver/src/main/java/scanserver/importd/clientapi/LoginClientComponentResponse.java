package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for loginClientComponentResponse complex type: the response element of the loginClientComponent operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginClientComponentResponse", propOrder = {
    "_return"
})
public class LoginClientComponentResponse {

    @XmlElement(name = "return")
    protected String _return;

    /**
     * Gets the value of the return property.
     */
    public String getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     */
    public void setReturn(String value) {
        this._return = value;
    }

}
