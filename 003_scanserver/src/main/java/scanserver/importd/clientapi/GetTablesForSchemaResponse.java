package scanserver.importd.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getTablesForSchemaResponse complex type: the response element of the getTablesForSchema operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTablesForSchemaResponse", propOrder = {
    "_return"
})
public class GetTablesForSchemaResponse {

    @XmlElement(name = "return")
    protected List<String> _return;

    /**
     * Gets the value of the return property: the live list, to which items are added.
     */
    public List<String> getReturn() {
        if (_return == null) {
            _return = new ArrayList<String>();
        }
        return this._return;
    }

}
