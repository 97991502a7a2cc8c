package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for loginWithSubjectResponse complex type: the response element of the loginWithSubject operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginWithSubjectResponse", propOrder = {
    "_return"
})
public class LoginWithSubjectResponse {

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
