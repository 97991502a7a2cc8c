/*
 * JAXB request wrapper for `unlockBatches`, carrying a list of strings as repeated `arg0`
 * elements.
 */
package com.miriria.scanserver.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name="unlockBatches", propOrder={"arg0"})
public class UnlockBatches {
    protected List<String> arg0;

    // Lazily creates the list and returns the live list; with no setter, callers fill it in place
    // before sending.
    public List<String> getArg0() {
        if (this.arg0 == null) {
            this.arg0 = new ArrayList<String>();
        }
        return this.arg0;
    }
}
