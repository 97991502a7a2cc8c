package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for saveEntity complex type: the request element of the saveEntity operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "saveEntity", propOrder = {
    "arg0"
})
public class SaveEntity {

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
