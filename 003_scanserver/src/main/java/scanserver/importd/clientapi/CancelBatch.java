package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cancelBatch complex type: the request element of the cancelBatch operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cancelBatch", propOrder = {
    "arg0",
    "arg1"
})
public class CancelBatch {

    protected long arg0;
    protected int arg1;

    /**
     * Gets the value of the arg0 property.
     */
    public long getArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     */
    public void setArg0(long value) {
        this.arg0 = value;
    }

    /**
     * Gets the value of the arg1 property.
     */
    public int getArg1() {
        return arg1;
    }

    /**
     * Sets the value of the arg1 property.
     */
    public void setArg1(int value) {
        this.arg1 = value;
    }

}
