package com.miriria.scanserver.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deleteBatchResponse complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="deleteBatchResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://www.w3.org/2001/XMLSchema}long" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteBatchResponse", propOrder = {
    "_return"
})
public class DeleteBatchResponse {

    // A Long wrapper because the element is optional: null means absent, which a primitive long
    // cannot express. The element name "return" is a reserved word in Java.
    @XmlElement(name = "return")
    protected Long _return;

    /**
     * Gets the value of the return property.
     *
     * @return
     *     possible object is
     *     {@link Long }
     *
     */
    public Long getReturn() {
        // Unboxing a null result into long throws NullPointerException.
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value
     *     allowed object is
     *     {@link Long }
     *
     */
    public void setReturn(Long value) {
        this._return = value;
    }

}
