package scanserver.importd.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for stringArray complex type: a String[] as JAX-WS maps it, one item element a
 * value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stringArray", namespace = "http://jaxb.dev.java.net/array", propOrder = {
    "item"
})
public class StringArray {

    @XmlElement(nillable = true)
    protected List<String> item;

    /**
     * Gets the value of the item property: the live list, to which items are added.
     */
    public List<String> getItem() {
        if (item == null) {
            item = new ArrayList<String>();
        }
        return this.item;
    }

}
