package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ScanServerException complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ScanServerException"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="canRetry" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="message" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScanServerException", propOrder = { "canRetry", "message" })
public class ScanServerException {

	// canRetry is required by the schema. As a primitive, it stays false when the element is
	// absent on unmarshal.
	protected boolean canRetry;
	// message is optional (minOccurs 0). It may be null, and a null value is left out when
	// marshalled. Elements go on the wire in propOrder: canRetry, then message.
	protected String message;

	/**
	 * Gets the value of the canRetry property.
	 * 
	 */
	public boolean isCanRetry() {
		return canRetry;
	}

	/**
	 * Sets the value of the canRetry property.
	 * 
	 */
	public void setCanRetry(boolean value) {
		this.canRetry = value;
	}

	/**
	 * Gets the value of the message property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the value of the message property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMessage(String value) {
		this.message = value;
	}

}
