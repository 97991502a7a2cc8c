package scanserver.importd.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deallocateNamedLicenses complex type: the request element of the deallocateNamedLicenses operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deallocateNamedLicenses", propOrder = {
    "arg0",
    "arg1"
})
public class DeallocateNamedLicenses {

    protected List<String> arg0;
    protected boolean arg1;

    /**
     * Gets the value of the arg0 property: the live list, to which items are added.
     */
    public List<String> getArg0() {
        if (arg0 == null) {
            arg0 = new ArrayList<String>();
        }
        return this.arg0;
    }

    /**
     * Gets the value of the arg1 property.
     */
    public boolean isArg1() {
        return arg1;
    }

    /**
     * Sets the value of the arg1 property.
     */
    public void setArg1(boolean value) {
        this.arg1 = value;
    }

}
