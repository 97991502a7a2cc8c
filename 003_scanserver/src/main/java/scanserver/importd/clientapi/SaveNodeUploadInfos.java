package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for saveNodeUploadInfos complex type: the request element of the saveNodeUploadInfos operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "saveNodeUploadInfos", propOrder = {
    "arg0",
    "arg1",
    "arg2"
})
public class SaveNodeUploadInfos {

    protected String arg0;
    protected String arg1;
    protected boolean arg2;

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
    public boolean isArg2() {
        return arg2;
    }

    /**
     * Sets the value of the arg2 property.
     */
    public void setArg2(boolean value) {
        this.arg2 = value;
    }

}
