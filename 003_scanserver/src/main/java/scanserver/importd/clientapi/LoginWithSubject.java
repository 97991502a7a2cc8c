package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for loginWithSubject complex type: the request element of the loginWithSubject operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginWithSubject", propOrder = {
    "subject",
    "loginHash",
    "arg2",
    "arg3",
    "arg4",
    "arg5"
})
public class LoginWithSubject {

    protected String subject;
    protected String loginHash;
    protected String arg2;
    protected String arg3;
    protected String arg4;
    protected boolean arg5;

    /**
     * Gets the value of the subject property.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the value of the subject property.
     */
    public void setSubject(String value) {
        this.subject = value;
    }

    /**
     * Gets the value of the loginHash property.
     */
    public String getLoginHash() {
        return loginHash;
    }

    /**
     * Sets the value of the loginHash property.
     */
    public void setLoginHash(String value) {
        this.loginHash = value;
    }

    /**
     * Gets the value of the arg2 property.
     */
    public String getArg2() {
        return arg2;
    }

    /**
     * Sets the value of the arg2 property.
     */
    public void setArg2(String value) {
        this.arg2 = value;
    }

    /**
     * Gets the value of the arg3 property.
     */
    public String getArg3() {
        return arg3;
    }

    /**
     * Sets the value of the arg3 property.
     */
    public void setArg3(String value) {
        this.arg3 = value;
    }

    /**
     * Gets the value of the arg4 property.
     */
    public String getArg4() {
        return arg4;
    }

    /**
     * Sets the value of the arg4 property.
     */
    public void setArg4(String value) {
        this.arg4 = value;
    }

    /**
     * Gets the value of the arg5 property.
     */
    public boolean isArg5() {
        return arg5;
    }

    /**
     * Sets the value of the arg5 property.
     */
    public void setArg5(boolean value) {
        this.arg5 = value;
    }

}
