/*
 * JAXB type in the standard JAXB array namespace, used to pass a list of strings as repeated
 * `item` elements.
 */
package com.miriria.scanserver.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name="stringArray", namespace="http://jaxb.dev.java.net/array", propOrder={"item"})
public class StringArray {
    @XmlElement(nillable=true)
    protected List<String> item;

    // Creates the list lazily and returns the live list; with no setter, callers add items to it
    // directly.
    public List<String> getItem() {
        if (this.item == null) {
            this.item = new ArrayList<String>();
        }
        return this.item;
    }
}
