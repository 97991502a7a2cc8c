package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deleteBatchResponse complex type: the response element of the deleteBatch operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteBatchResponse", propOrder = {
    "_return"
})
public class DeleteBatchResponse {

    @XmlElement(name = "return")
    protected Long _return;

    /**
     * Gets the value of the return property.
     */
    public Long getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     */
    public void setReturn(Long value) {
        this._return = value;
    }

}
