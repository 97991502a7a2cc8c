/*
 * Pairs a field name with one text value for a DB action request. The name goes out as an
 * attribute and the value as a child element, so each entry becomes a fieldValue element carrying
 * a fieldName attribute.
 */
package scanclient.tc.model.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A field value sent to a DB action.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XMLDbActionFieldValue")
public class XMLDbActionFieldValue {

    @XmlAttribute
    protected String fieldName;
    @XmlElement
    protected String value;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String value) {
        this.fieldName = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
