package scanclient.tc.model.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A named value of a node: the rows of an index field, or one node property.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XMLFieldValue")
public class XMLFieldValue {

    @XmlAttribute
    protected String name;
    @XmlElement(name = "value")
    protected List<String> value;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    /** The live list, created on first use. */
    public List<String> getValue() {
        if (value == null) {
            value = new ArrayList<String>();
        }
        return value;
    }
}
