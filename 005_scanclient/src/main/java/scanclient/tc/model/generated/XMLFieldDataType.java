package scanclient.tc.model.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The data type of a field or result column; the constants match FieldType.FieldDataType by name.
 */
@XmlType(name = "XMLFieldDataType")
@XmlEnum
public enum XMLFieldDataType {
    CHAR, INTEGER, DOUBLE, DATE, TIME, DATETIME, TIMESTAMP
}
