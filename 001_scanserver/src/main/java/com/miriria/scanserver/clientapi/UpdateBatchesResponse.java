/*
 * JAXB wrapper for the `updateBatches` reply, whose repeated nillable `return` elements hold long
 * values.
 */
package com.miriria.scanserver.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name="updateBatchesResponse", propOrder={"_return"})
public class UpdateBatchesResponse {
    @XmlElement(name="return", nillable=true)
    protected List<Long> _return;

    // Creates the list on first call and returns the same live instance after that, so the result
    // is never null.
    public List<Long> getReturn() {
        if (this._return == null) {
            this._return = new ArrayList<Long>();
        }
        return this._return;
    }
}
