package scanserver.importd.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getCmisFullTypeDefinition complex type: the request element of the getCmisFullTypeDefinition operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCmisFullTypeDefinition", propOrder = {
    "arg0",
    "arg1",
    "arg2"
})
public class GetCmisFullTypeDefinition {

    protected List<String> arg0;
    protected String arg1;
    protected String arg2;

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
    public String getArg1() {
        return arg1;
    }

    /**
     * Sets the value of the arg1 property.
     */
    public void setArg1(String value) {
        this.arg1 = value;
    }

    /**
     * Gets the value of the arg2 property.
     */
    public String getArg2() {
        return arg2;
    }

    /**
     * Sets the value of the arg2 property.
     */
    public void setArg2(String value) {
        this.arg2 = value;
    }

}
