package scanclient.tc.model.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A document of a batch or folder; its document class is named by UUID or name, its form type by name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XMLDocument")
public class XMLDocument {

    @XmlAttribute
    protected String uuid;
    @XmlElement
    protected String documentClass;
    @XmlElement
    protected String formType;
    @XmlElement(name = "field")
    protected List<XMLFieldValue> field;
    @XmlElement(name = "property")
    protected List<XMLFieldValue> property;
    @XmlElement(name = "page")
    protected List<XMLPage> page;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String value) {
        this.uuid = value;
    }

    public String getDocumentClass() {
        return documentClass;
    }

    public void setDocumentClass(String value) {
        this.documentClass = value;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String value) {
        this.formType = value;
    }

    /** The live list, created on first use. */
    public List<XMLFieldValue> getField() {
        if (field == null) {
            field = new ArrayList<XMLFieldValue>();
        }
        return field;
    }

    /** The live list, created on first use. */
    public List<XMLFieldValue> getProperty() {
        if (property == null) {
            property = new ArrayList<XMLFieldValue>();
        }
        return property;
    }

    /** The live list, created on first use. */
    public List<XMLPage> getPage() {
        if (page == null) {
            page = new ArrayList<XMLPage>();
        }
        return page;
    }
}
