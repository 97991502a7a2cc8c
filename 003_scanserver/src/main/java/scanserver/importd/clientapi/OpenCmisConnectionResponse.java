package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for openCmisConnectionResponse complex type: the response element of the openCmisConnection operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "openCmisConnectionResponse")
public class OpenCmisConnectionResponse {


}
