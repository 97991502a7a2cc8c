package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deallocateAllNamedLicenses complex type: the request element of the deallocateAllNamedLicenses operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deallocateAllNamedLicenses", propOrder = {
    "arg0"
})
public class DeallocateAllNamedLicenses {

    protected boolean arg0;

    /**
     * Gets the value of the arg0 property.
     */
    public boolean isArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     */
    public void setArg0(boolean value) {
        this.arg0 = value;
    }

}
