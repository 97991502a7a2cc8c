package com.miriria.scanserver.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for createDistributedTransactionIdResponse complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="createDistributedTransactionIdResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createDistributedTransactionIdResponse", propOrder = {
    "_return"
})
public class CreateDistributedTransactionIdResponse {

    // A required long held as a primitive: a missing element leaves 0, which cannot be told apart
    // from a real 0. The name maps to "return", a reserved word in Java.
    @XmlElement(name = "return")
    protected long _return;

    /**
     * Gets the value of the return property.
     *
     */
    public long getReturn() {
        // Never null; 0 is also what an unset instance returns.
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     */
    public void setReturn(long value) {
        this._return = value;
    }

}
