package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for logout complex type: the request element of the logout operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "logout")
public class Logout {


}
