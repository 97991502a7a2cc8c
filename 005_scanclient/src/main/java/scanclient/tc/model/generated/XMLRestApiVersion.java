/*
 * Describes one server API version entry as three strings, each a child element, read as part of
 * the list inside RestApiVersions.
 */
package scanclient.tc.model.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A REST API version and where it is served.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XMLRestApiVersion")
public class XMLRestApiVersion {

    @XmlElement
    protected String version;
    /**
     * The base path tells where requests for this version go; schemaVersion is a separate string,
     * so the API version and the model version are tracked apart.
     */
    @XmlElement
    protected String basePath;
    @XmlElement
    protected String schemaVersion;

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String value) {
        this.basePath = value;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(String value) {
        this.schemaVersion = value;
    }
}
