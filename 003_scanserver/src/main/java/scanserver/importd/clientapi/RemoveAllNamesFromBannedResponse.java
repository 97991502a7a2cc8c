package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for removeAllNamesFromBannedResponse complex type: the response element of the removeAllNamesFromBanned operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "removeAllNamesFromBannedResponse")
public class RemoveAllNamesFromBannedResponse {


}
