/*
 * Holds a workflow step for JAXB binding, with its name and activity bound from fields as two
 * child elements that the accessors only read and assign.
 */
package scanclient.tc.model.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A workflow step.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XMLWFStep")
public class XMLWFStep {

    /**
     * Either value stays null when its element is absent from the XML.
     */
    @XmlElement
    protected String name;
    @XmlElement
    protected String activity;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String value) {
        this.activity = value;
    }
}
