/*
 * Enumerates the two levels a fork step can split at. Each constant is mapped to the exact
 * attribute text used in XML.
 */
package daltetec.model.workflow.xml;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ForkLevelType")
@XmlEnum
public enum ForkLevelType {

    @XmlEnumValue("Document")
    DOCUMENT("Document"),
    @XmlEnumValue("Folder")
    FOLDER("Folder");
    private final String value;

    ForkLevelType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares case-sensitively against every constant. Any other text, including lowercase
     * "document" or null, ends in IllegalArgumentException.
     */
    public static ForkLevelType fromValue(String v) {
        for (ForkLevelType c: ForkLevelType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
