/*
 * JAXB wrapper for the `startUsingFeature` reply, whose single boolean element `return` is exposed
 * through `isReturn`.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name="startUsingFeatureResponse", propOrder={"_return"})
public class StartUsingFeatureResponse {
    @XmlElement(name="return")
    protected boolean _return;

    public boolean isReturn() {
        return this._return;
    }

    public void setReturn(boolean value) {
        this._return = value;
    }
}
