/*
 * Holds a user for XML binding through JAXB. With field access, the id is written as an attribute
 * and the user name, full name and email as child elements. The getters and setters only read and
 * assign those fields.
 */
package scanclient.tc.model.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A user as clients see it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XMLUser")
public class XMLUser {

    /**
     * A primitive, so an id that was never set reads as 0 rather than null.
     */
    @XmlAttribute
    protected long id;
    @XmlElement
    protected String userName;
    @XmlElement
    protected String fullName;
    @XmlElement
    protected String email;

    public long getId() {
        return id;
    }

    public void setId(long value) {
        this.id = value;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String value) {
        this.fullName = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }
}
