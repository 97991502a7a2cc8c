package scanserver.importd.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for removeNamesFromBanned complex type: the request element of the removeNamesFromBanned operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "removeNamesFromBanned", propOrder = {
    "arg0"
})
public class RemoveNamesFromBanned {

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
