/*
 * Holds the two values JAXB reads from or writes to an AuthInfo root element; field access binds
 * each field directly, so the getters and setters only pass values through.
 */
package scanclient.tc.model.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The answer to a login: the signed token and the user.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthInfo")
@XmlRootElement(name = "AuthInfo")
public class AuthInfo {

    /**
     * Written as a child element; a null value leaves the element out of the XML.
     */
    @XmlElement
    protected String authData;
    @XmlElement
    protected XMLUser user;

    public String getAuthData() {
        return authData;
    }

    public void setAuthData(String value) {
        this.authData = value;
    }

    public XMLUser getUser() {
        return user;
    }

    public void setUser(XMLUser value) {
        this.user = value;
    }
}
