package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for removeAllNamesFromBanned complex type: the request element of the removeAllNamesFromBanned operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "removeAllNamesFromBanned")
public class RemoveAllNamesFromBanned {


}
