package scanserver.importd.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EndUserMessageException complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="EndUserMessageException">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="canRetry" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="message" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="trMessages" type="TrMessage" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="trMessagesXml" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EndUserMessageException", propOrder = {
    "canRetry",
    "message",
    "trMessages",
    "trMessagesXml"
})
public class EndUserMessageException {

    // The boolean lacks minOccurs of zero, so it is always marshalled, and it is false when never
    // set.
    protected boolean canRetry;
    protected String message;
    // nillable makes a null entry travel as an element marked xsi:nil instead of being dropped. It
    // is read back as null, so entry count and positions survive a round trip.
    @XmlElement(nillable = true)
    protected List<TrMessage> trMessages;
    // This is an element separate from trMessages. This class does nothing to keep the two
    // consistent with each other.
    protected String trMessagesXml;

    /**
     * Gets the value of the canRetry property.
     * 
     */
    public boolean isCanRetry() {
        // The getter uses the is prefix because the property is a primitive boolean.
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
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Gets the value of the trMessages property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the trMessages property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTrMessages().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TrMessage }
     * 
     * 
     */
    public List<TrMessage> getTrMessages() {
        // An absent element yields an empty list here, never null. Callers can iterate the result
        // directly.
        if (trMessages == null) {
            trMessages = new ArrayList<TrMessage>();
        }
        return this.trMessages;
    }

    /**
     * Gets the value of the trMessagesXml property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTrMessagesXml() {
        return trMessagesXml;
    }

    /**
     * Sets the value of the trMessagesXml property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTrMessagesXml(String value) {
        this.trMessagesXml = value;
    }

}
