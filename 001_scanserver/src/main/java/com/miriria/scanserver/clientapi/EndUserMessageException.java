package com.miriria.scanserver.clientapi;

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
 *         &lt;element name="trMessages" type="{http://miriria.com/scanserver/clientapi}TrMessage" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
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

    // Element order on the wire is fixed by propOrder: canRetry, message, trMessages,
    // trMessagesXml. canRetry is required and primitive, so a fault without it reads as false.
    protected boolean canRetry;
    // A plain field of this fault detail bean, which extends no exception class. It is separate
    // from the Throwable message of the exception wrapping it.
    protected String message;
    // nillable: a nil trMessages element unmarshals as a null entry, so the list can hold nulls
    // that callers must skip before using the entries.
    @XmlElement(nillable = true)
    protected List<TrMessage> trMessages;
    // Carried as a plain string. Nothing here keeps it consistent with the trMessages list, so the
    // two can differ or either can be absent.
    protected String trMessagesXml;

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
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the trMessages property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getTrMessages().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link TrMessage }
     *
     *
     */
    public List<TrMessage> getTrMessages() {
        try {
            // Created on first access, so getTrMessages never returns null. An empty list marshals
            // as no trMessages elements, which minOccurs 0 permits.
            if (trMessages == null) {
                trMessages = new ArrayList<TrMessage>();
            }
        } catch (RuntimeException e) {
            throw (e);
        }
        return trMessages;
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
