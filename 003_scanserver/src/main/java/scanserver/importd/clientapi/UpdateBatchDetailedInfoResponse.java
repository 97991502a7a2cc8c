package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for updateBatchDetailedInfoResponse complex type: the response element of the updateBatchDetailedInfo operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateBatchDetailedInfoResponse", propOrder = {
    "_return"
})
public class UpdateBatchDetailedInfoResponse {

    @XmlElement(name = "return")
    protected boolean _return;

    /**
     * Gets the value of the return property.
     */
    public boolean isReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     */
    public void setReturn(boolean value) {
        this._return = value;
    }

}
