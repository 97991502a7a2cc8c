package scanclient.tc.model.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root of the XML model: job setups with their classes, field types and profiles (profiles as serialized objects), batches, and pages with annotations and their custom images.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ImageTrust")
@XmlRootElement(name = "ImageTrust")
public class ImageTrust {

    @XmlElement
    protected String globalScript;
    @XmlElement(name = "job")
    protected List<XMLJob> job;
    @XmlElement(name = "documentClass")
    protected List<XMLIndexClass> documentClass;
    @XmlElement(name = "folderClass")
    protected List<XMLIndexClass> folderClass;
    @XmlElement(name = "fieldType")
    protected List<XMLFieldType> fieldType;
    @XmlElement(name = "recognitionProfile")
    protected List<String> recognitionProfile;
    @XmlElement(name = "scanProfile")
    protected List<String> scanProfile;
    @XmlElement(name = "batch")
    protected List<XMLBatch> batch;
    @XmlElement(name = "page")
    protected List<XMLPage> page;
    @XmlElement(name = "customImage")
    protected List<XMLCustomImage> customImage;

    public String getGlobalScript() {
        return globalScript;
    }

    public void setGlobalScript(String value) {
        this.globalScript = value;
    }

    /** The live list, created on first use. */
    public List<XMLJob> getJob() {
        if (job == null) {
            job = new ArrayList<XMLJob>();
        }
        return job;
    }

    /** The live list, created on first use. */
    public List<XMLIndexClass> getDocumentClass() {
        if (documentClass == null) {
            documentClass = new ArrayList<XMLIndexClass>();
        }
        return documentClass;
    }

    /** The live list, created on first use. */
    public List<XMLIndexClass> getFolderClass() {
        if (folderClass == null) {
            folderClass = new ArrayList<XMLIndexClass>();
        }
        return folderClass;
    }

    /** The live list, created on first use. */
    public List<XMLFieldType> getFieldType() {
        if (fieldType == null) {
            fieldType = new ArrayList<XMLFieldType>();
        }
        return fieldType;
    }

    /** The live list, created on first use. */
    public List<String> getRecognitionProfile() {
        if (recognitionProfile == null) {
            recognitionProfile = new ArrayList<String>();
        }
        return recognitionProfile;
    }

    /** The live list, created on first use. */
    public List<String> getScanProfile() {
        if (scanProfile == null) {
            scanProfile = new ArrayList<String>();
        }
        return scanProfile;
    }

    /** The live list, created on first use. */
    public List<XMLBatch> getBatch() {
        if (batch == null) {
            batch = new ArrayList<XMLBatch>();
        }
        return batch;
    }

    /** The live list, created on first use. */
    public List<XMLPage> getPage() {
        if (page == null) {
            page = new ArrayList<XMLPage>();
        }
        return page;
    }

    /** The live list, created on first use. */
    public List<XMLCustomImage> getCustomImage() {
        if (customImage == null) {
            customImage = new ArrayList<XMLCustomImage>();
        }
        return customImage;
    }

    /**
     * A custom annotation image (PNG) by its hash.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "XMLCustomImage")
    public static class XMLCustomImage {

        @XmlAttribute
        protected String hash;
        @XmlElement
        protected byte[] data;

        public String getHash() {
            return hash;
        }

        public void setHash(String value) {
            this.hash = value;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] value) {
            this.data = value;
        }
    }
}
