/*
 * Wraps the list of API versions the server reports, each an XMLRestApiVersion read from one
 * apiVersion child of the RestApiVersions root.
 */
package scanclient.tc.model.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The REST API versions of the server.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RestApiVersions")
@XmlRootElement(name = "RestApiVersions")
public class RestApiVersions {

    @XmlElement(name = "apiVersion")
    protected List<XMLRestApiVersion> apiVersion;

    /** The live list, created on first use. */
    public List<XMLRestApiVersion> getApiVersion() {
        // Never returns null: an absent or empty list in the XML still yields an empty list here.
        if (apiVersion == null) {
            apiVersion = new ArrayList<XMLRestApiVersion>();
        }
        return apiVersion;
    }
}
