/*
 * JAXB request wrapper for `setPageCountInfo`, carrying one int argument as element `arg0`.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name="setPageCountInfo", propOrder={"arg0"})
public class SetPageCountInfo {
    // A primitive int, so it defaults to 0 and can never be nil.
    protected int arg0;

    public void setArg0(int n) {
        this.arg0 = n;
    }

    public int getArg0() {
        return this.arg0;
    }
}
