package scanserver.importd.clientapi;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getCmisFolderTreeResponse complex type: the response element of the getCmisFolderTree operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCmisFolderTreeResponse", propOrder = {
    "_return"
})
public class GetCmisFolderTreeResponse {

    @XmlElement(name = "return")
    @XmlMimeType("application/octet-stream")
    protected DataHandler _return;

    /**
     * Gets the value of the return property.
     */
    public DataHandler getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     */
    public void setReturn(DataHandler value) {
        this._return = value;
    }

}
