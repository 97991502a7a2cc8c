package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for loginWithEncryptedCredentials complex type: the request element of the loginWithEncryptedCredentials operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginWithEncryptedCredentials", propOrder = {
    "username",
    "password",
    "loginHash",
    "arg3",
    "arg4",
    "arg5",
    "arg6"
})
public class LoginWithEncryptedCredentials {

    protected String username;
    protected String password;
    protected String loginHash;
    protected String arg3;
    protected String arg4;
    protected String arg5;
    protected boolean arg6;

    /**
     * Gets the value of the username property.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the value of the username property.
     */
    public void setUsername(String value) {
        this.username = value;
    }

    /**
     * Gets the value of the password property.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     */
    public void setPassword(String value) {
        this.password = value;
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
    public String getArg5() {
        return arg5;
    }

    /**
     * Sets the value of the arg5 property.
     */
    public void setArg5(String value) {
        this.arg5 = value;
    }

    /**
     * Gets the value of the arg6 property.
     */
    public boolean isArg6() {
        return arg6;
    }

    /**
     * Sets the value of the arg6 property.
     */
    public void setArg6(boolean value) {
        this.arg6 = value;
    }

}
