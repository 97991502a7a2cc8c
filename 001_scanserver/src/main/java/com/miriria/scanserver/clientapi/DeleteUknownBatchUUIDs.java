package com.miriria.scanserver.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deleteUknownBatchUUIDs complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="deleteUknownBatchUUIDs">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteUknownBatchUUIDs", propOrder = {
    "arg0"
})
public class DeleteUknownBatchUUIDs {

    // Stays null until getArg0 is first called. There is no setter, so entries are added to the
    // list returned by the getter.
    protected List<String> arg0;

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
            // Lazy creation means getArg0 never returns null. An empty list marshals as no arg0
            // elements, which minOccurs 0 allows. Each string becomes one arg0 element, in list
            // order.
            if (arg0 == null) {
                arg0 = new ArrayList<String>();
            }
        } catch (RuntimeException e) {
            throw (e);
        }
        return arg0;
    }

}
