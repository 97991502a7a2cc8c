/*
 * Describes one page image with its size, resolution, side and hash, plus per-page index fields,
 * properties and annotations. Pages sit in XMLDocument and also in ImageTrust's page list.
 * Annotations are nested XMLAnnotation entries that record a type string and their settings as
 * XMLFieldValue properties. Lists appear on the first getter call.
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
 * A page of a document: its image file (name|n for the n-th image of a multi-page file), size, resolution, values and annotations.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XMLPage")
public class XMLPage {

    @XmlAttribute
    protected String uuid;
    /**
     * A value like scan.tif|2 names image 2 within scan.tif rather than a file of that name, so
     * the text after the bar must be split off before opening the file.
     */
    @XmlElement
    protected String fileName;
    @XmlElement
    protected String title;
    /**
     * Width and height are int and the resolutions are double, all primitives, so an element
     * absent from the input reads as 0 and each one is always written.
     */
    @XmlElement
    protected int width;
    @XmlElement
    protected int height;
    @XmlElement
    protected double dpiX;
    @XmlElement
    protected double dpiY;
    @XmlElement
    protected String side;
    /**
     * Stored as text and only carried here; this class does not compute or check it.
     */
    @XmlElement
    protected String md5Hash;
    @XmlElement(name = "field")
    protected List<XMLFieldValue> field;
    @XmlElement(name = "property")
    protected List<XMLFieldValue> property;
    /**
     * Each annotation holds its own property list, separate from the page's property list above,
     * even though both use XMLFieldValue.
     */
    @XmlElement(name = "annotation")
    protected List<XMLAnnotation> annotation;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String value) {
        this.uuid = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int value) {
        this.width = value;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public double getDpiX() {
        return dpiX;
    }

    public void setDpiX(double value) {
        this.dpiX = value;
    }

    public double getDpiY() {
        return dpiY;
    }

    public void setDpiY(double value) {
        this.dpiY = value;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String value) {
        this.side = value;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public void setMd5Hash(String value) {
        this.md5Hash = value;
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
    public List<XMLAnnotation> getAnnotation() {
        if (annotation == null) {
            annotation = new ArrayList<XMLAnnotation>();
        }
        return annotation;
    }

    /**
     * An annotation: its class name and its bean properties as text.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "XMLAnnotation")
    public static class XMLAnnotation {

        /**
         * The class name is a plain string and is not checked against any class here.
         */
        @XmlAttribute
        protected String type;
        /**
         * Reuses XMLFieldValue, so each bean property becomes a property element with a name
         * attribute and value children.
         */
        @XmlElement(name = "property")
        protected List<XMLFieldValue> property;

        public String getType() {
            return type;
        }

        public void setType(String value) {
            this.type = value;
        }

        /** The live list, created on first use. */
        public List<XMLFieldValue> getProperty() {
            if (property == null) {
                property = new ArrayList<XMLFieldValue>();
            }
            return property;
        }
    }
}
