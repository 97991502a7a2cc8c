/*
 * Describes one index class, the same type serving for batch, folder and document classes:
 * ImageTrust lists document and folder classes, and XMLJob embeds its batch class. Each class owns
 * its field definitions as nested XMLField entries, which refer to a field type by UUID rather
 * than embedding it. formType holds plain names. Lists are made on first access and filled by
 * adding to them.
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
 * A batch, folder or document class with its fields (and the names of a document class's form types).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XMLIndexClass")
public class XMLIndexClass {

    /**
     * This is an attribute, not an element; a job's documentClassRef and folderClassRef entries
     * point at classes through this value.
     */
    @XmlAttribute
    protected String uuid;
    @XmlElement
    protected String name;
    @XmlElement
    protected String description;
    /**
     * Kept as a single text element; this class stores it without reading or running it.
     */
    @XmlElement
    protected String script;
    @XmlElement(name = "field")
    protected List<XMLField> field;
    /**
     * Only names are stored here; an XMLDocument gives its form type by one of these names.
     */
    @XmlElement(name = "formType")
    protected List<String> formType;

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

    public String getScript() {
        return script;
    }

    public void setScript(String value) {
        this.script = value;
    }

    /** The live list, created on first use. */
    public List<XMLField> getField() {
        if (field == null) {
            field = new ArrayList<XMLField>();
        }
        return field;
    }

    /** The live list, created on first use. */
    public List<String> getFormType() {
        if (formType == null) {
            formType = new ArrayList<String>();
        }
        return formType;
    }

    /**
     * A field of the class; its type is named by UUID.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "XMLField")
    public static class XMLField {

        @XmlAttribute
        protected String uuid;
        @XmlElement
        protected String name;
        /**
         * Holds the uuid of an XMLFieldType, not the type itself, so finding the data type means
         * looking it up in the fieldType list.
         */
        @XmlElement
        protected String fieldTypeRef;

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

        public String getFieldTypeRef() {
            return fieldTypeRef;
        }

        public void setFieldTypeRef(String value) {
            this.fieldTypeRef = value;
        }
    }
}
