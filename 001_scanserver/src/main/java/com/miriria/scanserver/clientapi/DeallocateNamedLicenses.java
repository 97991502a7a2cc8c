package com.miriria.scanserver.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deallocateNamedLicenses complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="deallocateNamedLicenses">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="arg1" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deallocateNamedLicenses", propOrder = {
    "arg0",
    "arg1"
})
public class DeallocateNamedLicenses {

    // With nillable, a null entry in the list goes out as an xsi:nil arg0 element instead of being
    // dropped, so the other entries keep their positions.
    @XmlElement(nillable = true)
    protected List<String> arg0;
    // Sent after the arg0 elements, as propOrder fixes. It is primitive, so it is false unless
    // set.
    protected boolean arg1;

    /**
     * Gets the value of the arg0 property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the arg0 property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getArg0().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getArg0() {
        try {
            // Created on first access, so this getter never returns null. An empty list sends no
            // arg0 elements, which minOccurs 0 allows.
            if (arg0 == null) {
                arg0 = new ArrayList<String>();
            }
        } catch (RuntimeException e) {
            throw (e);
        }
        return arg0;
    }

    /**
     * Gets the value of the arg1 property.
     *
     */
    public boolean isArg1() {
        return arg1;
    }

    /**
     * Sets the value of the arg1 property.
     *
     */
    public void setArg1(boolean value) {
        this.arg1 = value;
    }

}
