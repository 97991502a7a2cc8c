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
 * The result of a DB action: its columns and rows.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DbActionRunResponse")
@XmlRootElement(name = "DbActionRunResponse")
public class DbActionRunResponse {

    @XmlElement(name = "column")
    protected List<XMLColumn> column;
    @XmlElement(name = "row")
    protected List<XMLRow> row;

    /** The live list, created on first use. */
    public List<XMLColumn> getColumn() {
        if (column == null) {
            column = new ArrayList<XMLColumn>();
        }
        return column;
    }

    /** The live list, created on first use. */
    public List<XMLRow> getRow() {
        if (row == null) {
            row = new ArrayList<XMLRow>();
        }
        return row;
    }

    /**
     * A result column.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "XMLColumn")
    public static class XMLColumn {

        @XmlAttribute
        protected String name;
        @XmlAttribute
        protected XMLFieldDataType dataType;

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public XMLFieldDataType getDataType() {
            return dataType;
        }

        public void setDataType(XMLFieldDataType value) {
            this.dataType = value;
        }
    }

    /**
     * A result row, its values encoded by column type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "XMLRow")
    public static class XMLRow {

        @XmlElement(name = "value")
        protected List<String> value;

        /** The live list, created on first use. */
        public List<String> getValue() {
            if (value == null) {
                value = new ArrayList<String>();
            }
            return value;
        }
    }
}
