package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for createClientComponentPasswordResponse complex type: the response element of the createClientComponentPassword operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createClientComponentPasswordResponse")
public class CreateClientComponentPasswordResponse {


}
