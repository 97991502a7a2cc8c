package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for checkNodeSavedVersionResponse complex type: the response element of the checkNodeSavedVersion operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkNodeSavedVersionResponse")
public class CheckNodeSavedVersionResponse {


}
