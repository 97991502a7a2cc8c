/*
 * Holds one job setup as XML: scalar settings, the batch class embedded in full, and the document
 * classes, folder classes and scan profiles it may use, given only by reference. The referenced
 * classes come from the documentClass and folderClass lists of ImageTrust, matched by uuid.
 * Separations, import options and print info are kept as opaque strings. Each list getter creates
 * its list on first use and there are no list setters, so jobs are built by adding to the returned
 * lists.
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
 * A job setup: its classes by UUID, its batch class, scan profiles and page mode; separations, print and import settings as serialized objects.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XMLJob")
public class XMLJob {

    @XmlAttribute
    protected String uuid;
    @XmlElement
    protected String name;
    @XmlElement
    protected String description;
    /**
     * A primitive boolean: a missing element reads as false, and the value is always written. When
     * true, batches of this job hold folders rather than documents directly.
     */
    @XmlElement
    protected boolean useFolderLevel;
    @XmlElement
    protected String script;
    /**
     * Unlike document and folder classes, the batch class is nested whole here rather than
     * referenced by uuid.
     */
    @XmlElement
    protected XMLIndexClass batchClass;
    /**
     * Document class refs are objects so that each can carry a mobile flag, while folder classes
     * are plain uuid strings.
     */
    @XmlElement(name = "documentClassRef")
    protected List<XMLDocumentClassRef> documentClassRef;
    @XmlElement(name = "folderClassRef")
    protected List<String> folderClassRef;
    /**
     * These are references only; the profiles themselves live in ImageTrust's scanProfile list.
     */
    @XmlElement(name = "allowedScanProfileRef")
    protected List<String> allowedScanProfileRef;
    @XmlElement
    protected String allowedScanPageMode;
    /**
     * Each list entry becomes one separations element, a string this class stores without parsing.
     */
    @XmlElement(name = "separations")
    protected List<String> separations;
    /**
     * A single string, unlike separations and importOptions, which may hold several entries.
     */
    @XmlElement
    protected String printInfo;
    @XmlElement(name = "importOptions")
    protected List<String> importOptions;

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

    public boolean isUseFolderLevel() {
        return useFolderLevel;
    }

    public void setUseFolderLevel(boolean value) {
        this.useFolderLevel = value;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String value) {
        this.script = value;
    }

    public XMLIndexClass getBatchClass() {
        return batchClass;
    }

    public void setBatchClass(XMLIndexClass value) {
        this.batchClass = value;
    }

    /** The live list, created on first use. */
    public List<XMLDocumentClassRef> getDocumentClassRef() {
        if (documentClassRef == null) {
            documentClassRef = new ArrayList<XMLDocumentClassRef>();
        }
        return documentClassRef;
    }

    /** The live list, created on first use. */
    public List<String> getFolderClassRef() {
        if (folderClassRef == null) {
            folderClassRef = new ArrayList<String>();
        }
        return folderClassRef;
    }

    /** The live list, created on first use. */
    public List<String> getAllowedScanProfileRef() {
        if (allowedScanProfileRef == null) {
            allowedScanProfileRef = new ArrayList<String>();
        }
        return allowedScanProfileRef;
    }

    public String getAllowedScanPageMode() {
        return allowedScanPageMode;
    }

    public void setAllowedScanPageMode(String value) {
        this.allowedScanPageMode = value;
    }

    /** The live list, created on first use. */
    public List<String> getSeparations() {
        if (separations == null) {
            separations = new ArrayList<String>();
        }
        return separations;
    }

    public String getPrintInfo() {
        return printInfo;
    }

    public void setPrintInfo(String value) {
        this.printInfo = value;
    }

    /** The live list, created on first use. */
    public List<String> getImportOptions() {
        if (importOptions == null) {
            importOptions = new ArrayList<String>();
        }
        return importOptions;
    }

    /**
     * A document class of the job by UUID; mobile when mobile clients may use it.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "XMLDocumentClassRef")
    public static class XMLDocumentClassRef {

        @XmlAttribute
        protected String uuid;
        /**
         * An attribute on the ref element; when absent from the input it reads as false.
         */
        @XmlAttribute
        protected boolean mobile;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String value) {
            this.uuid = value;
        }

        public boolean isMobile() {
            return mobile;
        }

        public void setMobile(boolean value) {
            this.mobile = value;
        }
    }
}
