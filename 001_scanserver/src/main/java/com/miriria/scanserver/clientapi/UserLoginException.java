/*
 * JAXB fault bean of a failed user login, bound by field and written in the order canRetry,
 * condition, message.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** The fault bean of {@link UserLoginException_Exception}. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserLoginException", propOrder = { "canRetry", "condition", "message" })
public class UserLoginException {

    // False when absent.
    protected boolean canRetry;
    // Free text beside the message; the code here places no rule on its values, and it is null
    // when absent.
    protected String condition;
    protected String message;

    public boolean isCanRetry() {
        return canRetry;
    }

    public void setCanRetry(boolean value) {
        this.canRetry = value;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String value) {
        this.condition = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }
}
