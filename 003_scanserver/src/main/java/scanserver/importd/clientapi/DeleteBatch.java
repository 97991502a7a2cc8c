package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deleteBatch complex type: the request element of the deleteBatch operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteBatch", propOrder = {
    "arg0"
})
public class DeleteBatch {

    protected String arg0;

    /**
     * Gets the value of the arg0 property.
     */
    public String getArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     */
    public void setArg0(String value) {
        this.arg0 = value;
    }

}
