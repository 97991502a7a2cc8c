/*
 * Holds the data of a BatchLockException fault as it goes over the wire, with JAXB binding its
 * fields directly; propOrder puts canRetry before message in the XML.
 */
package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BatchLockException complex type: the fault bean of the server's BatchLockException.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchLockException", propOrder = {
    "canRetry",
    "message"
})
public class BatchLockException {

    // A primitive, so when the element is absent it stays false.
    protected boolean canRetry;

    public boolean isCanRetry() {
        return canRetry;
    }

    public void setCanRetry(boolean value) {
        this.canRetry = value;
    }

    protected String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

}
