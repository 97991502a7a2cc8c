/*
 * Carries a DB action UUID and the named values to hand to it, marshalled by JAXB as a
 * DbActionRunRequest root with one fieldValue element per list entry, in list order. There is no
 * setter for the list, so callers fill it by adding to what getFieldValue returns.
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
 * A request to run a DB action with field values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DbActionRunRequest")
@XmlRootElement(name = "DbActionRunRequest")
public class DbActionRunRequest {

    @XmlElement
    protected String dbActionUuid;
    @XmlElement(name = "fieldValue")
    protected List<XMLDbActionFieldValue> fieldValue;

    public String getDbActionUuid() {
        return dbActionUuid;
    }

    public void setDbActionUuid(String value) {
        this.dbActionUuid = value;
    }

    /** The live list, created on first use. */
    public List<XMLDbActionFieldValue> getFieldValue() {
        // A null field means no fieldValue elements were read or set; the first call replaces it
        // with an empty list, and later calls return that same instance.
        if (fieldValue == null) {
            fieldValue = new ArrayList<XMLDbActionFieldValue>();
        }
        return fieldValue;
    }
}
