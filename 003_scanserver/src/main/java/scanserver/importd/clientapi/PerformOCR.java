package scanserver.importd.clientapi;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for performOCR complex type: the request element of the performOCR operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "performOCR", propOrder = {
    "arg0",
    "arg1",
    "arg2",
    "arg3"
})
public class PerformOCR {

    @XmlMimeType("application/octet-stream")
    protected DataHandler arg0;
    protected String arg1;
    protected String arg2;
    protected byte[] arg3;

    /**
     * Gets the value of the arg0 property.
     */
    public DataHandler getArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     */
    public void setArg0(DataHandler value) {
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
    public String getArg2() {
        return arg2;
    }

    /**
     * Sets the value of the arg2 property.
     */
    public void setArg2(String value) {
        this.arg2 = value;
    }

    /**
     * Gets the value of the arg3 property.
     */
    public byte[] getArg3() {
        return arg3;
    }

    /**
     * Sets the value of the arg3 property.
     */
    public void setArg3(byte[] value) {
        this.arg3 = value;
    }

}
