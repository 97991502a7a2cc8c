package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for resumeDataTransaction complex type: the request element of the resumeDataTransaction operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resumeDataTransaction", propOrder = {
    "arg0"
})
public class ResumeDataTransaction {

    protected long arg0;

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

}
