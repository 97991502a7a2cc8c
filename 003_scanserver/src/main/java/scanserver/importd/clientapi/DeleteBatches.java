package scanserver.importd.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deleteBatches complex type: the request element of the deleteBatches operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteBatches", propOrder = {
    "arg0"
})
public class DeleteBatches {

    protected List<String> arg0;

    /**
     * Gets the value of the arg0 property: the live list, to which items are added.
     */
    public List<String> getArg0() {
        if (arg0 == null) {
            arg0 = new ArrayList<String>();
        }
        return this.arg0;
    }

}
