package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for generateDbIdResponse complex type: the response element of the generateDbId operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "generateDbIdResponse", propOrder = {
    "_return"
})
public class GenerateDbIdResponse {

    @XmlElement(name = "return")
    protected long _return;

    /**
     * Gets the value of the return property.
     */
    public long getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     */
    public void setReturn(long value) {
        this._return = value;
    }

}
