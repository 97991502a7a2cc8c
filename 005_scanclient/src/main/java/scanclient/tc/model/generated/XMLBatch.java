/*
 * Models one batch as a tree. The batch holds index fields and properties as name/value lists, and
 * below them either XMLFolder entries, which in turn hold XMLDocument entries, or documents
 * directly. It is not a root element, so it only appears nested, for example in the batch list of
 * ImageTrust. Lists are created on demand by their getters and have no setters, so code builds a
 * batch by adding to the returned lists.
 */
package scanclient.tc.model.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A batch of a job (named by UUID or name): folders when the job has a folder level, else documents.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XMLBatch")
public class XMLBatch {

    /**
     * The uuid is an XML attribute of the batch element, while every other scalar here is a child
     * element.
     */
    @XmlAttribute
    protected String uuid;
    @XmlElement
    protected String name;
    @XmlElement
    protected String jobName;
    @XmlElement
    protected String jobUuid;
    @XmlElement
    protected String status;
    /**
     * Boxed Integer rather than int, so a missing priority stays null instead of becoming 0, and a
     * null value writes no element.
     */
    @XmlElement
    protected Integer priority;
    /**
     * Field and property share the XMLFieldValue type but use different element names, field and
     * property, which keeps the two sets apart in the XML.
     */
    @XmlElement(name = "field")
    protected List<XMLFieldValue> field;
    @XmlElement(name = "property")
    protected List<XMLFieldValue> property;
    /**
     * Both folder and document lists exist on every batch; which one is filled depends on the
     * job's folder-level setting, not on anything checked in this class.
     */
    @XmlElement(name = "folder")
    protected List<XMLFolder> folder;
    @XmlElement(name = "document")
    protected List<XMLDocument> document;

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

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String value) {
        this.jobName = value;
    }

    public String getJobUuid() {
        return jobUuid;
    }

    public void setJobUuid(String value) {
        this.jobUuid = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer value) {
        this.priority = value;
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
    public List<XMLFolder> getFolder() {
        if (folder == null) {
            folder = new ArrayList<XMLFolder>();
        }
        return folder;
    }

    /** The live list, created on first use. */
    public List<XMLDocument> getDocument() {
        if (document == null) {
            document = new ArrayList<XMLDocument>();
        }
        return document;
    }
}
