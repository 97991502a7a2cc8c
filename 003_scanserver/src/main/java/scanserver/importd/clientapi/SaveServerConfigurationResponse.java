package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for saveServerConfigurationResponse complex type: the response element of the saveServerConfiguration operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "saveServerConfigurationResponse")
public class SaveServerConfigurationResponse {


}
