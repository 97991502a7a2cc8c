package scanclient.tc.model.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A folder of a batch; its folder class is named by UUID or name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XMLFolder")
public class XMLFolder {

    @XmlAttribute
    protected String uuid;
    @XmlElement
    protected String folderClass;
    @XmlElement(name = "field")
    protected List<XMLFieldValue> field;
    @XmlElement(name = "property")
    protected List<XMLFieldValue> property;
    @XmlElement(name = "document")
    protected List<XMLDocument> document;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String value) {
        this.uuid = value;
    }

    public String getFolderClass() {
        return folderClass;
    }

    public void setFolderClass(String value) {
        this.folderClass = value;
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
    public List<XMLDocument> getDocument() {
        if (document == null) {
            document = new ArrayList<XMLDocument>();
        }
        return document;
    }
}
