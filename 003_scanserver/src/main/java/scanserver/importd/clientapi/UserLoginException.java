package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for UserLoginException complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="UserLoginException"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="canRetry" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="condition" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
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
@XmlType(name = "UserLoginException", propOrder = { "canRetry", "condition", "message" })
public class UserLoginException {

	// Elements are written in propOrder: canRetry, condition, message. canRetry is required and
	// reads as false when the element is absent on unmarshal.
	protected boolean canRetry;
	// condition and message are optional (minOccurs 0). Either may be null after unmarshalling, so
	// callers must check before use.
	protected String condition;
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
	 * Gets the value of the condition property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCondition() {
		return condition;
	}

	/**
	 * Sets the value of the condition property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCondition(String value) {
		this.condition = value;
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
