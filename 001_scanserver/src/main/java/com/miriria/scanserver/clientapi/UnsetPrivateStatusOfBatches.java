/*
 * JAXB request wrapper for `unsetPrivateStatusOfBatches`, carrying a list of long values as
 * repeated nillable `arg0` elements.
 */
package com.miriria.scanserver.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name="unsetPrivateStatusOfBatches", propOrder={"arg0"})
public class UnsetPrivateStatusOfBatches {
    @XmlElement(nillable=true)
    protected List<Long> arg0;

    // Lazily creates the list and returns it live, so callers add entries in place; null entries
    // are sent as nil elements.
    public List<Long> getArg0() {
        if (this.arg0 == null) {
            this.arg0 = new ArrayList<Long>();
        }
        return this.arg0;
    }
}
