package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for changePasswordResponse complex type: the response element of the changePassword operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "changePasswordResponse")
public class ChangePasswordResponse {


}
