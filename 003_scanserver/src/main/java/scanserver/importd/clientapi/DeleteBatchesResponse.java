package scanserver.importd.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deleteBatchesResponse complex type: the response element of the deleteBatches operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteBatchesResponse", propOrder = {
    "_return"
})
public class DeleteBatchesResponse {

    @XmlElement(name = "return")
    protected List<Long> _return;

    /**
     * Gets the value of the return property: the live list, to which items are added.
     */
    public List<Long> getReturn() {
        if (_return == null) {
            _return = new ArrayList<Long>();
        }
        return this._return;
    }

}
