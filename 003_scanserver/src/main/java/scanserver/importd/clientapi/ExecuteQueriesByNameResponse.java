package scanserver.importd.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for executeQueriesByNameResponse complex type: the response element of the executeQueriesByName operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "executeQueriesByNameResponse", propOrder = {
    "_return"
})
public class ExecuteQueriesByNameResponse {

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
