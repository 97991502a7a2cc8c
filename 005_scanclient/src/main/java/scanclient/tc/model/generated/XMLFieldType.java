/*
 * Describes one field type by UUID, name, description and data type. XMLIndexClass fields point to
 * it through fieldTypeRef by UUID, and ImageTrust carries the fieldType list alongside the
 * classes.
 */
package scanclient.tc.model.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A field type: name and data type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XMLFieldType")
public class XMLFieldType {

    @XmlAttribute
    protected String uuid;
    @XmlElement
    protected String name;
    @XmlElement
    protected String description;
    /**
     * Written as the enum constant's name, such as DATE. Text that matches no XMLFieldDataType
     * constant does not map to a value.
     */
    @XmlElement
    protected XMLFieldDataType dataType;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String value) {
        this.uuid = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public XMLFieldDataType getDataType() {
        return dataType;
    }

    public void setDataType(XMLFieldDataType value) {
        this.dataType = value;
    }
}
