/*
 * Two security levels for a step. fromValue relies on valueOf, so it accepts only the exact
 * uppercase names and throws for anything else.
 */
package daltetec.model.workflow.xml;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "StepSecurityType")
@XmlEnum
public enum StepSecurityType {

    SYSTEM,
    USER;

    public String value() {
        return name();
    }

    public static StepSecurityType fromValue(String v) {
        return valueOf(v);
    }
}
